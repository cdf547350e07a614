package com.valrerix.enginestable.Utils.ColorPicker;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;

/**
 * Interface para escutar eventos do Color picker
 */
public interface CPListener {

    //O usuario triggou o botao de fechar
    void onCancel();

    //O usuario triggou o botao de confirm
    void onColorSelected(ColorINT color);
}
