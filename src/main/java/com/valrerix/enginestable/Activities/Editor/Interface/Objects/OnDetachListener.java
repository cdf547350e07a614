package com.valrerix.enginestable.Activities.Editor.Interface.Objects;

// O método onDetach será chamado quando seu panel for desconectado
public interface OnDetachListener {
    /**
     * Registered on a panel through setOnDetachListener.
     */
    void onDetach();
}
