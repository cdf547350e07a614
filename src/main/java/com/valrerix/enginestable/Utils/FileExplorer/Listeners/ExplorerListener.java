package com.valrerix.enginestable.Utils.FileExplorer.Listeners;

import android.view.View;

import com.valrerix.enginestable.Utils.FileExplorer.Data.EElement;

import java.util.List;

/**
 * Listener da View File Explorer
 */
public interface ExplorerListener {
    //region Left Panel

    /**
     * Listar os elementos dentro de um elemento do painel esquerdo
     */
    List<EElement> listAtLeftPanel(EElement element);

    /**
     * Listar o raiz do painel esquerdo
     */
    List<EElement> listRootLeftPanel();

    //endregion

    //region Panel

    /**
     * Listar todos os elementos dentro de uma 'pasta' selecionada no display
     */
    List<EElement> listAtDisplayFolder(EElement croquiElement);

    //endregion

    //region EVENTS

    /**
     *
     * @param element EElement da pasta/arquivo selecionado
     * @param newState Novo estado de aberto
     */
    void onOpenCloseLeftElement(EElement element, boolean newState);

    /**
     * Evento quando seleciona um elemento no painel esquerdo
     */
    void onLeftSelected(EElement element);

    /**
     * Evento de clique longo em um conteúdo do display
     */
    void onContentLongClick(EElement element, View longClick);

    /**
     * Evento quando seleciona um conteúdo do display
     */
    void onViewContentSelected(EElement element);

    /**
     * Evento de clique longo em um elemento do painel esquerdo
     */
    void onLeftLongClick(EElement element, View longClick);


    //endregion
}
