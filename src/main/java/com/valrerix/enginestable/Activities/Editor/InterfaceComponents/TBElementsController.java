/*
 * Keeps a list of TBElement objects in step with the views drawn into a LinearLayout. Each drawn
 * element is followed by a small spacer view, which is stored on the element as its trailing
 * space. inflate replaces the whole list and all views at once. inflateElement and deflateElement
 * add or remove one element, and they ignore duplicates and elements that are not in the list.
 * Touch hit-testing walks the same list. The content layout, context and inflater must be set
 * through the second constructor or init before any drawing or clearing.
 */
package com.valrerix.enginestable.Activities.Editor.InterfaceComponents;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.util.ArrayList;
import java.util.List;

public class TBElementsController {

    private LinearLayout content;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Spacer height in dp. Mathf.dpToPx converts it to pixels with the current context each time a
     * spacer is made.
     */
    private final int microSpaceDp = 2;
    private final List<TBElement> elementList = new ArrayList<>();

    /**
     * Leaves content, context and inflater null, so init must run before inflate, clear or
     * inflateElement.
     */
    public TBElementsController(){
    }

    public TBElementsController(LinearLayout content, Context context){
        this.content = content;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void init(LinearLayout content, Context context){
        this.content = content;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void setContent(LinearLayout content) {
        this.content = content;
    }

    public void setContext(Context context){
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void inflate(List<TBElement> elements){
        elementList.clear();
        elementList.addAll(elements);
        // Removes every existing view, including old spacers, before the new list is drawn in
        // order.
        content.removeAllViews();
        for (int i = 0; i < elements.size(); i++) {
            drawElement(elements.get(i));
        }
    }

    public void clear(){
        elementList.clear();
        content.removeAllViews();
    }

    public void inflateElement(TBElement element){
        if(!elementList.contains(element)) {
            elementList.add(element);
            drawElement(element);
        }
    }

    public void deflateElement(TBElement element){
        if(elementList.contains(element)) {
            elementList.remove(element);
            // The element removes its own views from content.
            element.removeFromPanel(content);
        }
    }

    private void drawElement(TBElement element){
        element.draw(content,context,layoutInflater);
        TBSpace space = inflateMicroSpace(content);
        View spaceView = space.getRootView();
        element.setSpaceAfter(spaceView);
    }

    private TBSpace inflateMicroSpace(LinearLayout content){
        return inflateMicroSpace(context, content, layoutInflater);
    }

    public TBSpace inflateMicroSpace(Context context, LinearLayout content, LayoutInflater inflater) {
        TBSpace elementSpace = new TBSpace(Mathf.dpToPx(microSpaceDp, context));
        elementSpace.draw(content, context, inflater);
        return elementSpace;
    }

    /**
     * Returns true at the first element whose isInside accepts the touch, and false when the list
     * is empty.
     */
    public boolean isTouchInElement(Touch touch){
        for (int i = 0; i < elementList.size(); i++) {
            if (elementList.get(i).isInside(touch))
                return true;
        }
        return false;
    }

    public boolean isTouchInElement(Touch touch,Rect ooR){
        for (int i = 0; i < elementList.size(); i++) {
            if (elementList.get(i).isInside(touch,ooR))
                return true;
        }
        return false;
    }

    public int elementCount(){
        return elementList.size();
    }

    public TBElement elementAt(int index){
        return elementList.get(index);
    }
}
