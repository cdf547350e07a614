/*
 * Keeps a pool of gizmo objects for drawing a varying number of points. setTotal grows or shrinks
 * the pool. Each propagate call places the next pooled object and draws it. reset rewinds that
 * pointer so the pool is reused on the next pass. Without reset between passes, propagate runs
 * past the pool and throws.
 */
package com.valrerix.enginestable.Utils.Gizmo;

import JAVARuntime.Gizmo;
import JAVARuntime.GizmoObject;
import JAVARuntime.Vertex;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Color.ColorUtils;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

import java.util.ArrayList;
import java.util.List;

public class PointArrayGizmo {
    private final List<GizmoObject> gizmoObjectList = new ArrayList<>();
    private final ColorINT color = new ColorINT();
    /**
     * Matches the pool size after each setTotal call.
     */
    private int count;
    /**
     * Applied only when an object is created; objects already in the pool keep their scale.
     */
    private float scale = .3f;

    public PointArrayGizmo(){

    }

    public PointArrayGizmo(ColorINT color){
        this.color.set(color);
    }

    public PointArrayGizmo(ColorINT color, float scale){
        this.color.set(color);
        this.scale = scale;
    }

    public void setColor(ColorINT color){
        // An equal color returns early, which skips the loop over the whole pool.
        if(ColorUtils.equals(this.color, color)) return;

        this.color.set(color);
        updateColor(color);
    }

    private void updateColor(ColorINT color){
        for(int a = 0; a < this.gizmoObjectList.size(); a++){
            this.gizmoObjectList.get(a).setColor(color.toJAVARuntime());
        }
    }

    /**
     * With a pool of 5, a total of 8 adds 3 objects and a total of 2 removes 3 from the end.
     * Removal stops when the pool is empty, so a negative total leaves an empty pool.
     */
    public void setTotal(int total){
        int count = this.count;

        if(total > count){
            //add
            count = total - count;
            for(int a = 0; a < count; a++){
                GizmoObject o = new GizmoObject(Vertex.loadPrimitive(10));
                o.setColor(this.color.toJAVARuntime());
                o.setScale(this.scale);

                this.gizmoObjectList.add(o);
            }
        }else{
            //remove
            count = count - total;
            for(int a = 0; a < count && !this.gizmoObjectList.isEmpty(); a++){
                this.gizmoObjectList.remove(this.gizmoObjectList.size() - 1);
            }
        }
        this.count = this.gizmoObjectList.size();
    }

    /**
     * Index of the next object to draw. setTotal does not change it, so shrinking the pool below
     * it makes the next propagate throw.
     */
    private int pointer = 0;

    public void propagate(Vector3 pos){
        // The pool must hold at least as many objects as propagate calls made since the last
        // reset.
        if(this.gizmoObjectList.size() <= this.pointer) throw new IndexOutOfBoundsException("Increase total at setTotal()");

        GizmoObject g = this.gizmoObjectList.get(this.pointer);
        g.setPosition(pos.toJAVARuntime());
        Gizmo.drawEngine(g);

        this.pointer++;
    }

    /**
     * Same as the Vector3 overload, but it takes raw coordinates and makes no conversion.
     */
    public void propagate(float x, float y, float z){
        if(this.gizmoObjectList.size() <= this.pointer) throw new IndexOutOfBoundsException("Increase total at setTotal()");

        GizmoObject g = this.gizmoObjectList.get(this.pointer);
        g.setPosition(x, y, z);
        Gizmo.drawEngine(g);

        this.pointer++;
    }

    public void reset(){
        this.pointer = 0;
    }
}
