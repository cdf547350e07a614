/*
 * Checks that a gizmo queued from script code adds draw calls to the next editor frame only, using
 * the loaded world's drawCalls counter as the measure.
 */
package JAVARuntime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Graphics.DeviceFrames;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceFrames.DeviceGLES20.class)
public class GizmoTest {

    @Test
    public void aGizmoDrawnByCodeIsRenderedByTheEditorViewForOneFrame() {
        DeviceFrames device = new DeviceFrames("Gizmos", R.id.advanced);
        device.frames(3);
        // The draw count of a frame with no gizmo is the baseline for both asserts.
        int without = WorldController.loadedWorld.drawCalls;

        Vertex cube = com.valrerix.enginestable.Engines.Engine.Vertex.Vertex.loadPrimitive(
                com.valrerix.enginestable.Engines.Engine.Vertex.Vertex.Primitive.CUBE).toJAVARuntime();
        Gizmo.draw(new GizmoObject(cube, new Vector3(0, 0, 0)));
        device.frames(1);
        int with = WorldController.loadedWorld.drawCalls;
        // One more frame must return to the baseline, which shows the gizmo is drawn for one frame
        // only.
        device.frames(1);
        assertTrue(with > without);
        assertEquals(without, WorldController.loadedWorld.drawCalls);
    }
}
