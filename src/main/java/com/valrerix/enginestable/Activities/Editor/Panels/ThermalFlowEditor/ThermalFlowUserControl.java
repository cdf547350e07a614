/*
 * Turns one touch on the flow panel into gesture objects. On each frame, preUpdate follows a
 * single touch, moves a shared cursor point to its world position, and sends down, drag, release
 * and cancel events to the active UserInput. On a touch down, onTouchDown picks the gesture in
 * priority order: a connectable point, then a slidable element, then the script's own touch areas.
 * start must run first, which preUpdate enforces, and destroy re-arms it.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.ThermalFlowEditor;

import JAVARuntime.GUIUtils;
import JAVARuntime.Input;

import com.valrerix.enginestable.Activities.Editor.Panels.ThermalFlowEditor.Inputs.Callbacks;
import com.valrerix.enginestable.Activities.Editor.Panels.ThermalFlowEditor.Inputs.ConnectingDots;
import com.valrerix.enginestable.Activities.Editor.Panels.ThermalFlowEditor.Inputs.DisconnectingDots;
import com.valrerix.enginestable.Activities.Editor.Panels.ThermalFlowEditor.Inputs.MovingElement;
import com.valrerix.enginestable.Activities.Editor.Panels.ThermalFlowEditor.Inputs.UserInput;
import com.valrerix.enginestable.Engines.Engine.Laser.RayDirection;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;

import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.Connections.Connection;
import org.ValreRix.ThermalFlow.Connections.Types.CursorPoint;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Elements.FlowElement;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;

/**
 * Give to the EditorListener (The THEME SCRIPT) the touch input
 * */
public class ThermalFlowUserControl{
    private ThermalFlowCamera camera;
    public ThermalFlowEditor editor3DViewer;
    private EditorListener editorListener;

    /**
     * The one touch being followed; null when no touch is held or the touch has left the panel.
     */
    private Touch selectedTouch;
    private CursorPoint cursorPoint = null;
    private boolean startRunned = false;
    private final Vector2 touchPos = new Vector2();
    private final RayDirection rayDirection = new RayDirection();

    /**
     * Active gesture handler; only one exists at a time, and it is cancelled or released before it
     * is replaced.
     */
    private UserInput userInput = null;

    private final MidEntryRect tempAreaRect = new MidEntryRect();
    private final Vector2 tempVector2 = new Vector2();

    private final Callbacks inputCallbacks = new Callbacks(){
        @Override
        public Vector2 getTouchWorldPos(Touch touch, Vector2 o) {
            return ThermalFlowUserControl.this.getTouchWorldPos(touch, o);
        }
    };

    public void start(EditorListener editorListener){
        this.editorListener = editorListener;
        this.editor3DViewer = editorListener.getPanel();
        camera = editorListener.getCamera();

        // The cursor point gets a random id and a 10 by 10 size, and is registered with the
        // listener alongside the other connectable points.
        cursorPoint = new CursorPoint(new OHString(StringUtils.randomUUID()), editorListener, new Vector2());
        cursorPoint.setW(10);
        cursorPoint.setH(10);
        editorListener.addConnectablePoint(cursorPoint);
    }

    public void preUpdate(EditorListener editorListener){
        // The first call only runs start and returns, so touch handling begins on the following
        // frame.
        if (!startRunned){
            start(editorListener);
            startRunned = true;
            return;
        }

        // A touch that leaves the panel is dropped without a release or cancel call; userInput
        // stays set until the next touch down, second finger or release clears it.
        if (selectedTouch != null) if (!editor3DViewer.isTouchInside(selectedTouch)) selectedTouch = null;

        if (cursorPoint == null) {
            System.out.println("Cursor point is null on ThermalFlowUserControl");
            return;
        }

        // Set when onTouchDown fires this frame, so onTouchPressed is not also sent on the same
        // frame.
        boolean calledCall = false;
        if (hasOnlyOneFinger()){
            if (selectedTouch == null) {
                selectedTouch = editor3DViewer.determineTouch(GUIUtils.TouchFilter.Down, true);
                if (selectedTouch != null){
                    editor3DViewer.getTouchPosition(selectedTouch, touchPos);
                    camera.screenPointToWorldRay(touchPos, rayDirection);

                    // The world point is origin plus direction on x and y, and subtracting half
                    // the size centres the cursor on it; for example, world x 100 with width 10
                    // gives x 95.
                    cursorPoint.setX((rayDirection.origin.x + rayDirection.dir.x) - (cursorPoint.getW() / 2f));
                    cursorPoint.setY((rayDirection.origin.y + rayDirection.dir.y) - (cursorPoint.getH() / 2f));

                    calledCall = true;
                    onTouchDown(selectedTouch);
                }
            }

            if (selectedTouch != null) {
                editor3DViewer.getTouchPosition(selectedTouch, touchPos);

                camera.screenPointToWorldRay(touchPos, rayDirection);

                cursorPoint.setX((rayDirection.origin.x + rayDirection.dir.x) - (cursorPoint.getW() / 2f));
                cursorPoint.setY((rayDirection.origin.y + rayDirection.dir.y) - (cursorPoint.getH() / 2f));

                if (!calledCall) onTouchPressed(selectedTouch);
                // Release is sent on the frame the touch lifts or stops being pressed, after that
                // frame's update call.
                if (selectedTouch.isUp() || !selectedTouch.isPressed()){
                    onTouchRelease(selectedTouch);
                    selectedTouch = null;
                }
            }
        } else {
            // A second finger aborts the gesture: the tracked touch is cancelled, or if no touch
            // is tracked, any leftover gesture is cancelled with a null touch.
            if (selectedTouch != null){
                onTouchCancel(selectedTouch);
                selectedTouch = null;
            } else if (userInput != null){
                userInput.cancel(null, editorListener, cursorPoint, inputCallbacks);
                userInput = null;
            }
        }
        cursorPoint.setVisible(selectedTouch != null);
    }
    private void onTouchDown(Touch touch){
        // Any gesture still alive is cancelled first, so two handlers never run together.
        if (userInput != null) { userInput.cancel(null, editorListener, cursorPoint, inputCallbacks); userInput = null; }

        Vector2 worldTouchPos = getTouchWorldPos(touch, tempVector2);

        ConnectablePoint connectable = editorListener.findConnectablePoint(worldTouchPos.x, worldTouchPos.y,5);
        if (connectable != null) {
            // If a connection already has this point as its B end, the drag detaches it; otherwise
            // a new connection starts from the point.
            Connection connection = editorListener.getScript().findConnectionHasB(connectable);
            if (connection != null) {
                userInput = new DisconnectingDots(connection);
                userInput.start(touch, editorListener, cursorPoint, inputCallbacks);
            } else {
                userInput = new ConnectingDots(connectable);
                userInput.start(touch, editorListener, cursorPoint, inputCallbacks);
            }
            return;
        }

        FlowElement foundElement = editorListener.getScript().findSlidableArea(worldTouchPos.x, worldTouchPos.y);
        if (foundElement != null) {
            userInput = new MovingElement(foundElement);
            userInput.start(touch, editorListener, cursorPoint, inputCallbacks);
            return;
        }

        // Areas are tested in index order with inclusive edges, so an area at x 0 with width 20
        // contains x 20. The first area whose script handler returns true ends the search, and a
        // false result lets later overlapping areas try.
        for (int a = 0; a < editorListener.getScript().getTouchAreasCount(); a++){
            editorListener.getScript().getTouchArea(a, tempAreaRect);
            float x = tempAreaRect.x;
            float y = tempAreaRect.y;
            float w = tempAreaRect.w;
            float h = tempAreaRect.h;

            if (worldTouchPos.x >= x && worldTouchPos.x <= x + w && worldTouchPos.y >= y && worldTouchPos.y <= y + h){
                if (editorListener.getScript().onTouchDown(touch, worldTouchPos, a)) return;
            }
        }
    }
    private void onTouchPressed(Touch touch){
        if (userInput != null){
            userInput.update(touch, editorListener, cursorPoint, inputCallbacks);
        }
    }
    private void onTouchRelease(Touch touch){
        if (userInput != null){
            userInput.release(touch, editorListener, cursorPoint, inputCallbacks);
            userInput = null;
        }
    }
    private void onTouchCancel(Touch touch){
        if (userInput != null){
            userInput.cancel(touch, editorListener, cursorPoint, inputCallbacks);
            userInput = null;
        }
    }
    private boolean hasOnlyOneFinger(){
        // When touch 1 is neither down nor pressed, the first clause is always true, so the result
        // reduces to touch 1 being neither down nor pressed.
        return (Input.getTouch(1).isDown() || !Input.getTouch(1).isPressed() || !Input.getTouch(1).isUp()) && !Input.getTouch(1).isDown() && !Input.getTouch(1).isPressed();
    }
    private Vector2 getTouchWorldPos(Touch touch, Vector2 o){
        // A null output vector is replaced with a new one; the shared touchPos and rayDirection
        // fields are overwritten on every call.
        if (o == null) o = new Vector2();

        editor3DViewer.getTouchPosition(touch, touchPos);
        editorListener.getCamera().screenPointToWorldRay(touchPos, rayDirection);

        o.setX((rayDirection.origin.x + rayDirection.dir.x));
        o.setY((rayDirection.origin.y + rayDirection.dir.y));
        return o;
    }
    public void update(EditorListener editorListener) {
    }
    public void posUpdate(EditorListener editorListener) {
    }
    public void destroy() {
        // Clearing the flag makes the next preUpdate run start again, which creates and registers
        // a new cursor point.
        startRunned = false;
    }
}
