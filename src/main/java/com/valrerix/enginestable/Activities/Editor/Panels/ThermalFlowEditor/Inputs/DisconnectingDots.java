/*
 * Drags the B end of an existing connection to a new point, or off into empty space to remove it.
 * The constructor records the original A and B ends. start detaches B onto the touch target.
 * update snaps B like a new connection, but within 10 units and also back onto the original end.
 * release keeps a valid end or disconnects, and cancel restores the original end. Each instance
 * serves one gesture: release and cancel null the connection field.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.ThermalFlowEditor.Inputs;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;

import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.Connections.Connection;
import org.ValreRix.ThermalFlow.EditorListener;

public class DisconnectingDots extends UserInput {
    private Connection connection;
    /**
     * Recorded at construction; A is never a snap candidate, and B is what cancel and a drop back
     * on it restore.
     */
    private ConnectablePoint oldStartPoint, oldEndPoint;

    public DisconnectingDots(Connection connection) {
        this.connection = connection;
        this.oldStartPoint = connection.findA();
        this.oldEndPoint = connection.findB();
    }

    @Override
    public void start(Touch touch, EditorListener listener, ConnectablePoint target, Callbacks callbacks) {
        super.start(touch, listener, target, callbacks);
        // From here on, B follows the finger until update snaps it.
        connection.setPointB(target);
    }

    @Override
    public void update(Touch touch, EditorListener listener, ConnectablePoint target, Callbacks callbacks) {
        super.update(touch, listener, target, callbacks);

        Vector2 v = callbacks.getTouchWorldPos(touch, new Vector2());
        // Update and release both snap within 10.
        float snapRadius = 10;

        ConnectablePoint point = listener.findConnectablePoint(v.x, v.y, snapRadius);

        if (point != null && point != oldStartPoint) {

            if (point == connection.findB()) {
                return;
            }

            // Returning to the original end is tested before the existing-link check, so it is
            // allowed whatever that check would report.
            if (point == oldEndPoint) {
                connection.setPointB(oldEndPoint);
                return;
            }

            var checkBackConnection = listener.getScript().findConnectionInAnyDirection(oldStartPoint, point);

            // A link already joining A and this point blocks the snap, leaving B on the finger.
            if (checkBackConnection != null) {
                connection.setPointB(target);
                return;
            }

            if (oldStartPoint.connectWith(point)) {
                connection.setPointB(point);
            } else {
                connection.setPointB(target);
            }
        } else {
            connection.setPointB(target);
        }
    }

    @Override
    public void release(Touch touch, EditorListener listener, ConnectablePoint target, Callbacks callbacks) {
        super.release(touch, listener, target, callbacks);

        Vector2 v = callbacks.getTouchWorldPos(touch, new Vector2());
        float snapRadius = 10;

        ConnectablePoint point = listener.findConnectablePoint(v.x, v.y, snapRadius);

        if (point != null && point != oldStartPoint) {

            // B already ends on the point under the finger, so the edited connection is kept as it
            // stands.
            if (point == connection.findB()) {
                connection = null;
                return;
            }

            // Dropping back on the original end restores the connection unchanged.
            if (point == oldEndPoint) {
                connection.setPointB(oldEndPoint);
                connection = null;
                return;
            }

            // On release a point is accepted only if it passes the connectWith and existing-link
            // checks made in update.
            var checkBackConnection = listener.getScript().findConnectionInAnyDirection(oldStartPoint, point);
            if (checkBackConnection == null && oldStartPoint.connectWith(point)) {
                connection.setPointB(point);
            } else {
                listener.getScript().disconnect(connection);
            }

        } else {
            // A release over empty space or over A itself deletes the connection.
            listener.getScript().disconnect(connection);
        }

        connection = null;
    }

    @Override
    public void cancel(Touch touch, EditorListener listener, ConnectablePoint target, Callbacks callbacks) {
        super.cancel(touch, listener, target, callbacks);
        // Puts B back on the end recorded at construction, undoing the drag.
        connection.setPointB(oldEndPoint);
        connection = null;
    }
}
