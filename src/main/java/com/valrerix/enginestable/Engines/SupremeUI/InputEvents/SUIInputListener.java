package com.valrerix.enginestable.Engines.SupremeUI.InputEvents;

import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIRect;
import com.valrerix.enginestable.Engines.SupremeUI.Coordinates.SUIPixelsRect;

/**
 * Implemented by elements that receive touches through SUIInputEvent. getRect fills pixels with y
 * measured from the bottom of the game view. Listeners returning the same getSUIRect object can be
 * captured together by one touch, and a higher getLayer wins.
 */
public interface SUIInputListener {
    /**
     * Indica se o evento deve ser despachado quando um toque ocorrer fora do elemento
     * @return true para despachar o evento quando o toque ocorrer fora do elemento, false caso contrário
     */
    boolean dispatchTouchWhenOutSideRect();



    /**
     * Método chamado quando um toque entra na área do elemento
     * @param touch      Informação do toque
     * @param idx        Índice do toque
     * @param callbacks  Callbacks para lidar com o toque
     * @return           true para indicar que o toque foi consumido pelo elemento
     */
    boolean onTouchEnter(Touch touch, int idx, SUIEventCallbacks callbacks);

    /**
     * Método chamado quando um toque sai da área do elemento
     * @param touch      Informação do toque
     * @param idx        Índice do toque
     * @param callbacks  Callbacks para lidar com o toque
     * @return           true para indicar que o toque saiu do elemento
     */
    boolean onTouchExit(Touch touch, int idx, SUIEventCallbacks callbacks);

    /**
     * Obtém o retângulo que representa a área do elemento
     * @param rect      Retângulo que será preenchido com informações da área do elemento
     */
    void getRect(SUIPixelsRect rect);


    /**
     * Obtém o retângulo que representa a área do elemento
     * @return          objeto SUIRect com a informação do retângulo
     */
    SUIRect getSUIRect();

    /**
     * Obtém a camada do elemento
     * @return A camada do elemento
     */
    int getLayer();
}
