/*
 * Runs the editor under Robolectric with a fake GL10 and drives each import the way a user would.
 * start writes a model file into a fresh project's Models folder and opens that project.
 * copyToWorld lists that folder in the Files panel and picks the copy action from the file's
 * long-click menu. frameUntil then draws frames until the world shows the result. Collada
 * documents are built inline as strings, while the binary FBX bytes are assembled record by record
 * by node. The helpers share the activity field, and they read the world and snack state through
 * static engine members.
 */
package org.ValreRix.ModelImporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Editor.Panels.EditorSession;
import com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar.SnackCore;
import com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar.SnackMessage;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * From the Files panel: "Copy to world" on a Collada or FBX model imports it into "<model>.meta/"
 * (a .vertex mesh, a material and a prefab) and adds its object, whose ModelRenderer draws the mesh
 * (a skinned Collada mesh gets a SkinnedModelRenderer and an object with a SkinJoint per bone);
 * a model already imported is added from its prefab, and a file the loader refuses imports nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelImportTest {

    /**
     * Answers every GL call without a GPU: methods returning String get an empty string, and all
     * others get null.
     */
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
            (proxy, method, args) -> method.getReturnType() == String.class ? "" : null);

    /**
     * Set by start and used by every later helper, so start must run first in each test.
     */
    private EditorActivity activity;

    private File start(String project, String model, byte[] data) throws Exception {
        // setup() drives the activity through create, start and resume. The model file is written
        // only afterwards, into the folder of the project named here, and before that project is
        // opened.
        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        File folder = new File(ProjectController.getProjectLocation(project, activity), "Models");
        folder.mkdirs();
        Files.write(new File(folder, model).toPath(), data);
        // The project is opened only after the model is on disk. Then the surface is created and
        // sized at 640x480, and frames run until the world has loaded.
        Core.swapProject(project);
        Core.onSurfaceCreated(gl, null, activity, 640, 480);
        Core.onSurfaceChanged(640, 480);
        frameUntil(WorldController::isLoaded);
        // Runs up to two seconds of main-thread work posted during loading, so the panels are
        // filled before a test clicks them.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return folder;
    }

    /**
     * Draws at most 400 frames with a 5 ms pause after each, roughly two seconds plus drawing
     * time, stopping early once the condition holds. The final assert fails the test if it still
     * does not hold.
     */
    private void frameUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Core.onDrawFrame(640, 480, gl, null, activity);
            // Runs what the frame posted to the main thread, so results handed back by the engine
            // become visible to the condition.
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void copyToWorld(String model) {
        // Opens the Models folder so its files are listed in the content panel. The looper is
        // idled so the list updates before the row is looked up.
        row(R.id.leftPanel, "Models").findViewById(R.id.name).performClick();
        ShadowLooper.idleMainLooper();
        View row = row(R.id.contentPanel, model);
        assertNotNull(model, row);
        (row.findViewById(R.id.toucharea) != null ? row.findViewById(R.id.toucharea) : row).performLongClick();
        // The long click shows the file's popup menu, and Robolectric keeps the last one shown.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        String title = activity.getString(R.string.activity_editor_pfilelongclick_copyworld);
        for (int i = 0; i < menu.size(); i++) {
            // Fires the menu's listener directly for the item titled with the copy-to-world
            // string. If no title matches, nothing is chosen and the test's next frameUntil fails.
            if (title.contentEquals(menu.getItem(i).getTitle())) shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
        }
    }

    /**
     * Starts with a Collada document of this body as the project's model, copies it to the world
     * and confirms the import options; returns the models folder.
     */
    private File importDae(String project, String model, String body) throws Exception {
        // Wraps the body in a COLLADA 1.4.1 root, so each test supplies only its libraries.
        File models = start(project, model, ("<?xml version=\"1.0\"?><COLLADA xmlns=\"http://www.collada.org/2005/11/COLLADASchema\" version=\"1.4.1\">"
                + body + "</COLLADA>").getBytes(StandardCharsets.UTF_8));
        copyToWorld(model);
        // Confirms the import options dialog that copying a not-yet-imported Collada model opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.done).performClick();
        return models;
    }

    private View row(int recycler, String name) {
        return EditorSession.row(activity.findViewById(recycler), name);
    }

    /**
     * Searches depth-first, checking a node's own name before its children. Gives the
     * ModelRenderer of the first match, or null when no object has the name.
     */
    private static ModelRenderer renderer(List<GameObject> objects, String name) {
        for (GameObject o : objects) {
            if (o.transform.name.toString().equals(name)) return (ModelRenderer) o.findComponent(Component.Type.ModelRenderer);
            ModelRenderer child = renderer(o.getChildren(), name);
            if (child != null) return child;
        }
        return null;
    }

    /**
     * True only once the named object exists and its renderer has a model; frameUntil waits for
     * this before the counts are read.
     */
    private static boolean drawn(String name) {
        ModelRenderer r = renderer(WorldController.loadedWorld.getObjects(), name);
        return r != null && r.hasModel();
    }

    @Test
    public void aColladaQuadIsImportedWithItsOptionsAndDrawnInTheWorld() throws Exception {
        // Four corner positions (12 floats, stride 3) and the index list 0 1 2 0 2 3 form
        // triangles (0,1,2) and (0,2,3), which share the edge 0-2. Hence the expected 4 vertices
        // and 2 triangles.
        String dae = "<library_geometries><geometry id=\"g\" name=\"Quad\"><mesh>"
                + "<source id=\"p\"><float_array id=\"pa\" count=\"12\">0 0 0 1 0 0 1 1 0 0 1 0</float_array>"
                + "<technique_common><accessor source=\"#pa\" count=\"4\" stride=\"3\"/></technique_common></source>"
                + "<vertices id=\"v\"><input semantic=\"POSITION\" source=\"#p\"/></vertices>"
                + "<triangles count=\"2\"><input semantic=\"VERTEX\" source=\"#v\" offset=\"0\"/><p>0 1 2 0 2 3</p></triangles>"
                + "</mesh></geometry></library_geometries>";
        File models = importDae("DaeImport", "quad.dae", dae);

        frameUntil(() -> drawn("Quad"));
        ModelRenderer quad = renderer(WorldController.loadedWorld.getObjects(), "Quad");
        assertEquals(4, quad.getVertex().getVerticesCount());
        assertEquals(2, quad.getVertex().getTrianglesCount());
        // The import writes its files under quad.meta beside the model, named after the geometry
        // Quad.
        assertTrue(new File(models, "quad.meta/Quad.vertex").isFile());
        assertTrue(new File(models, "quad.meta/Quad.go").isFile());

        // Once imported, "Copy to world" adds the saved prefab again without asking to import.
        Dialog options = ShadowDialog.getLatestDialog();
        copyToWorld("quad.dae");
        // count looks only at top-level objects, so two means the prefab was added beside the
        // first copy.
        frameUntil(() -> count(WorldController.loadedWorld.getObjects(), "Quad") == 2);
        // The latest dialog is still the options dialog from the first import, so the second copy
        // opened none.
        assertSame(options, ShadowDialog.getLatestDialog());
    }

    /**
     * Counts top-level objects with exactly this name; unlike renderer, it does not look into
     * children.
     */
    private static int count(List<GameObject> objects, String name) {
        int n = 0;
        for (GameObject o : objects) n += o.transform.name.toString().equals(name) ? 1 : 0;
        return n;
    }

    @Test
    public void aSkinnedColladaTriangleGetsItsSkinnedRendererAndBoneObjects() throws Exception {
        String identity = "1 0 0 0 0 1 0 0 0 0 1 0 0 0 0 1";
        // Two joints, Root and Tip, with identity bind and inverse-bind matrices and a single
        // weight of 1. The vertex_weights (joint, weight) pairs 0 0, 0 0, 1 0 bind vertices 0 and
        // 1 to Root and vertex 2 to Tip. Tip's node matrix carries a translation of 1 on y in its
        // last column.
        String dae = "<library_geometries><geometry id=\"g\" name=\"Arm\"><mesh>"
                + "<source id=\"p\"><float_array id=\"pa\" count=\"9\">0 0 0 1 0 0 0 2 0</float_array>"
                + "<technique_common><accessor source=\"#pa\" count=\"3\" stride=\"3\"/></technique_common></source>"
                + "<vertices id=\"v\"><input semantic=\"POSITION\" source=\"#p\"/></vertices>"
                + "<triangles count=\"1\"><input semantic=\"VERTEX\" source=\"#v\" offset=\"0\"/><p>0 1 2</p></triangles>"
                + "</mesh></geometry></library_geometries>"
                + "<library_controllers><controller id=\"c\"><skin source=\"#g\"><bind_shape_matrix>" + identity + "</bind_shape_matrix>"
                + "<source id=\"j\"><Name_array id=\"ja\" count=\"2\">Root Tip</Name_array></source>"
                + "<source id=\"m\"><float_array id=\"ma\" count=\"32\">" + identity + " " + identity + "</float_array></source>"
                + "<source id=\"w\"><float_array id=\"wa\" count=\"1\">1</float_array>"
                + "<technique_common><accessor source=\"#wa\" count=\"1\" stride=\"1\"/></technique_common></source>"
                + "<joints><input semantic=\"JOINT\" source=\"#j\"/><input semantic=\"INV_BIND_MATRIX\" source=\"#m\"/></joints>"
                + "<vertex_weights count=\"3\"><input semantic=\"JOINT\" source=\"#j\" offset=\"0\"/><input semantic=\"WEIGHT\" source=\"#w\" offset=\"1\"/>"
                + "<vcount>1 1 1</vcount><v>0 0 0 0 1 0</v></vertex_weights></skin></controller></library_controllers>"
                + "<library_visual_scenes><visual_scene id=\"s\">"
                + "<node id=\"Root\" sid=\"Root\" name=\"Root\" type=\"JOINT\"><matrix>" + identity + "</matrix>"
                + "<node id=\"Tip\" sid=\"Tip\" name=\"Tip\" type=\"JOINT\"><matrix>1 0 0 0 0 1 0 1 0 0 1 0 0 0 0 1</matrix></node></node>"
                + "<node id=\"ArmNode\" name=\"Arm\"><instance_controller url=\"#c\"><skeleton>#Root</skeleton></instance_controller></node>"
                + "</visual_scene></library_visual_scenes><scene><instance_visual_scene url=\"#s\"/></scene>";
        File models = importDae("DaeSkin", "arm.dae", dae);

        // Arm is the node that instances the controller; one top-level Arm means the skinned
        // object was added once.
        frameUntil(() -> count(WorldController.loadedWorld.getObjects(), "Arm") == 1);
        GameObject arm = null;
        for (GameObject o : WorldController.loadedWorld.getObjects()) if (o.transform.name.toString().equals("Arm")) arm = o;
        assertNotNull(arm.findComponent(Component.Type.SkinnedModelRenderer));
        // The bone objects hang under the mesh object with Root first, and the asserts expect
        // lower-case names.
        GameObject root = arm.getChildren().get(0);
        assertEquals("root", root.transform.name.toString());
        assertNotNull(root.findComponent(Component.Type.SkinJoint));
        assertEquals("tip", root.getChildren().get(0).transform.name.toString());
        // Tip's local y comes from the translation in its node matrix.
        assertEquals(1f, root.getChildren().get(0).transform.getPosition().y, 0.001f);
        assertTrue(new File(models, "arm.meta/Arm.vertex").isFile());
    }

    @Test
    public void anFbxQuadIsImportedThroughJmeAndDrawnInTheWorld() throws Exception {
        // A binary FBX 7.4: one mesh of two triangles and the model node that holds it.
        final ByteBuffer b = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        // Binary header followed by the version number 7400 for FBX 7.4, little-endian like every
        // field node writes.
        b.put("Kaydara FBX Binary  \0\u001a\0".getBytes(StandardCharsets.ISO_8859_1)).putInt(7400);
        node(b, "Objects", new Object[0], () -> {
            // Ids 10 and 20 are the ids that the Connections records refer to.
            node(b, "Geometry", new Object[]{10L, "Quad\0\1Geometry", "Mesh"}, () -> {
                node(b, "Vertices", new Object[]{new double[]{0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0}}, null);
                // A negative index ends a polygon and stands for -(index+1). So -3 is 2 and -4 is
                // 3, giving triangles (0,1,2) and (0,2,3).
                node(b, "PolygonVertexIndex", new Object[]{new int[]{0, 1, -3, 0, 2, -4}}, null);
                // An empty child block, unlike null, still writes the 13-byte null record that
                // closes a child list.
                node(b, "Layer", new Object[]{0}, () -> { });
            });
            node(b, "Model", new Object[]{20L, "Quad\0\1Model", "Mesh"}, () -> { });
        });
        node(b, "Connections", new Object[0], () -> {
            // Object-to-object links, written child first and then parent: model 20 under id 0,
            // and geometry 10 under model 20.
            node(b, "C", new Object[]{"OO", 20L, 0L}, null);
            node(b, "C", new Object[]{"OO", 10L, 20L}, null);
        });
        // A zero end offset after the last top-level record ends the record list.
        b.putInt(0);
        // Keeps only the bytes written. The 1024-byte buffer throws if the records ever outgrow
        // it.
        File models = start("FbxImport", "quad.fbx", Arrays.copyOf(b.array(), b.position()));

        // Unlike the Collada tests, no options dialog is confirmed here; the copy alone must
        // import the FBX.
        copyToWorld("quad.fbx");

        // The drawn object is looked up as Quad-mesh, while the prefab checked below is named
        // quad.go, after the model file.
        frameUntil(() -> drawn("Quad-mesh"));
        ModelRenderer quad = renderer(WorldController.loadedWorld.getObjects(), "Quad-mesh");
        assertEquals(4, quad.getVertex().getVerticesCount());
        assertEquals(2, quad.getVertex().getTrianglesCount());
        assertTrue(new File(models, "quad.meta/quad.go").isFile());
    }

    @Test
    public void anAsciiFbxIsRefusedWithJmesReasonAndNothingIsImported() throws Exception {
        // A text file beginning with an ASCII FBX header instead of the binary one.
        File models = start("FbxAscii", "quad.fbx", "; FBX 7.4.0 project file\nFBXHeaderExtension:  {\n}\n".getBytes(StandardCharsets.UTF_8));

        copyToWorld("quad.fbx");

        // Waits for the loader's refusal to reach the snack messages, matched by exact title.
        frameUntil(() -> snack("Either ASCII FBX or corrupt file. Only binary FBX files are supported") != null);
        assertEquals(SnackMessage.Time.LONG, snack("Either ASCII FBX or corrupt file. Only binary FBX files are supported").time);
        // The refused file leaves no meta folder behind.
        assertFalse(new File(models, "quad.meta").exists());
    }

    private static SnackMessage snack(String title) {
        // Returns the first queued message whose title equals this one exactly, or null.
        for (SnackMessage m : SnackCore.messages) if (title.equals(m.tittle)) return m;
        return null;
    }

    /**
     * One record of the binary format: its end offset, properties (int, long, string, int[] and
     * double[] here) and nested records closed by 13 zero bytes.
     */
    private static void node(ByteBuffer b, String name, Object[] props, Runnable children) {
        // Remembered so the end offset and property list length, unknown until their data is
        // written, can be patched in place afterwards.
        int start = b.position();
        // Header: zero placeholders for the end offset, then the property count, a zero
        // placeholder for the property list length, a one-byte name length and the name.
        b.putInt(0).putInt(props.length).putInt(0).put((byte) name.length()).put(name.getBytes(StandardCharsets.ISO_8859_1));
        // Start of the properties, used to measure their byte length.
        int at = b.position();
        for (Object o : props) {
            if (o instanceof Integer) b.put((byte) 'I').putInt((Integer) o);
            else if (o instanceof Long) b.put((byte) 'L').putLong((Long) o);
            else if (o instanceof String) b.put((byte) 'S').putInt(((String) o).length()).put(((String) o).getBytes(StandardCharsets.ISO_8859_1));
            else if (o instanceof int[]) {
                // Array property: element count, encoding 0 for uncompressed, then the byte length
                // at 4 per int.
                b.put((byte) 'i').putInt(((int[]) o).length).putInt(0).putInt(4 * ((int[]) o).length);
                for (int v : (int[]) o) b.putInt(v);
            } else {
                // Any other property is taken as a double[], at 8 bytes per element. For Vertices,
                // 1+4+4+4 bytes plus 12*8=96 give a property list of 109 bytes.
                b.put((byte) 'd').putInt(((double[]) o).length).putInt(0).putInt(8 * ((double[]) o).length);
                for (double v : (double[]) o) b.putDouble(v);
            }
        }
        // Patches the property list length at offset 8 of the header.
        b.putInt(start + 8, b.position() - at);
        if (children != null) {
            children.run();
            // Closes the children with the 13-byte null record; a record without children writes
            // none.
            b.put(new byte[13]);
        }
        // The end offset is absolute within the buffer, which starts at the file header, so it
        // points just past this record. For Vertices: a 21-byte header plus 109 gives start+130.
        b.putInt(start, b.position());
    }
}
