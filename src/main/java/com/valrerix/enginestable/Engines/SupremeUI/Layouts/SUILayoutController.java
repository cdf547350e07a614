/*
 * Rebuilds the UI layout tree of the loaded world each time calculateLayouts runs, using two
 * depth-first passes over the game object hierarchy. The pre-layout pass gives each chosen SUIRect
 * an injection its parent layout accepts and a total layer. The insert pass adds each element's
 * layout to its parent and records capturing SUIControllers in roots. Each root is then sized to
 * the game view's share of the screen, executed, and walked to copy measured child bounds back
 * into each SUIRect before its child views are removed. roots is shared state, filled by
 * insertLayouts and emptied at the end of executeLayouts.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Layouts;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.PercentageRect;
import com.valrerix.enginestable.Activities.Editor.Panels.GameView.GameView;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Screen;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIController;
import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIRect;
import com.valrerix.enginestable.Engines.SupremeUI.Implementations.ElementLayout;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.valrerix.enginestable.Engines.Utils.ListUtils.ChunkedArrayList;

import java.util.List;

public class SUILayoutController {

    /**
     * Shared scratch Rect: each measureChild call overwrites it, so its values must be read before
     * the next call.
     */
    private final Rect finalRect = new Rect();//Não usar muiiito esta variavel... bom, ela é pouco usada mesmo..

    /**
     * Controllers whose layouts captured a subtree during the current insert pass; cleared once
     * they are laid out.
     */
    private final List<SUIController> roots = new ChunkedArrayList<>(10);

    /**
     * Pre-layout must come first, because it replaces rejected injections before insertLayouts
     * passes each rect's injection to addElement.
     */
    public void calculateLayouts() {
        final Context context = Main.getContext();
        final List<GameObject> objects = WorldController.loadedWorld.getObjects();

        executePreLayout(objects, context);
        executeLayouts(objects, context);
    }

    private void executePreLayout(List<GameObject> objects, Context context) {
        for (int i = 0; i < objects.size(); i++) {
            // Top-level objects start with no parent layout, layer offset 0 and no root.
            preUpdateObject(objects.get(i), null, 0, context, null);
        }
    }

    /**
     * Walks one object and its descendants, where p is the layout children will nest under and l
     * the layer offset. Example: an object at offset 2 whose SUIRect has layer 3 gets total layer
     * 5, and its children get offsets 3, 4, 5 and so on (l + 1 + index).
     */
    private void preUpdateObject(GameObject object, SUILayout physicalLayout, int layer, Context context, SUILayout root) {
        SUILayout p = physicalLayout;
        int l = layer;

        for (int i = 0; i < object.componentCount(); i++) {
            Component component = object.componentAt(i);


            if (component instanceof SUIController) {
                SUIController controller = (SUIController) component;

                // A capturing controller starts a new tree: the offset resets to 0 and its layout
                // becomes the parent; only the first capturing controller on the object counts.
                if (controller.allowLayoutCapture()) {
                    l = 0;
                    p = controller.getLayout(context);
                    root = controller.getLayout(context);
                    break;
                }
            }

        }

        SUILayout localLayout = null;


        //Percorre todos os elementos de layout
        for (int i = 0; i < object.componentCount(); i++) {
            Component component = object.componentAt(i);

            //Layout próprio do objeto, inserido por um component
            if (component instanceof ElementLayout) {
                ElementLayout elementLayout = (ElementLayout) component;

                //Pode fazer preupdate?
                if (elementLayout.allowPreUpdate()) {

                    elementLayout.setPreUpdateRunned();

                    localLayout = elementLayout.getLayout();
                    break;
                }

            }

        }

        // Starts as the element layout so that, if no rect qualifies, children still nest under
        // it.
        SUILayout finalStopRef = localLayout;

        //Percorre todos os elementos de layout
        for (int i = 0; i < object.componentCount(); i++) {
            Component component = object.componentAt(i);

            //Não é um ELEMENT, ele é uma representação do objeto em si
            if (component instanceof SUIRect) {
                SUIRect rect = (SUIRect) component;

                //Pode executar preupdate?
                if (rect.allowPreUpdate()) {
                    rect.setPreUpdateRunned();

                    SUILayout layout = rect.getCoordinatorWorker(context); //Esse coordinatorWorker não deveria te separado, de acordo com o tipo de injeção?

                    SUILayoutInjection injection = rect.getLayoutInjection();

                    // When the parent layout's compareInjection rejects the rect's injection, a
                    // fresh injection from the parent replaces it; rects with no parent keep their
                    // own.
                    if (p != null) {
                        if (!p.compareInjection(injection)) {
                            rect.inject(p.newInjection());
                        }
                    }


                    // An ElementLayout on the same object takes priority over the rect's
                    // coordinator worker as the parent for children.
                    finalStopRef = localLayout != null ? localLayout : layout;

                    rect.setTotalLayer(rect.getLayer() + l);
                    break;
                }

            }

        }

        int l2 = l + 1;
        //Abaixo é a funcionalidade de auto-child.

        if (finalStopRef != null) {
            p = finalStopRef;
        }


        for (int i = 0; i < object.childrenCount(); i++) {
            preUpdateObject(object.childAt(i), p, l2 + i, context, root);
        }
    }

    /**
     * The game view's fraction of the screen sets the root size. Example: a 1080x1920 screen with
     * gameRect width 0.5 and height 1.0 gives roots of 540x1920, with the cast truncating any
     * fraction.
     */
    private void executeLayouts(List<GameObject> objects, Context context) {

        PercentageRect gameRect = GameView.staticCalls.getRect();
        int screenW = (int) (Screen.getWidth() * gameRect.getW());
        int screenH = (int) (Screen.getHeight() * gameRect.getH());

        final SUILayout.InsertType iType = SUILayout.InsertType.UseInjectionParameters;


            for (int i = 0; i < objects.size(); i++) {
                // alterValue is true here, so the elements chosen in this pass are marked as
                // updated.
                insertLayouts(objects.get(i), null, iType, true, context, null);

            }


            for (int i = 0; i < roots.size(); ++i) {
                SUIController controller = roots.get(i);


                SUILayout root = controller.getLayout(context);
                // The layout params keep the size for later layout passes, while setRight and
                // setBottom set the view frame directly before execute runs.
                ViewGroup.LayoutParams params = root.getView().getLayoutParams();
                params.width = screenW;
                params.height = screenH;
                root.getView().setLayoutParams(params);
                root.getView().setRight(screenW);
                root.getView().setBottom(screenH);
                root.execute(0, 0, screenW, screenH);
                // The root passes itself as tree root, so every child in its tree is measured by
                // the root view.
                getResultantLayout(root, root);


            }

            // Clearing stops controllers being laid out again on the next run; insertLayouts adds
            // them back when they capture.
            roots.clear();


    }


    /**
     * Mirrors preUpdateObject but adds each rect's layout to the current parent. lookedLayout, the
     * element layout if present or else the coordinator worker, becomes the parent for children.
     */
    private void insertLayouts(GameObject object, SUILayout physicalLayout, SUILayout.InsertType insertType, boolean alterValue, Context context, SUILayout root) {

        SUILayout p = physicalLayout;

        for (int i = 0; i < object.componentCount(); i++) {
            Component component = object.componentAt(i);


            if (component instanceof SUIController) {
                SUIController controller = (SUIController) component;

                // Queues the first capturing controller so executeLayouts can size and execute its
                // tree afterwards.
                if (controller.allowLayoutCapture()) {
                    controller.setLayoutCaptured();
                    p = controller.getLayout(context);
                    root = controller.getLayout(context);
                    roots.add((SUIController) component);
                    break;
                }
            }

        }

        SUILayout lookedLayout = null;
        ElementLayout elementLayout= null;

        //Percorre todos os elementos de layout
        for (int i = 0; i < object.componentCount(); i++) {
            Component component = object.componentAt(i);

            //Layout próprio do objeto, inserido por um component
            if (component instanceof ElementLayout) {
                ElementLayout candidate = (ElementLayout) component;

                // The first ElementLayout allowing update is chosen, and it is only marked run
                // when alterValue is true.
                if (candidate.allowUpdate()) {
                    if (alterValue) {
                        candidate.setUpdateRunned();
                    }
                    elementLayout = candidate;
                    break;
                }
            }

        }

        for (int i = 0; i < object.componentCount(); i++) {
            Component component = object.componentAt(i);

            if (component instanceof SUIRect) {
                SUIRect rect = (SUIRect) component;

                if (rect.allowUpdate()) {
                    if (alterValue) {
                        rect.setUpdateRunned();
                    }

                    SUILayout layout = rect.getCoordinatorWorker(context); //Esse coordinatorWorker não deveria te separado, de acordo com o tipo de injeção?
                    lookedLayout = elementLayout != null ? elementLayout.getLayout() : layout;


                    // Without a parent layout nothing is inserted, though lookedLayout still
                    // becomes the parent of the children.
                    if (p != null)
                        p.addElement(lookedLayout, rect.getLayoutInjection(), insertType);

                    break;

                }
            }
        }


        // Unlike the pre-layout pass, an ElementLayout without a qualifying SUIRect does not
        // become the parent here; children go to this object's parent instead.
        if (lookedLayout != null) {
            p = lookedLayout;
        }

        for (int i = 0; i < object.childrenCount(); i++) {
            insertLayouts(object.childAt(i), p, insertType, alterValue, context, root);
        }


    }

    /**
     * Recursively copies each child's measured bounds into its SUIRect, with the tree root's
     * measureChild doing the measuring rather than the direct parent. Children whose view is not a
     * LayoutRect, or that lack a rect or a layout, are skipped along with their subtrees.
     * Afterwards every child view of this layout is removed, so insertLayouts must rebuild the
     * tree before the next pass.
     */
    private void getResultantLayout(SUILayout rootLayout, SUILayout rootOfTree) {
        ViewGroup view = (ViewGroup) rootLayout.getView();

        LayoutRect paranetLayoutRect = null;


        if (view instanceof LayoutRect)
            paranetLayoutRect = (LayoutRect) view;

        for (int i = 0; i < view.getChildCount(); ++i) {
            ViewGroup child = (ViewGroup) view.getChildAt(i);

            if (child instanceof LayoutRect) {
                LayoutRect childLayoutRect = (LayoutRect) child;
                SUIRect rect = childLayoutRect.getRect();
                SUILayout layout = childLayoutRect.getLayout();

                if (rect != null && layout != null) {

                    // Bounds are written only when the parent view is itself a LayoutRect.
                    // Example: finalRect left 10, top 20, right 110, bottom 70 gives layoutX 10,
                    // layoutY 20, layoutW 100 and layoutH 50.
                    if (paranetLayoutRect != null) {

                        LayoutRect rootRect = (LayoutRect) rootOfTree.getView();
                        rootRect.measureChild(child, finalRect);

                        int bot = finalRect.bottom;
                        int top = finalRect.top;

                        int h = bot - top;

                        rect.layoutX = finalRect.left;
                        rect.layoutY = finalRect.top;
                        rect.layoutW = finalRect.right - finalRect.left;
                        rect.layoutH = h;
                    }

                    // Recursion runs before this view's children are removed below, so descendants
                    // are cleared first.
                    getResultantLayout(layout, rootOfTree);

                }
            }


        }

        // Since this runs after the recursion, views are detached bottom-up and each run starts
        // from an empty view tree.
        view.removeAllViews();

    }

}
