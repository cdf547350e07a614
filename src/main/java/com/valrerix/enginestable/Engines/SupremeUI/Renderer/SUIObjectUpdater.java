/*
 * Rebuilds the SUI render hierarchy from the loaded world's game objects on each pass. A recursive
 * depth-first walk carries the current parent hierarchy and the nearest capturing SUIController
 * down the object tree. Under a controller, each mask component with its render flag set becomes a
 * nested child hierarchy, and that flag is then cleared. Maskable elements of renderable
 * components go into the innermost mask hierarchy, and all other elements go straight into root.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Renderer;

import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.SupremeUI.Components.SUICircularMask;
import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIController;
import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIMask;
import com.valrerix.enginestable.Engines.SupremeUI.Element.SUIElement;
import com.valrerix.enginestable.Engines.SupremeUI.Hierarchy.SUIMaskHierarchy;
import com.valrerix.enginestable.Engines.SupremeUI.Hierarchy.SUIRenderHierarchy;
import com.valrerix.enginestable.Engines.SupremeUI.Implementations.RenderableSUI;

import java.util.List;

public class SUIObjectUpdater {

    public static void updateWorld(final SUIRenderHierarchy root) {

        // The root is cleared before the world check, so a missing world still leaves an empty
        // tree rather than stale elements.
        root.reset();
        root.setParent(null);

        if (Core.worldController == null || WorldController.loadedWorld == null) {
            return;
        }

        final List<GameObject> gameObjects = WorldController.loadedWorld.getObjects();

        for (int i = 0; i < gameObjects.size(); i++) {
            updateObject(gameObjects.get(i), root, root, null);
        }

    }

    /**
     * rootUIController is null until an ancestor or this object supplies a capturing controller.
     * Once set, it is passed unchanged to all descendants.
     */
    public static void updateObject(final GameObject gameObject, SUIRenderHierarchy parentHierarchy, SUIRenderHierarchy root, SUIController rootUIController) {

        // A capturable UI controller on this object becomes the base to render from
        for (int i = 0; i < gameObject.componentCount(); i++) {
            final Component component = gameObject.componentAt(i);
            if (component instanceof SUIController) {
                final SUIController controller = (SUIController) component;
                if (controller.allowRenderCapture()) {
                    rootUIController = controller;
                    rootUIController.setRenderCaptured();
                    // Only the first capturing controller on the object is used.
                    break;
                }
            }
        }

        boolean shouldRender = false;
        SUIRenderHierarchy nextHierarchy = null;

        // Without a controller, no masks or elements are collected for this object, but its
        // children are still walked.
        if (rootUIController != null) {

            for (int i = 0; i < gameObject.componentCount(); i++) {
                final Component component = gameObject.componentAt(i);
                final SUIMaskHierarchy hierarchy;

                if (component instanceof SUIMask) {

                    final SUIMask suiMask = (SUIMask) component;
                    if (!suiMask.render) {
                        continue;
                    }

                    hierarchy = suiMask.getHierarchy();
                    hierarchy.reset();
                    // The first mask attaches to the parent and each later one nests inside the
                    // previous one. For example, SUIMask then SUICircularMask yields parent > mask
                    // > circular mask.
                    if (nextHierarchy == null) {
                        hierarchy.setParent(parentHierarchy);
                        parentHierarchy.childHierarchies.add(hierarchy);
                    } else {
                        hierarchy.setParent(nextHierarchy);
                        nextHierarchy.childHierarchies.add(hierarchy);
                    }

                    // The flag is consumed here, so the mask is skipped on later passes until
                    // something sets render to true again.
                    suiMask.render = false;

                } else if (component instanceof SUICircularMask) {

                    final SUICircularMask suiMask = (SUICircularMask) component;
                    if (!suiMask.render) {
                        continue;
                    }

                    hierarchy = suiMask.getHierarchy();
                    hierarchy.reset();
                    if (nextHierarchy == null) {
                        hierarchy.setParent(parentHierarchy);
                        parentHierarchy.childHierarchies.add(hierarchy);
                    } else {
                        hierarchy.setParent(nextHierarchy);
                        nextHierarchy.childHierarchies.add(hierarchy);
                    }

                    suiMask.render = false;

                } else {

                    // Renderables are only noted in this loop. The continue keeps nextHierarchy
                    // pointing at the last mask.
                    if (component instanceof RenderableSUI) {
                        shouldRender = true;
                    }

                    continue;
                }

                nextHierarchy = hierarchy;

            }

        }

        // With no mask on this object, elements and children stay in the parent hierarchy.
        if (nextHierarchy == null) {
            nextHierarchy = parentHierarchy;
        }

        if (shouldRender) {
            for (int i = 0; i < gameObject.componentCount(); i++) {

                final Component component = gameObject.componentAt(i);

                if (component instanceof RenderableSUI) {
                    RenderableSUI renderable = (RenderableSUI) component;
                    if (renderable.allowCapture()) {
                        for (int e = 0; e < renderable.elementCount(); e++) {

                            final SUIElement suiElement = renderable.getElement(e);

                            // Non-maskable elements bypass every mask by going straight to the
                            // root.
                            if (suiElement.maskable) {
                                nextHierarchy.elements.add(suiElement);
                            } else {
                                root.elements.add(suiElement);
                            }

                        }
                    }
                    // setCaptured is called on every renderable, including those whose
                    // allowCapture returned false.
                    renderable.setCaptured();
                }
            }
        }

        // nextHierarchy is non-null at this point, so children always attach under this object's
        // innermost mask or the unchanged parent.
        if (nextHierarchy != null) {
            parentHierarchy = nextHierarchy;
        }

        for (int i = 0; i < gameObject.childrenCount(); i++) {
            updateObject(gameObject.childAt(i), parentHierarchy, root, rootUIController);
        }

    }

}
