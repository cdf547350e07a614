/*
 * Turns the loaded world into a tree of choosable objects and, on Bake, runs the lighting bake off
 * the UI thread. onAttach builds ObjectDisplay trees from the world's top-level objects,
 * TreeListView draws them, and getSelected walks their selected flags. startBake lets one bake run
 * at a time and hands the chosen displays to bake. For each mesh, bake gathers lights, traces it,
 * writes the PNG and queues the material change onto the engine thread. Every message goes through
 * setStatus, which posts to the UI thread so the worker and tracer callbacks can report.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.BakeGeneratorPanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.Popups.PopupUtils;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.AbsTreeInterface;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeElement;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeListView;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Texture.ScratchTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.FastTextureAdapter;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Engine.World.World;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;

import org.ValreRix.Atlas.CPURaytracer;
import org.ValreRix.Atlas.VertexEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * "Bake lighting" from the editor top bar: a floating panel listing the loaded world's objects,
 * each with a toggle. Bake traces the world's point and spot lights onto every chosen object with
 * a ModelRenderer (CPURaytracer, on a background thread, the object's mesh moved into world
 * space), saves each light map as Files/Lightmaps/NAME_lightmap.png in the project (a number
 * follows NAME when chosen objects share a name) and sets it as
 * the "lightMap" texture of the object's material, which takes the Atlas shader. The status
 * line shows each step and its progress.
 */
public class BakeGeneratorPanel extends EditorPanel {

    /**
     * Light map side in pixels; each baked object gets a 256 by 256 ScratchTexture.
     */
    public static final int RESOLUTION = 256;
    /**
     * Relative to the project folder; this relative path is also what the material stores.
     */
    public static final String LIGHTMAPS_FOLDER = "Files/Lightmaps";
    public static final String ATLAS_SHADER = "MagicAtlas/Simple";

    private final List<ObjectDisplay> roots = new ArrayList<>();
    /**
     * Set while a bake thread runs, so further Bake presses return without starting another.
     */
    private final AtomicBoolean baking = new AtomicBoolean(false);
    private TextView status;

    public BakeGeneratorPanel() {
        super(null, "Bake lighting");
    }

    public static void show(Context context) {
        // Without a world there is nothing to list or bake, so no panel opens.
        if (WorldController.loadedWorld == null) {
            Toast.makeText(context, "Ops, no world loaded!", Toast.LENGTH_SHORT).show();
            return;
        }
        PopupUtils.inflateFloatingPanel(new BakeGeneratorPanel(), 0.2f, 0.1f, 0.6f, 0.8f);
    }

    @Override
    public View onAttach() {
        // Rebuilt on every attach, so choices from an earlier attach are dropped and the list
        // follows the current world.
        roots.clear();
        World world = WorldController.loadedWorld;
        if (world != null) {
            List<GameObject> objects = world.getObjects();
            for (int i = 0; i < objects.size(); i++) {
                // Each ObjectDisplay builds its whole subtree in its constructor, so only
                // top-level objects are walked here.
                if (objects.get(i) != null) roots.add(new ObjectDisplay(objects.get(i)));
            }
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        RecyclerView recyclerView = new RecyclerView(context);
        // Height 0 with weight 1 gives the list whatever space the status line and button leave.
        layout.addView(recyclerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        status = new TextView(context);
        status.setTextColor(Color.WHITE);
        status.setText("Choose the objects to bake.");
        layout.addView(status, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button bake = new Button(context);
        bake.setText("Bake");
        bake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBake();
            }
        });
        layout.addView(bake, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        new TreeListView(activity, recyclerView, new AbsTreeInterface() {
            @Override
            public List<TreeElement> listRoot() {
                // Fresh TreeElements are made on every call, but they wrap the same ObjectDisplay
                // instances, so the selected flags persist.
                return elements(roots);
            }

            @Override
            public List<TreeElement> listChildren(TreeElement element) {
                if (element instanceof ObjectElement) {
                    ObjectDisplay display = ((ObjectElement) element).getGameObject();
                    if (display != null) return elements(display.children);
                }
                return new ArrayList<>();
            }
        });
        return layout;
    }

    private static List<TreeElement> elements(List<ObjectDisplay> displays) {
        List<TreeElement> list = new ArrayList<>();
        for (int i = 0; i < displays.size(); i++) {
            ObjectElement element = new ObjectElement(displays.get(i));
            // Only displays with children are marked as having children.
            element.setHaveChildren(!displays.get(i).children.isEmpty());
            list.add(element);
        }
        return list;
    }

    private List<ObjectDisplay> getSelected() {
        List<ObjectDisplay> selected = new ArrayList<>();
        // Depth-first with each parent before its children, so bake order follows the tree.
        for (int i = 0; i < roots.size(); i++) roots.get(i).collectSelected(selected);
        return selected;
    }

    private void startBake() {
        final List<ObjectDisplay> chosen = getSelected();
        // Checked before the flag is claimed, so an empty choice never marks a bake as running.
        if (chosen.isEmpty()) {
            setStatus("Choose at least one object.");
            return;
        }
        // compareAndSet checks and claims the flag in one step; a press during a bake does
        // nothing.
        if (!baking.compareAndSet(false, true)) return;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int baked = bake(chosen);
                    setStatus("Baked " + baked + " light map(s).");
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    setStatus("Bake failed: " + e.getMessage());
                } finally {
                    baking.set(false);
                }
            }
        });
        thread.setName("Lightmap bake");
        // Minimum priority puts the long trace behind the editor's other threads.
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Bakes every chosen object that has a mesh and returns how many light maps were written.
     */
    public int bake(List<ObjectDisplay> chosen) throws IOException {
        // Lights are gathered from the whole world tree on every bake, not only from chosen
        // objects, so every chosen mesh sees the same set.
        final List<Light> lights = new ArrayList<>();
        World world = WorldController.loadedWorld;
        if (world != null) {
            List<GameObject> objects = world.getObjects();
            for (int i = 0; i < objects.size(); i++) collectLights(objects.get(i), lights);
        }

        int count = 0;
        Set<String> usedNames = new HashSet<>();
        for (int i = 0; i < chosen.size(); i++) {
            final GameObject object = chosen.get(i).gameObject;
            Component component = object.findComponent(Component.Type.ModelRenderer);
            // Objects without a ModelRenderer or without a mesh are skipped and not counted.
            if (!(component instanceof ModelRenderer)) continue;
            ModelRenderer renderer = (ModelRenderer) component;
            Vertex vertex = renderer.getVertex();
            if (vertex == null) continue;

            final String name = object.transform.getNameString();
            // The tracer gets the mesh where it stands in the world; toWorldSpace works on a deep
            // copy, so the renderer's own Vertex keeps its local positions.
            Vertex worldVertex = toWorldSpace(vertex, object.transform.getMatrixPack().getGlobalMatrix());

            ScratchTexture texture = new ScratchTexture(RESOLUTION, RESOLUTION, true);
            FastTextureAdapter lightMap = FastTextureAdapter.tryAlloc(texture, 16);
            // generate is called on this worker thread before the texture is saved below; its
            // listener reports step and percent through setStatus.
            new CPURaytracer(Collections.singletonList(new VertexEntity(worldVertex)), lightMap, lights, new CPURaytracer.Listener() {
                @Override
                public void beginStep(String step) {
                    setStatus(name + ": " + step);
                }

                @Override
                public void updateProgress(int current, int maximum, float percent, String timeRemain) {
                    setStatus(name + ": " + (int) percent + "% " + timeRemain);
                }
            }).generate();

            String fileName = name;
            // Keeps file names unique within one bake. add returns false while a name is taken, so
            // three chosen objects named Box give Box, Box_2 and Box_3.
            for (int n = 2; !usedNames.add(fileName); n++) fileName = name + "_" + n;
            final String relative = LIGHTMAPS_FOLDER + "/" + fileName + "_lightmap.png";
            // The relative path is resolved against the loaded project folder for writing, while
            // the material keeps the relative form.
            save(texture, new File(ProjectController.getLoadedProjectLocation(context) + "/" + relative));
            final Material material = renderer.getMaterial();
            if (material != null) {
                // The Atlas shader is the one with a light map; it keeps the material's colour and
                // albedo. Shaders change on the engine thread.
                Engine.runOnEngine(new JAVARuntime.Runnable() {
                    @Override
                    public void run() {
                        material.setShaderName(ATLAS_SHADER);
                        material.setTextureFile("lightMap", relative);
                    }
                });
            }
            // Counted even when the renderer has no material, since the file was still written.
            count++;
        }
        return count;
    }

    /**
     * Recurses through children, adding every component that is a Light.
     */
    private static void collectLights(GameObject object, List<Light> out) {
        if (object == null) return;
        for (int i = 0; i < object.componentCount(); i++) {
            Component c = object.componentAt(i);
            if (c instanceof Light) out.add((Light) c);
        }
        List<GameObject> children = object.getChildren();
        for (int i = 0; i < children.size(); i++) collectLights(children.get(i), out);
    }

    /**
     * A copy of the mesh with its positions moved by the object's matrix and its normals turned
     * by it, so rays from the lights meet it where it stands in the world.
     */
    static Vertex toWorldSpace(Vertex vertex, float[] matrix) {
        Vertex copy = vertex.deepCopy();
        transform(copy.getVertices(), matrix, 1);
        transform(copy.getNormals(), matrix, 0);
        return copy;
    }

    /**
     * w is 1 for positions, which picks up the matrix translation, and 0 for normals, which
     * ignores it.
     */
    private static void transform(NativeFloatBuffer buffer, float[] matrix, float w) {
        if (buffer == null) return;
        float[] in = new float[4];
        float[] out = new float[4];
        // Reads whole xyz triples only, so a trailing one or two floats stay unchanged. set takes
        // a vertex index, hence i / 3.
        for (int i = 0; i + 2 < buffer.capacity(); i += 3) {
            in[0] = buffer.get(i);
            in[1] = buffer.get(i + 1);
            in[2] = buffer.get(i + 2);
            in[3] = w;
            android.opengl.Matrix.multiplyMV(out, 0, matrix, 0, in, 0);
            // Normals are renormalised because scale changes their length. A matrix scaling by 2
            // turns (0, 1, 0) into (0, 2, 0), which is divided back to (0, 1, 0). A zero-length
            // result is left as it is, so there is no division by 0.
            if (w == 0) {
                float length = (float) Math.sqrt(out[0] * out[0] + out[1] * out[1] + out[2] * out[2]);
                if (length > 0) {
                    out[0] /= length;
                    out[1] /= length;
                    out[2] /= length;
                }
            }
            buffer.set(i / 3, out[0], out[1], out[2]);
        }
    }

    private static void save(ScratchTexture texture, File file) throws IOException {
        File folder = file.getParentFile();
        // If mkdirs fails and the folder still does not exist, the bake stops with an IOException.
        if (folder != null && !folder.exists() && !folder.mkdirs()) {
            throw new IOException("Can't create " + folder);
        }
        Bitmap bitmap = Bitmap.createBitmap(texture.getWidth(), texture.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < texture.getWidth(); x++) {
            for (int y = 0; y < texture.getHeight(); y++) {
                // Copies texel by texel into an ARGB_8888 bitmap, the form Bitmap.compress can
                // write.
                bitmap.setPixel(x, y, Color.argb(texture.getIntAlpha(x, y), texture.getIntRed(x, y), texture.getIntGreen(x, y), texture.getIntBlue(x, y)));
            }
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        // Frees the pixel memory at once instead of waiting for collection, since one bake can
        // write several maps in a row.
        bitmap.recycle();
    }

    private void setStatus(final String text) {
        Main.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // status is null after onDetach, so messages from a bake that outlives the panel
                // are dropped.
                if (status != null) status.setText(text);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        status = null;
    }

    @Override
    public EditorPanel copy() {
        // A copy starts with a new, empty tree and does not share this panel's choices.
        return new BakeGeneratorPanel();
    }
}
