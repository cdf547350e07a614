/*
 * Represents a placeholder row in the editor list that marks where a new element can be created
 * under a parent row. Its size is computed once from dimension resources, and its view is captured
 * when the adapter binds it. getCoords then turns that view's screen position into the gizmo's
 * center point. It never maps to a Java line, has no title or fixed target, and reports the index
 * it would take inside a class parent.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Gizmos;

import JAVARuntime.Point2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders.CreateGizmoHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.NS2AdapterHolder;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.R;

import org.ValreRix.NodeScriptV2.NodeScriptV2;

public class CreationGizmo implements NS2AdapterHolder {
    public boolean match;
    private int width,height;
    private View view;

    private NS2AdapterHolder parent;
    private int depth;


    public CreationGizmo(int depth, NS2AdapterHolder parent) {
        this.depth = depth;
        this.parent = parent;

        // Needs Main.pageToMainListener to provide a context at construction time.
        int line = (int) Main.pageToMainListener.getContext().getResources().getDimension(R.dimen.nse2_connector_height);
        int arrow = (int) Main.pageToMainListener.getContext().getResources().getDimension(R.dimen.nse2_connector_height);
        int space = (int) Main.pageToMainListener.getContext().getResources().getDimension(R.dimen.nse2_gizmo_width);
        int tab = (int) Main.pageToMainListener.getContext().getResources().getDimension(R.dimen.nse2_tab);

        // Height is two connector heights plus the gizmo height. Example: with 8, 8 and 40 the
        // gizmo is 56 tall, and a 24 tab plus 40 width makes it 64 wide.
        this.height = line + arrow + (int) Main.pageToMainListener.getContext().getResources().getDimension(R.dimen.nse2_gizmo_height);
        this.width = tab + space;
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, LayoutInflater ns2AdapterState, Context context) {
        // getCoords depends on this view, so it only works after the adapter has bound this row.
        view = ((CreateGizmoHolder)viewHolder).itemView;
    }

    public Point2 getCoords(){
        int[] coords = new int[2];
        view.getLocationOnScreen(coords);

        // Top-left screen position plus half the computed size. Example: a view at (100, 200) that
        // is 64 by 56 gives (132, 228). The computed size is used, not the view's measured one.
        return new Point2(coords[0] + (width/2),coords[1] + (height/2));
    }

    public int getHeight(){
        return height;
    }

    public int getWidth(){
        return width;
    }

    public Point2 getTouchSize(){
        // Twice as wide as the gizmo but the same height, giving a wider horizontal hit area.
        return new Point2(getWidth()*2,getHeight());
    }

    @Override
    public int getParentType() {
        return parent.getType();
    }

    @Override
    public int getDepth() {
        return depth;
    }

    @Override
    public void setDepth(int newDepth) {
        this.depth = newDepth;
    }

    @Override
    public RecyclerView.ViewHolder newHolder(Context context, ViewGroup viewGroup) {
        return new CreateGizmoHolder(LayoutInflater.from(context), context, viewGroup);
    }

    @Override
    public int getIndexInParent() {
        // Under a class parent the gizmo takes the index of the class's last method; under any
        // other parent, or when the cast or list access throws, it returns 0.
        try {
            // Type 5 is the script class holder
            if (getParentType() == TYPE_CLASS)
                return ((NodeScriptV2) parent).methods.size() - 1;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public NS2AdapterHolder getParent() {
        return parent;
    }

    @Override
    public boolean countHasJavaLine() {
        return false;
    }

    @Override
    public NS2AdapterHolder fixedTo() {
        return null;
    }

    @Override
    public void setFixedTo(NS2AdapterHolder nS2AdapterHolder) {
    }

    @Override
    public int getColor() {
        return R.color.nse2_method_dark;
    }

    @Override
    public String getTittle() {
        return null;
    }

    @Override
    public int getType() {
        return TYPE_CREATE_GIZMO;
    }
}
