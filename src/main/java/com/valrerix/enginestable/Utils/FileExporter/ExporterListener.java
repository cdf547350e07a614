package com.valrerix.enginestable.Utils.FileExporter;

/**
 * Supplies the example directory, file format and example name, then receives the selected path.
 */
public interface ExporterListener {

    //region INFO

    /**
     * Diretório padrão para abrir exemplo
     */
    String getExamplePath();

    /**
     * Tipo do arquivo para escolher
     */
    String getFileFormat();

    /**
     * Nome de exemplo
     */
    String getExampleFileName();

    //endregion

    //region WATCH

    /**
     * Evento quando selecionado
     */
    void onSelected(String path);

    //endregion
}
