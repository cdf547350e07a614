package com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Roads;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;

/**
 * A road control point placed on a terrain: the component that PointReference pairs with its
 * object.
 */
public class RoadPoint extends Component {
    public static final String SERIALIZED_NAME = "RoadPoint";

    public RoadPoint() {
        super(SERIALIZED_NAME);
    }

    @Override
    public Component clone() {
        RoadPoint point = new RoadPoint();
        point.enabled = enabled;
        return point;
    }
}
