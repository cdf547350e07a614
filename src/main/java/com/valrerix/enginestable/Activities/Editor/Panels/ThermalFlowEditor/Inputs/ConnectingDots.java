/*
 * Drags a new connection out of a start point and snaps its far end onto another point. start
 * creates a Connection from the start point to the touch-tracking target and adds it to the
 * script. update moves its B end to an accepted point near the touch, or back to the target.
 * release keeps the link on a valid point or disconnects it, and cancel removes it. The connection
 * field is set only between a start that created it and the release or cancel that clears it, so
 * every later call does nothing.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.ThermalFlowEditor.Inputs;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;

import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.Connections.Connection;
import org.ValreRix.ThermalFlow.EditorListener;

public class ConnectingDots extends UserInput {
    private Connection connection;
    private ConnectablePoint startPoint;

    public ConnectingDots(ConnectablePoint startPoint) {
        this.startPoint = startPoint;
    }

    @Override
    public void start(Touch touch, EditorListener listener, ConnectablePoint target, Callbacks callbacks) {
        super.start(touch, listener, target, callbacks);

        // A start point that is already linked and allows only one connection gets no new link,
        // and connection stays null for the rest of the gesture.
        if (startPoint.isConnected() && !startPoint.multipleConnections()) {
            return;
        }

        connection = new Connection(startPoint.guid, target.guid);
        listener.getScript().connect(connection);
    }

    @Override
    public void update(Touch touch, EditorListener listener, ConnectablePoint target, Callbacks callbacks) {
        super.update(touch, listener, target, callbacks);

        if (connection != null) {
            Vector2 v = callbacks.getTouchWorldPos(touch, new Vector2());
            // Points within 5 world units of the touch position are candidates for snapping.
            ConnectablePoint point = listener.findConnectablePoint(v.x, v.y, 5f);
            if (point != null && point != startPoint) {

                // B is already on this point, so the checks below are skipped.
                if (point == connection.findB()) {
                    return;
                }

                // An existing link between these two points in either direction blocks a
                // duplicate, so the end keeps following the finger instead.
                var checkBackConnection = listener.getScript().findConnectionInAnyDirection(startPoint, point);

                if (checkBackConnection != null) {
                    connection.setPointB(target);
                    return;
                }

                // connectWith is the start point's acceptance test; a refused point leaves the end
                // on the target.
                if (startPoint.connectWith(point)) {
                    connection.setPointB(point);
                } else {
                    connection.setPointB(target);
                }

            } else {
                connection.setPointB(target);
            }
        }
    }

    @Override
    public void release(Touch touch, EditorListener listener, ConnectablePoint target, Callbacks callbacks) {
        super.release(touch, listener, target, callbacks);

        if (connection != null) {
            Vector2 v = callbacks.getTouchWorldPos(touch, new Vector2());
            ConnectablePoint point = listener.findConnectablePoint(v.x, v.y, 5f);

            if (point != null && point != startPoint) {

                // B already sits on the point under the finger, so the link stays as it is and
                // only the reference is dropped.
                if (point == connection.findB()) {
                    connection = null;
                    return;
                }

                var checkBackConnection = listener.getScript().findConnectionInAnyDirection(startPoint, point);

                if (checkBackConnection != null) {
                    listener.getScript().disconnect(connection);
                    connection = null;
                    return;
                }

                if (startPoint.connectWith(point)) {
                    connection.setPointB(point);
                } else {
                    listener.getScript().disconnect(connection);
                }
            } else {
                listener.getScript().disconnect(connection);
            }

            // Clearing the field turns any further update, release or cancel into a no-op.
            connection = null;
        }
    }

    @Override
    public void cancel(Touch touch, EditorListener listener, ConnectablePoint target, Callbacks callbacks) {
        super.cancel(touch, listener, target, callbacks);
        if (connection != null) {
            listener.getScript().disconnect(connection);
            connection = null;
        }
    }
}
