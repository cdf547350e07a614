/*
 * Drives the 3D editor viewer under Robolectric with touch events and checks what they do to the
 * viewer's camera, the selection and the world. Each test starts with openEditor, which creates
 * the session and activity that every other helper reads. The touch, send and drag helpers route
 * events through the window and then run frames, so each assertion sees the state after the engine
 * has drawn. Screen targets for gizmo handles come from pointOn, which searches the viewer's
 * pixels for the camera ray nearest a world point. Objects enter the world through the loaded
 * world's instantiate queue and are selected through Core's event listeners.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Editor.Panels.EditorSession;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.Cursor3D;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.Laser.RayDirection;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The qualifiers give the 1280 by 800 dp landscape screen that EditorSession's frame size is set
 * up for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class Editor3DPanelTest {

    /**
     * Both fields are set by openEditor and stay null until then, so a test must call openEditor
     * before any helper that touches, sends, taps a tab or opens a menu.
     */
    private EditorSession session;
    private EditorActivity activity;

    /**
     * The event goes through the window's decor view, so x and y are window coordinates and reach
     * whichever view lies under them; the two frames after it let the engine act on the event
     * before anything is read.
     */
    private void touch(int action, float x, float y) {
        EditorSession.touch(activity.getWindow().getDecorView(), action, x, y);
        session.frames(2);
    }

    private Editor3DPanel openEditor() throws Exception {
        // Waits up to 400 frames, with no sleep, for the world; the renderer chooser floats over the
        // editor until a renderer is picked, and the viewer is looked up with no frame after that.
        session = new EditorSession("Pick", false, 400, 0, 0);
        activity = session.activity;
        Editor3DPanel panel = EditorSession.find(Editor3DPanel.class);
        // A null here means no visible Editor3DPanel was found in the editor's areas, and the test
        // stops before any touch.
        assertNotNull(panel);
        session.frames(3);
        return panel;
    }

    /**
     * Builds a two-pointer event with pointer ids 0 and 1 at the given positions, with both times
     * set to now; the trailing arguments give no meta or button state, a precision of 1 on each
     * axis, and zero for device, edge flags, source and flags.
     */
    private static MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[0].id = 0;
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Dispatches through the activity rather than a view, recycles the event because it came from
     * MotionEvent.obtain's pool, then runs two frames.
     */
    private void send(MotionEvent event) {
        activity.dispatchTouchEvent(event);
        event.recycle();
        session.frames(2);
    }

    /**
     * Both fingers down at x0 and x1 (the first one first), moved five times by dx0 and dx1, and
     * lifted again (the second one first).
     */
    private void twoFingerDrag(float x0, float x1, float y, float dx0, float dx1) {
        touch(MotionEvent.ACTION_DOWN, x0, y);
        // Pointer index 1, shifted into the action, marks the second finger as the one going down;
        // the first finger is already down from the plain ACTION_DOWN.
        send(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x0, y, x1, y));
        for (int i = 1; i <= 5; i++) send(twoFingers(MotionEvent.ACTION_MOVE, x0 + i * dx0, y, x1 + i * dx1, y));
        // Index 1 lifts at its final position, x1 + 5 * dx1, before the last finger leaves with
        // ACTION_UP at x0 + 5 * dx0.
        send(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x0 + 5 * dx0, y, x1 + 5 * dx1, y));
        touch(MotionEvent.ACTION_UP, x0 + 5 * dx0, y);
    }

    /** Clears the selection; the viewer's content rectangle. */
    private static Rect nothingSelected(Editor3DPanel panel) {
        Core.eventListeners.selectGameObject(null);
        // A copy of the content rectangle, used in window coordinates: tests pass its center
        // straight to touch, and drag adds its left and top to viewer pixels.
        return new Rect(panel.getContentViewRect());
    }

    @Test
    public void oneFingerDragOrbitsTheCameraAndPinchZooms() throws Exception {
        Editor3DPanel panel = openEditor();
        Rect rect = nothingSelected(panel);
        // The orbit is expected to show up in the camera parent's Y rotation, so that value is
        // read before any touch.
        float yaw = panel.sceneHierarchy.cameraParent.transform.getRotation().getEulerY();
        // Center column, a quarter of the height below the center; a 600-high rectangle would put
        // the finger 150 px below the middle.
        float x = rect.centerX(), y = rect.centerY() + rect.height() / 4f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Five moves of 20 px carry the finger 100 px to the right, which is also where ACTION_UP
        // lands.
        for (int i = 1; i <= 5; i++) touch(MotionEvent.ACTION_MOVE, x + i * 20, y);
        touch(MotionEvent.ACTION_UP, x + 100, y);
        session.frames(10);
        assertTrue(Math.abs(panel.sceneHierarchy.cameraParent.transform.getRotation().getEulerY() - yaw) > 1f);

        float zoom = panel.cameraZoom;
        // The fingers start 40 px apart and each step spreads them by 30 px, so they end 190 px
        // apart; a growing spread must lower cameraZoom.
        twoFingerDrag(x - 20, x + 20, y, -15, 15);
        assertTrue("zoom " + zoom + " -> " + panel.cameraZoom, panel.cameraZoom < zoom);
    }

    @Test
    public void twoFingerSlidePansTheCamera() throws Exception {
        Editor3DPanel panel = openEditor();
        Rect rect = nothingSelected(panel);
        Vector3 start = panel.sceneHierarchy.cameraParent.transform.getPosition().clone();
        float x = rect.centerX(), y = rect.centerY();
        // Both fingers move 20 px right per step, 100 px in all, keeping their 80 px gap, so the
        // gesture is a slide with no pinch.
        twoFingerDrag(x - 40, x + 40, y, 20, 20);
        session.frames(10);
        assertTrue(panel.sceneHierarchy.cameraParent.transform.getPosition().distance(start) > 0.1f);
    }

    @Test
    public void tappingAnObjectSelectsItAndDraggingTheMoveHandleMovesIt() throws Exception {
        Editor3DPanel panel = openEditor();
        session.frames(3);

        GameObject box = new GameObject("Box");
        // The box is only queued here; it joins the world during the frames that follow.
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(box, null));
        // Centering the view on the origin, where the box stands, makes the tap at the rectangle's
        // center land on the box.
        panel.centerView(new Vector3(), 7f);
        session.frames(3);

        // The selection is cleared first, so the assertSame after the tap shows that the tap
        // itself picked the box.
        Rect rect = nothingSelected(panel);
        touch(MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        touch(MotionEvent.ACTION_UP, rect.centerX(), rect.centerY());
        assertSame(box, Core.editor.inspectorConfig.selectedGameObject);

        // The X move handle lies along +X from the box: hold it where a ray from the camera passes it.
        panel.setAxis(Panel3DView.AxisType.Position, false, true);
        session.frames(2);
        Vector2 onHandle = pointOn(panel, new Vector3(1.2f, 0, 0), rect);
        // Dragged 50 px to the left, the box goes left on screen with the finger.
        Vector2 before = pointOn(panel, box.transform.getPosition(), rect);
        drag(onHandle, -10, rect);
        Vector2 after = pointOn(panel, box.transform.getPosition(), rect);
        // Of the 50 px dragged, the box's screen x must fall more than 20 px to the left, and the
        // drag on the handle must leave the box selected.
        assertTrue(before + " -> " + after, after.x < before.x - 20);
        assertSame(box, Core.editor.inspectorConfig.selectedGameObject);
    }

    /**
     * A button or toggle of the viewer's tool bars, by its icon's name.
     */
    private static View tool(Panel3DView panel, String icon) {
        ArrayList<View> views = new ArrayList<>();
        panel.rootView.findViewsWithText(views, icon, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Throws IndexOutOfBoundsException when no view has that content description, and returns
        // the first view when several do.
        return views.get(0);
    }

    private GameObject addBox(Vector3 position) {
        // The box is built at the given position rather than moved later; three frames put it into
        // the world, and three more run after it is selected.
        GameObject box = new GameObject(new Transform("Box", position));
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(box, null));
        session.frames(3);
        Core.eventListeners.selectGameObject(box);
        session.frames(3);
        return box;
    }

    @Test
    public void pasteDuplicatesTheSelectionAndTheBinDeletesItAfterConfirming() throws Exception {
        Editor3DPanel panel = openEditor();
        GameObject box = addBox(new Vector3(1, 0, 0));
        // Paste should make the copy the selection, keep the original's x of 1, and add the copy
        // to the world beside the original.
        tool(panel, "paste").performClick();
        session.frames(3);
        GameObject copy = Core.editor.inspectorConfig.selectedGameObject;
        assertNotSame(box, copy);
        assertTrue(WorldController.loadedWorld.getObjects().contains(copy));
        assertEquals(1f, copy.transform.getPosition().x, 0f);

        // The bin only asks for confirmation; the check_mark click removes the copy, clears the
        // selection and leaves the original in place.
        tool(panel, "bin").performClick();
        tool(panel, "check_mark").performClick();
        session.frames(3);
        assertNull(Core.editor.inspectorConfig.selectedGameObject);
        assertFalse(WorldController.loadedWorld.getObjects().contains(copy));
        assertTrue(WorldController.loadedWorld.getObjects().contains(box));
    }

    @Test
    public void focusFramesTheSelectionAndLockKeepsFollowingIt() throws Exception {
        Editor3DPanel panel = openEditor();
        GameObject box = addBox(new Vector3(6, 0, 0));
        // Thirty frames give the focus time to reach the box; the camera parent's x must then be
        // within 0.5 of 6.
        tool(panel, "camera_zoom").performClick();
        session.frames(30);
        assertEquals(6f, panel.sceneHierarchy.cameraParent.transform.getPosition().x, 0.5f);

        tool(panel, "camera_lock_focus").performClick();
        // The box is moved by changing its position vector in place, and the lock must still carry
        // the camera parent to x = -6.
        box.transform.getPosition().set(-6, 0, 0);
        session.frames(30);
        assertEquals(-6f, panel.sceneHierarchy.cameraParent.transform.getPosition().x, 0.5f);
    }

    @Test
    public void cursorMenuMovesTheCursorToTheObjectAndAnotherObjectToTheCursor() throws Exception {
        Editor3DPanel panel = openEditor();
        addBox(new Vector3(3, 2, 1));
        // The cursor takes the selected box's x and y of 3 and 2.
        menu(panel, "Move cursor to object");
        assertEquals(3f, Cursor3D.position.x, 0f);
        assertEquals(2f, Cursor3D.position.y, 0f);

        // Selecting this second box leaves the cursor at the first box's place, so the move sets
        // this box's x to 3 and its z to 1.
        GameObject other = addBox(new Vector3(-4, 0, 0));
        menu(panel, "Move object to cursor");
        assertEquals(3f, other.transform.getPosition().x, 0f);
        assertEquals(1f, other.transform.getPosition().z, 0f);
    }

    private void menu(Panel3DView panel, String item) {
        // The top bar's cursor button comes before the right bar's cursor toggle.
        tool(panel, "cursor3d").performClick();
        session.frames(3);
        ArrayList<View> rows = new ArrayList<>();
        // The row is found by text anywhere in the window and the first match is clicked; a
        // missing row throws IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(rows, item, View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
        session.frames(3);
    }

    @Test
    public void lightAndFogTogglesSwitchTheViewersCamera() throws Exception {
        Editor3DPanel panel = openEditor();
        // Lighting starts on; the two toggles are clicked before two frames run, and then each
        // camera flag is read.
        assertFalse(panel.sceneHierarchy.camera.disableLightning);
        tool(panel, "editor_3d_light").performClick();
        tool(panel, "editor_3d_fog").performClick();
        session.frames(2);
        assertTrue(panel.sceneHierarchy.camera.disableLightning);
        assertTrue(panel.sceneHierarchy.camera.disableFog);
    }

    @Test
    public void worldCamerasRenderIntoTheGamePanelOnlyWhileItsTabIsShown() throws Exception {
        openEditor();
        GameObject eye = new GameObject("Eye");
        Camera camera = new Camera();
        eye.addComponent(camera);
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(eye, null));
        session.frames(3);
        // A newly added world camera does not render while the 3D Editor tab is shown.
        assertFalse(camera.allowRender);

        tab("Game");
        assertTrue(camera.allowRender);
        tab("3D Editor");
        assertFalse(camera.allowRender);
    }

    private void tab(String title) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, title, View.FIND_VIEWS_WITH_TEXT);
        for (View v : views) {
            // Text search matches parts of texts regardless of case, so only a view with id tittle
            // whose text is exactly the title counts, and the click goes to its parent.
            if (title.equals(((TextView) v).getText().toString()) && v.getId() == R.id.tittle) ((View) v.getParent()).performClick();
        }
        session.frames(3);
    }

    @Test
    public void rotationRingTurnsAndScaleHandleGrowsTheSelection() throws Exception {
        Editor3DPanel panel = openEditor();
        GameObject box = addBox(new Vector3());
        panel.centerView(new Vector3(), 7f);
        session.frames(3);
        Rect rect = new Rect(panel.getContentViewRect());

        tool(panel, "axis_rotation").performClick();
        session.frames(2);
        // The Y ring lies flat around the box; this point of it is on no other ring.
        // The ring's point under the finger goes right on screen with it.
        Vector3 ring = new Vector3(-1.11f, 0, -1.11f);
        // held is a viewer pixel; drag moves the finger from it 50 px to the right in five steps.
        Vector2 held = pointOn(panel, ring, rect);
        drag(held, 10, rect);
        assertTrue(Math.abs(box.transform.getRotation().getEulerY()) > 1f);
        // transformPoint maps the same ring point through the box's new rotation, giving the pixel
        // where that point of the ring now lies.
        Vector2 turned = pointOn(panel, box.transform.transformPoint(ring), rect);
        assertTrue(held + " -> " + turned, turned.x > held.x + 5);

        // Dragged outwards, away from the box on screen, the X handle grows it.
        tool(panel, "axis_scale").performClick();
        session.frames(2);
        Vector2 handle = pointOn(panel, new Vector3(1.2f, 0, 0), rect);
        // The drag goes away from the box on screen: if the handle is to the right of the origin's
        // pixel, the steps are 10 px, otherwise -10 px. For example, a handle at x 700 with the
        // origin at 640 drags right.
        drag(handle, handle.x > pointOn(panel, new Vector3(), rect).x ? 10 : -10, rect);
        assertTrue(box.transform.getScale().x > 1.05f);
        // Only the X scale may grow; Y must stay at 1 within 0.001.
        assertEquals(1f, box.transform.getScale().y, 0.001f);
    }

    /**
     * Holds the viewer's pixel and drags it sideways in five steps of dx.
     */
    private void drag(Vector2 from, float dx, Rect rect) {
        // Adding the rectangle's left and top turns the viewer pixel into the window coordinates
        // that touch sends.
        float x = rect.left + from.x, y = rect.top + from.y;
        touch(MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) touch(MotionEvent.ACTION_MOVE, x + i * dx, y);
        touch(MotionEvent.ACTION_UP, x + 5 * dx, y);
    }

    /**
     * The pixel of the viewer whose camera ray passes nearest to the point.
     */
    private static Vector2 pointOn(Panel3DView panel, Vector3 point, Rect rect) {
        Vector2 best = new Vector2(), pixel = new Vector2();
        float bestDistance = Float.MAX_VALUE;
        // Casts one ray for every pixel, width times height rays in all, with pixels counted from
        // the rectangle's corner, as they are given to screenPointToWorldRay.
        for (int px = 0; px < rect.width(); px++) {
            for (int py = 0; py < rect.height(); py++) {
                pixel.set(px, py);
                RayDirection ray = panel.sceneHierarchy.camera.screenPointToWorldRay(pixel);
                Vector3 to = new Vector3(point.x - ray.origin.x, point.y - ray.origin.y, point.z - ray.origin.z);
                float along = to.dot(ray.dir);
                // By Pythagoras, to·to minus the squared projection on dir is the squared distance
                // from the point to the ray's line when dir has unit length.
                float distance = to.dot(to) - along * along;
                // A strict less-than keeps the earlier pixel on a tie, scanning column by column.
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best.set(px, py);
                }
            }
        }
        return best;
    }
}
