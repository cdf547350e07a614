/*
 * Drives SupremeUI layout without a running game. The first test fakes a 1000 x 500 screen with a
 * game view covering all of it, sets a child rect's size and margins by field name, and runs the
 * update, layout and matrix passes by hand, in that order. It then checks the pixel rectangle they
 * produce. The second test checks that a linear layout passes the injection's top and bottom
 * padding to its child's view. The third checks that both LayoutOverride types report a nested
 * view's bounds in their own coordinates.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.PercentageRect;
import com.valrerix.enginestable.Activities.Editor.Panels.GameView.GameView;
import com.valrerix.enginestable.Activities.Editor.Panels.GameView.StaticCalls;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Screen;
import com.valrerix.enginestable.Engines.Engine.World.World;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIController;
import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIRect;
import com.valrerix.enginestable.Engines.SupremeUI.Coordinates.SUIPixelsRect;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Coordinator.Injection.SUICoordinatorInjection;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Linear.Injection.SUILinearInjection;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Linear.SUILinearWorker;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIUnit;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.UnitOutput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SUILayoutControllerTest {

    @Test
    public void controllerLaysOutItsRectsInsideTheGameView() {
        // Gives the engine the application context before any of its views or components are
        // built.
        Main.attach(RuntimeEnvironment.getApplication());
        Screen.setWidth(1000);
        Screen.setHeight(500);
        final PercentageRect full = new PercentageRect();
        full.setW(1);
        full.setH(1);
        // Replaces the game view's static hooks with a stub that always reports a visible view
        // covering the whole screen, so layout needs no real panel.
        GameView.staticCalls = new StaticCalls() {
            @Override
            public PercentageRect getRect() {
                return full;
            }

            @Override
            public boolean isVisible() {
                return true;
            }
        };
        // A fresh world holds only the canvas added below.
        WorldController.loadedWorld = new World();

        GameObject canvas = new GameObject("Canvas");
        SUIController controller = new SUIController();
        canvas.addComponent(controller);
        GameObject button = new GameObject("Button");
        SUIRect rect = new SUIRect(new SUICoordinatorInjection());
        button.addComponent(rect);
        canvas.addChild(button);
        // The canvas is put straight into the world's object list rather than the instantiate
        // queue, because no frame loop runs here.
        WorldController.loadedWorld.getObjects().add(canvas);

        // Scripts drive any layout through its field names.
        rect.setInt("width", 200);
        rect.setUnit("widthUnitType", SUIUnit.UnitType.Pixel);
        rect.setInt("height", 80);
        rect.setUnit("heightUnitType", SUIUnit.UnitType.Pixel);
        rect.setInt("leftMargin", 30);
        rect.setUnit("leftMarginUnitType", SUIUnit.UnitType.Pixel);
        rect.setInt("bottomMargin", 40);
        rect.setUnit("bottomMarginUnitType", SUIUnit.UnitType.Pixel);
        assertEquals(200, rect.getInt("width"));
        boolean unknownField = false;
        try {
            rect.getInt("noSuchField");
        } catch (IllegalArgumentException e) {
            unknownField = true;
        }
        assertTrue(unknownField);

        // Each component update runs before the layout pass, and the matrix is computed only after
        // the layouts, the same order a frame would use.
        controller.parallelUpdate(canvas, false);
        rect.parallelUpdate(button, false);
        Engine.supremeUI.getLayoutController().calculateLayouts();
        Engine.supremeUI.getMatrixCalculator().calculate();

        // The bottom margin counts from the bottom of the game view.
        assertEquals(30, rect.layoutX);
        // The view fills the 500 pixel high screen, so the rect lies 40 pixels up from its bottom,
        // exactly its bottom margin.
        assertEquals(40, rect.layoutY);
        assertEquals(200, rect.layoutW);
        assertEquals(80, rect.layoutH);

        SUIPixelsRect pixels = new SUIPixelsRect();
        // A pixel rectangle built from the laid out rect, with a fresh UnitOutput, gives the same
        // 30, 40 and 200.
        pixels.set(rect, new UnitOutput());
        assertEquals(30, pixels.x);
        assertEquals(40, pixels.y);
        assertEquals(200, pixels.w);
    }

    @Test
    public void linearChildKeepsItsTopAndBottomPadding() {
        Main.attach(RuntimeEnvironment.getApplication());
        SUILinearWorker parent = new SUILinearWorker(null), child = new SUILinearWorker(null);
        parent.init(RuntimeEnvironment.getApplication());
        child.init(RuntimeEnvironment.getApplication());
        SUILinearInjection injection = new SUILinearInjection();
        // Pixel units make the padding values below count as plain pixels.
        injection.topPaddingUnitType = injection.bottomPaddingUnitType = SUIUnit.UnitType.Pixel;
        injection.topPadding = 5;
        injection.bottomPadding = 9;
        // UseInjectionParameters has the parent apply the injection's padding to the child when it
        // is added.
        parent.addElement(child, injection, SUILayout.InsertType.UseInjectionParameters);
        assertEquals(5, child.getView().getPaddingTop());
        assertEquals(9, child.getView().getPaddingBottom());
    }

    @Test
    public void linearAndConstraintLayoutsMeasureADescendantInTheirOwnCoordinates() {
        Context context = RuntimeEnvironment.getApplication();
        ViewGroup[] layouts = {
                new com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Linear.Override.LayoutOverride(context, null, null),
                new com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Override.LayoutOverride(context, null, null)};
        for (ViewGroup layout : layouts) {
            FrameLayout box = new FrameLayout(context);
            View child = new View(context);
            box.addView(child);
            layout.addView(box);
            // The box sits at (10, 20) in the layout and the child sits at (5, 5) to (55, 35) in
            // the box, so in layout coordinates the child spans (15, 25) to (65, 55).
            box.layout(10, 20, 210, 120);
            child.layout(5, 5, 55, 35);
            Rect out = new Rect();
            ((LayoutRect) layout).measureChild(child, out);
            assertEquals(new Rect(15, 25, 65, 55), out);
        }
    }
}
