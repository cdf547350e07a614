package com.valrerix.enginestable.Activities.InitScreen;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One full-screen page that InitActivity may show before the editor opens.
 */
public abstract class InitScreen {

    private Connector connector;

    // Called once for every screen when InitActivity is created, before any screen is shown.
    public abstract void start(Context context);

    // False when the screen has nothing to ask, so InitActivity skips it.
    public abstract boolean requestDisplay();

    public abstract View inflate(ViewGroup parent, Context context, LayoutInflater layoutInflater);

    public abstract void onAttach();

    public abstract void onDetach();

    public Connector getConnector() {
        return connector;
    }

    public void setConnector(Connector connector) {
        this.connector = connector;
    }

    // Closes this screen: InitActivity then shows the next one
    protected void close() {
        if (connector != null) connector.requestClose();
    }

    public interface Connector {
        void requestClose();

        Activity getActivity();
    }
}
