/*
 * Each update checks whether the viewer should react to a tap. It turns the lifted finger's viewer
 * position into a world ray through the viewer's camera and hands that ray to pick. pick walks
 * every root object of the loaded world, and test recurses into children, keeping the closest hit
 * in the nearest and nearestDistance fields. pick resets those fields first, so they only ever
 * hold the latest search. accepts and boundingRadius supply the per-object filter check and sphere
 * size, and the result, null included, goes to the editor's selection event.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.MousePicker;

import JAVARuntime.GUIUtils;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.Filters.EnableFilter;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.EditorCamera;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Laser.RayDirection;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vector.AABB;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Engine.World.World;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Input.Input;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;

import java.util.List;

/**
 * Tap-to-select for a 3D viewer. A single finger that lifts without sliding, inside the viewer
 * and off its tool bars and gizmo handles, casts a ray from the viewer's camera; the nearest
 * visible, selectable world object whose bounding sphere the ray crosses (and that the viewer's
 * pick filter accepts) becomes the selection. A tap on empty space clears the selection.
 */
public class MousePicker extends Component {
    public static final String SERIALIZED_NAME = "MousePicker";

    /**
     * Lets a viewer say which components make an object pickable.
     */
    public interface FilterListener {
        boolean filter(Component component);
    }

    /**
     * Accepts nothing, so taps never change the selection (the terrain brushes use it).
     */
    public static final FilterListener BLOCK_ALL_FILTER = new FilterListener() {
        @Override
        public boolean filter(Component component) {
            return false;
        }
    };

    private final Panel3DView panel3DView;
    /**
     * May be null, in which case the picker runs whenever the viewer is visible and has a camera.
     */
    private final EnableFilter enableFilter;

    /**
     * Scratch vectors reused every frame and for each tested object, so a tap allocates no
     * vectors.
     */
    private final Vector2 touchPos = new Vector2();
    private final RayDirection rayDirection = new RayDirection(new Vector3(), new Vector3());
    private final Vector3 center = new Vector3();
    private final Vector3 toCenter = new Vector3();

    private GameObject nearest;
    private float nearestDistance;

    public MousePicker(Panel3DView panel3DView, EnableFilter enableFilter) {
        super(SERIALIZED_NAME);
        this.panel3DView = panel3DView;
        this.enableFilter = enableFilter;
    }

    @Override
    public void update(GameObject gameObject, boolean isEditor) {
        super.update(gameObject, isEditor);

        final EditorCamera camera = panel3DView.sceneHierarchy.camera;
        if (camera == null || !panel3DView.isVisible()) return;
        if (enableFilter != null && !enableFilter.enable(gameObject, panel3DView)) return;

        final Touch touch = panel3DView.determineTouch(GUIUtils.TouchFilter.Up, true);
        // A touch that slid is a camera drag, and the axis touch belongs to a gizmo handle;
        // neither may change the selection.
        if (touch == null || touch.isSlided() || touch == panel3DView.getAxisTouch()) return;
        // A finger lifting while another is still down is part of a multi-finger gesture, not a
        // tap.
        if (panel3DView.isTouchOnUIElements(touch) || otherFingerPressed(touch)) return;

        final FilterListener filter = panel3DView.getMousePickFilter();
        // Compared by identity: only the shared BLOCK_ALL_FILTER instance stops here and leaves
        // the selection as it was. Any other filter that rejects everything still reaches pick,
        // gets null and clears the selection.
        if (filter == BLOCK_ALL_FILTER) return;

        panel3DView.getTouchPosition(touch, touchPos);
        camera.screenPointToWorldRay(touchPos, rayDirection);

        final GameObject picked = pick(rayDirection, filter);
        Core.eventListeners.selectGameObject(picked);
    }

    private static boolean otherFingerPressed(Touch touch) {
        final List<Touch> touchs = Input.touchs;
        for (int i = 0; i < touchs.size(); i++) {
            Touch t = touchs.get(i);
            if (t != null && t != touch && t.isPressed()) return true;
        }
        return false;
    }

    /**
     * The nearest object of the loaded world hit by the ray, or null.
     */
    public GameObject pick(RayDirection ray, FilterListener filter) {
        // Reset before every search so a hit from an earlier call cannot win; a null world returns
        // before any object is tested.
        nearest = null;
        nearestDistance = Float.MAX_VALUE;
        final World world = WorldController.loadedWorld;
        if (world == null) return null;

        final List<GameObject> objects = world.getObjects();
        for (int i = 0; i < objects.size(); i++) {
            test(objects.get(i), ray, filter);
        }
        return nearest;
    }

    private void test(GameObject object, RayDirection ray, FilterListener filter) {
        // A disabled object ends the walk for its whole subtree, while an invisible, unselectable
        // or rejected one is still descended into.
        if (object == null || !object.isEnabled()) return;

        if (object.isVisible() && object.isSelectable() && accepts(object, filter)) {
            object.transform.getGlobalPosition(center);
            float radius = boundingRadius(object);

            toCenter.set(center.x - ray.origin.x, center.y - ray.origin.y, center.z - ray.origin.z);
            // along is the distance from the ray origin to the centre's projection on the ray;
            // centres behind the origin (along <= 0) are skipped.
            float along = toCenter.dot(ray.dir);
            if (along > 0) {
                // squared is the squared distance from the centre to the ray line for a
                // unit-length dir. Example: origin 0, dir (0,0,1), centre (1,0,10) gives along 10
                // and squared 101 - 100 = 1, so radius 0.5 misses (0.25 < 1 fails) and radius 1
                // hits.
                float squared = toCenter.dot(toCenter) - along * along;
                // Hits are ranked by projected centre depth, not by where the ray enters the
                // sphere; on a tie the object tested first stays.
                if (squared <= radius * radius && along < nearestDistance) {
                    nearestDistance = along;
                    nearest = object;
                }
            }
        }

        final List<GameObject> children = object.getChildren();
        for (int i = 0; i < children.size(); i++) {
            test(children.get(i), ray, filter);
        }
    }

    private static boolean accepts(GameObject object, FilterListener filter) {
        // No filter accepts every object; otherwise one component the filter accepts is enough.
        if (filter == null) return true;
        for (int i = 0; i < object.componentCount(); i++) {
            Component c = object.componentAt(i);
            if (c != null && filter.filter(c)) return true;
        }
        return false;
    }

    /**
     * Half the mesh box's largest side times the object's largest scale; objects without a mesh
     * get a sphere of half their scale.
     */
    private static float boundingRadius(GameObject object) {
        Vector3 scale = object.transform.getGlobalScale();
        // Absolute values keep mirrored, negative scales from shrinking the sphere.
        float maxScale = Math.max(Math.abs(scale.x), Math.max(Math.abs(scale.y), Math.abs(scale.z)));
        float size = 1f;

        Component c = object.findComponent(Component.Type.ModelRenderer);
        if (c instanceof ModelRenderer) {
            Vertex vertex = ((ModelRenderer) c).getVertex();
            if (vertex != null) {
                AABB box = vertex.getBoundingBox();
                // A missing or zero-size box keeps the unit size.
                if (box != null && box.lengthMax() > 0) size = box.lengthMax();
            }
        }
        // Example: longest box side 2 and scale (1, 3, -2) give maxScale 3 and radius 2 * 0.5 * 3
        // = 3. The 0.05 floor keeps zero-scale objects hittable.
        return Math.max(0.05f, size * 0.5f * maxScale);
    }
}
