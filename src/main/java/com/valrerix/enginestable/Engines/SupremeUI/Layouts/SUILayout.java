/*
 * Base class for a layout node that owns an Android View and places child layouts inside it. Most
 * methods throw until a subclass overrides them, while init, execute and parallelUpdate are empty
 * hooks. removeElement is the one shared behaviour, and it works directly on the view hierarchy.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Layouts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIRect;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.RectInjection.SUILayoutInjection;

public class SUILayout {

    /**
     * Mode passed to addElement; executeLayouts in the controller uses UseInjectionParameters.
     */
    public enum InsertType {
        UseInjectionParameters,
        UseBoundingBox
    }

    public void setRect(SUIRect rect) {
        throw new RuntimeException("Override this method!");
    }

    public SUIRect getRect(){
        throw new RuntimeException("Override this method!");
    }

    public void init(Context context) {

    }

    //Insere um elemento neste layout
    public void addElement(SUILayout element, SUILayoutInjection injection, InsertType type) {
        throw new RuntimeException("Override this method!");
    }

    //Retorna uma VIEW deste layout
    public View getView() {
        throw new RuntimeException("Override this method!");
    }

    //Retorna uma injeção especial deste layout
    public SUILayoutInjection newInjection() {
        throw new RuntimeException("Override this method!");
    }

    public boolean compareInjection(SUILayoutInjection injection) {
        throw new RuntimeException("Override this method!");
    }

    public void execute(int width,int height,int density,int dpi) {

    }

    /**
     * Detaches the root view of root's coordinator worker, but only when this layout's own view is
     * its direct parent. A rect without a worker, or one attached under another view, is left
     * untouched. getView must return a ViewGroup here.
     */
    public void removeElement(SUIRect root){
        ViewGroup view = (ViewGroup) getView();

        if(root.getCoordinatorWorker()!=null){
            ViewGroup rootViewOfRect = (ViewGroup) root.getCoordinatorWorker().getView();
            ViewGroup asParent = (ViewGroup) rootViewOfRect.getParent();

            if(asParent!=null) if( asParent == view ) {
                view.removeView(rootViewOfRect);
            }
        }
    }

    public void parallelUpdate() {

    }

    public void calculateBounding(SUIRect rect, SUIRect bounding) {
        throw new RuntimeException("Override this method!");
    }

}
