package com.valrerix.enginestable.Activities.Editor.Interface.Areas;

/**
 * Created when a drag starts on a DivisionArea and cleared when the touch is released.
 */
public class DraggingDivisionArea {
    // Touch position and division percentage at the start of the drag
    public int ix,iy;
    public float ip;
}
