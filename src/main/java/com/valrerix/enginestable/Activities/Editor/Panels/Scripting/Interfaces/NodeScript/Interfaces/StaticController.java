/*
 * Operations the node script editor's controller offers to holders, gizmos and drag helpers:
 * regenerating and refreshing the list, an editing State, the holder list and its visible range,
 * neighbour lookup, drag-element mode, hit testing against the delete target, and the list's pan
 * and zoom. Dragger reaches it through NodeScriptV2Editor.staticController. Dragger reads
 * getHolders, calls refreshGizmos when a gizmo's match changes, and when a drop lands on a gizmo
 * it passes determineAbove and determineBelow to its listener.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces;

import JAVARuntime.Point2;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Adapter;
import com.valrerix.enginestable.Core.Components.JCompiler.JavaMetaInfo;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;

import java.util.List;

import org.ValreRix.NodeScriptV2.NodeScriptV2;

public interface StaticController {

    /**
     * When a drag ends without reaching any gizmo, Dragger sets the state back to Normal.
     */
    public enum State {
        Normal,
        CreatingMethod,
        CreatingSentence
    }

    LinearLayoutManager getLayoutManager();

    void refreshList();

    void setState(State state);

    State getState();

    void regenerateList();

    void refreshGizmos();

    /**
     * Dragger treats a null or empty list as having no gizmos to match.
     */
    List<NS2AdapterHolder> getHolders();

    NodeScriptV2 getScript();

    Context getContext();

    int getNS2ToJavaHeaderLineCount();

    JavaMetaInfo getJMT();

    void showLineTipsForLine(int line, int startChar, int endChar);

    void setDraggingElementMode(NS2AdapterHolder holder);

    NS2AdapterHolder getDraggingElement();

    void clearFocus();

    Point2 getTouchPosition();

    public void deleteElement(NS2AdapterHolder holder);


    int firstVisibleElement();

    int lastVisibleElement();

    int indexOf(NS2AdapterHolder holder);

    NS2AdapterHolder determineAbove(NS2AdapterHolder holder);

    NS2AdapterHolder determineBelow(NS2AdapterHolder holder);

    void refreshElement(NS2AdapterHolder holder);

    int visibleElementsCount();

    //returns the View used to delete elements
    View getDeleteNodeView();

    Adapter getAdapter();

    boolean isOnDelete(int x, int y);

    List<NS2AdapterHolder> getFixedsTo(NS2AdapterHolder holder);

    Vector2 getRecyclerMove();

    float getRecyclerZoom();
}
