/*
 * Holds one connection endpoint of a flow element: a GUID, a position rect, a forward direction
 * and an icon. start starts the icon with the theme's green circle material. parallelUpdate
 * refreshes the connected state, first by checking the last known connection and otherwise by
 * asking the listener's script to search for one, then pushes visibility, material and rect into
 * the icon. destroy marks the point as garbage, after which start and parallelUpdate do nothing.
 * getType and connectWith throw here, so subclasses must supply them.
 */
package org.ValreRix.ThermalFlow.Connections;

import com.valrerix.enginestable.Activities.Editor.Panels.ThermalFlowEditor.FlowComponent;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import java.util.concurrent.atomic.AtomicBoolean;

import org.ValreRix.ThermalFlow.BlockView.Icon.TFIconRender;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Elements.FlowElement;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;
import org.ValreRix.ThermalFlow.Theme.ThermalFlowTheme;

public class ConnectablePoint {
    private final TFIconRender icon = new TFIconRender();
    private boolean visible = true;
    private final MidEntryRect rect = new MidEntryRect();
    /**
     * This object is both the connected flag and the lock: parallelUpdate writes it and
     * isConnected() reads it inside the same monitor.
     */
    private final AtomicBoolean isConnected = new AtomicBoolean();
    private Connection lastConnection = null;
    public FlowComponent flowComponent = null;
    private boolean destroied = false;
    /**
     * validate returns this public flag, and Connection.validate rejects any connection where
     * either end reports false.
     */
    public boolean isAlive = false;

    public final OHString guid;
    private EditorListener listener;
    private final Vector2 forward;
    private FlowElement myFlowElement;

    public ConnectablePoint(OHString guid, EditorListener listener, Vector2 forward, FlowElement myFlowElement) {
        this.guid = guid;
        this.listener = listener;
        this.forward = forward;
        this.myFlowElement = myFlowElement;
    }

    public void start() {
        if (!destroied) {
            ThermalFlowTheme theme = listener.getTheme();
            icon.start(listener, theme.circleGreen.getMaterial());
        }
    }

    public void preUpdate() {

    }

    public void posUpdate() {

    }

    public void update() {

    }

    public void parallelUpdate() {
        if (!destroied) {
            synchronized (isConnected) {
                // The cached connection is reused while it still resolves both ends and one of
                // them is this point; otherwise the script is searched again, and with no script
                // the point counts as unconnected.
                if (!stillConnectedToLast()) {
                    lastConnection = null;
                    if (listener.getScript() != null) {
                        Connection connection = listener.getScript().findConnectionInAnyDirection(this);
                        if (connection != null) {
                            lastConnection = connection;
                            isConnected.set(true);
                        } else isConnected.set(false);
                    } else isConnected.set(false);
                } else isConnected.set(true);
            }

            // The icon gets the rect's position, layer and size on each call, so moving the rect
            // through the setters shows up on the next parallelUpdate.
            icon.setVisibility(visible);
            icon.setMaterial(getMaterial());
            icon.parallelUpdate(rect.x, rect.y, rect.layer, rect.w, rect.h, 2);
        }
    }

    public boolean validate() {
        return isAlive;
    }

    private boolean stillConnectedToLast() {
        // Both ends must resolve and one must be this point; if the connection's GUIDs now lead to
        // other points, the cache counts as lost.
        return this.lastConnection != null && this.lastConnection.findA() != null && this.lastConnection.findB() != null && (this.lastConnection.findA() == this || this.lastConnection.findB() == this);
    }

    public void destroy(EditorListener editorListener) {
        icon.destroy(editorListener);
        destroied = true;
    }

    public boolean isConnected() {
        synchronized (isConnected) {
            return isConnected.get();
        }
    }

    public float getX() {
        return rect.x;
    }

    public void setX(float x) {
        rect.x = x;
    }

    public float getY() {
        return rect.y;
    }

    public void setY(float y) {
        rect.y = y;
    }

    public int getW() {
        return rect.w;
    }

    public void setW(int w) {
        rect.w = w;
    }

    public int getH() {
        return rect.h;
    }

    public void setH(int h) {
        rect.h = h;
    }

    public MidEntryRect getRect() {
        return rect;
    }

    /**
     * Copies the values into the existing rect, so a reference obtained from getRect stays valid.
     */
    public void setRect(MidEntryRect rect) {
        this.rect.set(rect);
    }

    public Vector2 getForward() {
        return forward;
    }

    /**
     * This is always the current theme's green circle material, whatever the connection state;
     * Connection reads its "Color" to tint the line.
     */
    public Material getMaterial() {
        return listener.getTheme().circleGreen.getMaterial();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public FlowElement getMyFlowElement() {
        return myFlowElement;
    }

    public void setMyFlowElement(FlowElement myFlowElement) {
        this.myFlowElement = myFlowElement;
    }

    /**
     * Hidden points cannot be selected by position.
     */
    public boolean allowPositionSelection() {
        if (!isVisible()) return false;
        return true;
    }

    public Type getType() {
        throw new RuntimeException("override this method!");
    }

    public EditorListener getListener() {
        return listener;
    }

    public void setListener(EditorListener listener) {
        this.listener = listener;
    }

    public boolean isGarbage() {
        return destroied;
    }

    public boolean connectWith(ConnectablePoint other) {
        throw new RuntimeException("override this method!");
    }

    /**
     * Connection uses this to check that a cached point still matches the GUID it stores.
     */
    public boolean compareGUID(OHString guid) {
        if (this.guid.equals(guid)) return true;
        return false;
    }

    public OHString getGuid() {
        return guid;
    }

    /**
     * The base answer allows any number of connections on this point.
     */
    public boolean multipleConnections() {
        return true;
    }

    public enum Type {
        In, Out, Any
    }
}
