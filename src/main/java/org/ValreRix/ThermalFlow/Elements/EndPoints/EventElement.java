/*
 * A block that shows the title "event" with methodName as its subtitle, drawn with the cyan topbar
 * and hidden from the flow by setShowInFlow(false) on start. methodName is serialized and cloned
 * into copies, and it is the only state the block adds to BlockElement.
 */
package org.ValreRix.ThermalFlow.Elements.EndPoints;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.ValreRix.ThermalFlow.Elements.BlockElement;
import org.ValreRix.ThermalFlow.Elements.FlowElement;

public class EventElement extends BlockElement {
    public static final String SERIALIZED_NAME = "EventElement";
    @Expose private OHString methodName = new OHString("repeat");

    public EventElement() {
        super(SERIALIZED_NAME);
    }

    public EventElement(OHString methodName) {
        super(SERIALIZED_NAME);
        this.methodName = methodName;
    }

    public EventElement(String methodName) {
        super(SERIALIZED_NAME);
        this.methodName = new OHString(methodName);
    }

    @Override
    public void start() {
        super.start();
        super.setShowInFlow(false);
        super.setTopbarMaterial(getListener().getTheme().blockTopbarCian.getMaterial());
    }

    @Override
    public void parallelUpdate() {
        // Title and subtitle are reapplied before super.parallelUpdate, so the layout always uses
        // the current methodName.
        super.setTittle("event");
        super.setSubTittle(methodName);

        super.parallelUpdate();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    public OHString getMethodName() {
        return methodName;
    }

    public void setMethodName(OHString methodName) {
        this.methodName = methodName;
    }

    @Override
    public FlowElement clone() {
        return new EventElement(methodName.clone());
    }
}
