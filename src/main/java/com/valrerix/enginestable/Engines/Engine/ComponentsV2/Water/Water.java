/*
 * A component with no fields of its own, constructed by passing null to Component.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Water;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;

public class Water extends Component {

    public Water() {
        super(null);
    }
}
