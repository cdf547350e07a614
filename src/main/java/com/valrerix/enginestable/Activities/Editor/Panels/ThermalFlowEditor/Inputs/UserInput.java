/*
 * Base type for touch gesture handlers in the flow editor. Subclasses rely on start coming first,
 * then any number of updates, and the gesture ending with release or cancel. Each call passes the
 * touch, the editor listener, the point that tracks the touch, and callbacks. Every method here
 * does nothing, so subclasses override only the steps they need.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.ThermalFlowEditor.Inputs;

import com.valrerix.enginestable.Engines.Input.VOS.Touch;

import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.EditorListener;

public class UserInput {

    public void start(Touch touch, EditorListener listener, ConnectablePoint target, Callbacks callbacks) {

    }

    public void update(Touch touch, EditorListener listener, ConnectablePoint target, Callbacks callbacks) {

    }

    public void release(Touch touch, EditorListener listener, ConnectablePoint target, Callbacks callbacks) {

    }

    public void cancel(Touch touch, EditorListener listener, ConnectablePoint target, Callbacks callbacks) {

    }
}
