/*
 * A minimal component whose constructor hands the base a fixed label and whose clone builds a
 * fresh instance without copying state.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.ThermalFlowEditor;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;

public class FlowComponent extends Component {

    public FlowComponent(){
        super("Not serialized");
    }

    @Override
    public Component clone() {
        return new FlowComponent();
    }
}
