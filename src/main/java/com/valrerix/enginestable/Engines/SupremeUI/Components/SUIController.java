package com.valrerix.enginestable.Engines.SupremeUI.Components;

import android.content.Context;
import android.view.ViewGroup;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.SUILayout;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Coordinator.SUICoordinatorWorker;

/**
 * The root of an in-game UI tree. The layout controller lays out every SUIRect below this object
 * inside the controller's root layout, sized to the game view, and the renderer draws only the
 * elements that have a controller on themselves or an ancestor. Each pass may capture a
 * controller once: the captures are re-armed on every parallel update.
 */
public class SUIController extends Component {
    public static final String SERIALIZED_NAME = "SUIController";
    public static final Class SERIALIZED_CLASS_TYPE = SUIController.class;

    static {
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getDisplayMenu() {
                return "SUI";
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }
        });
    }

    private SUICoordinatorWorker layout;
    private boolean runLayoutCapture = false;
    private boolean runRenderCapture = false;

    public SUIController() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isEditor) {
        super.parallelUpdate(gameObject, isEditor);
        runLayoutCapture = true;
        runRenderCapture = true;
    }

    public boolean allowLayoutCapture() {
        return runLayoutCapture;
    }

    public void setLayoutCaptured() {
        runLayoutCapture = false;
    }

    public boolean allowRenderCapture() {
        return runRenderCapture;
    }

    public void setRenderCaptured() {
        runRenderCapture = false;
    }

    /**
     * The root layout, created on the first call. Its view has layout params of its own (it has no
     * parent) so the layout controller can size it to the game view.
     */
    public SUILayout getLayout(Context context) {
        if (layout == null) {
            SUICoordinatorWorker worker = new SUICoordinatorWorker(null);
            worker.init(context);
            worker.getView().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layout = worker;
        }
        return layout;
    }

    @Override
    public Type getType() {
        return Type.SUIController;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Component clone() {
        SUIController controller = new SUIController();
        controller.enabled = enabled;
        return controller;
    }
}
