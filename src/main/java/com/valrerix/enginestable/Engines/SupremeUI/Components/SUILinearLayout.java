/*
 * Arranges child UI elements in a row or a column through a SUILinearWorker that does the layout.
 * On the first parallel update that has a rectangle the worker is created with the app context,
 * and its view is given a generated id. Every update with a rectangle then runs the worker, pushes
 * the current rectangle and orientation to it, and raises two flags. A caller reads those flags
 * through allowUpdate and allowPreUpdate and clears them through setUpdateRunned and
 * setPreUpdateRunned. Orientation is the only saved state and is edited through an inspector
 * dropdown.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Components;

import JAVARuntime.Component;
import JAVARuntime.SLinearOrientation;

import android.content.Context;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.ComponentRequired;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.LayoutsComponentRequired;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIComponent;
import com.valrerix.enginestable.Engines.SupremeUI.Implementations.ElementLayout;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.SUILayout;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Linear.SUILinearWorker;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SUILinearLayout extends SUIComponent implements ElementLayout {
    public static final String SERIALIZED_NAME = "SUILinearLayout";
    public static final Class SERIALIZED_CLASS_TYPE = SUILinearLayout.class;

    static{
        DefaultComponentInterface defaultComponentInterface = new DefaultComponentInterface() {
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
        };

        // Runs once when the class is loaded, listing the layout in the dictionary under the SUI
        // menu.
        ComponentDictionary.add(defaultComponentInterface);
    }

    JAVARuntime.Component run;

    //intern
    public enum Orientation{Horizontal, Vertical};
    /**
     * Both conversions go by constant name, so the two enums must keep matching names; a name
     * missing from the target enum makes valueOf throw IllegalArgumentException.
     */
    public static Orientation convertFromJavaRuntime(SLinearOrientation orientation){
        return Orientation.valueOf(orientation.toString());
    }

    public static SLinearOrientation convertToJavaRuntime(Orientation orientation){
        return SLinearOrientation.valueOf(orientation.toString());
    }
    /**
     * Zero until the worker exists, then the id given to the worker's view.
     */
    private int viewID;
    /**
     * Null until the first update with a rectangle, so getLayout returns null before then.
     */
    private SUILinearWorker linearWorker = null;
    /**
     * Set by each update that has a rectangle and cleared by the matching Runned call.
     */
    public boolean runUpdate = false;
    public boolean runPreUpdate = false;

    //save
    @Expose
    public Orientation orientation = Orientation.Vertical;

    public SUILinearLayout() {
        super("SUILinearLayout");
    }

    public SUILinearLayout(Orientation orientation) {
        this();
        this.orientation = orientation;
    }

    private final ComponentRequired componentRequired = new LayoutsComponentRequired();

    @Override
    public void parallelUpdate(GameObject gameObject, boolean active) {
        super.parallelUpdate(gameObject, active);
        if (myRect != null) {

            // The worker and its view are made once; later updates reuse them and only refresh
            // their rectangle and orientation.
            if(linearWorker == null){
                linearWorker = new SUILinearWorker(myRect);
                linearWorker.init(Main.getContext());
                // The generated id is stored so getViewID can report the id set on the worker's
                // view.
                viewID = View.generateViewId();
                linearWorker.getView().setId(viewID);
            }

            linearWorker.parallelUpdate();
            linearWorker.setRect(myRect);
            linearWorker.setOrientation(orientation);
            // While there is no rectangle both flags stay as last cleared, so no update or
            // pre-update pass is requested for this layout.
            runUpdate = true;
            runPreUpdate = true;
        }
    }

    @Override
    public boolean allowUpdate() {
        return runUpdate;
    }

    @Override
    public void setUpdateRunned() {
        runUpdate = false;
    }

    @Override
    public boolean allowPreUpdate() {
        return runPreUpdate;
    }

    @Override
    public void setPreUpdateRunned() {
        runPreUpdate = false;
    }

    @Override
    public SUILayout getLayout() {
        return linearWorker;
    }

    @Override
    public int getViewID() {
        return viewID;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> list = new LinkedList<>();

        if(context == null) return list;
        //orientation
        {
            List<String> names = new ArrayList<>();
            names.add("Horizontal");
            names.add("Vertical");

            list.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if(variable != null){
                        // Index 0 maps to Horizontal and 1 to Vertical, matching the order of
                        // names; any other index leaves orientation unchanged but still reloads
                        // the inspector.
                        if(variable.int_value == 0){
                            orientation = Orientation.Horizontal;
                        }else if(variable.int_value == 1){
                            orientation = Orientation.Vertical;
                        }
                        reloadInspector();
                    }
                }

                @Override
                public Variable get() {
                    // The dropdown's shown selection comes from orientation.toString(), passed as
                    // the entry's current value below.
                    return null;
                }
            }, orientation.toString(), names, InsEntry.Type.SLDropdown , "Orientation"));
        }
        return list;
    }

    @Override
    public int getIconResource() {
        // The icon follows the current orientation, so a dropdown edit changes it.
        if(orientation == Orientation.Horizontal){
            return R.drawable.sui_linear_hor;
        }else{
            return R.drawable.sui_linear_ver;
        }
    }

    @Override
    public Type getType() {
        return Type.SUILinearLayout;
    }

    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component clone() {
        // Only orientation is copied; the copy's worker, view id and flags are built by its own
        // first update with a rectangle.
        return new SUILinearLayout(this.orientation);
    }

    @Override
    public ComponentRequired getComponentRequired() {
        return componentRequired;
    }

    @Override
    public void setRuntime(JAVARuntime.Component component) {
        this.run = component;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        // Made on first call and cached until setRuntime replaces it.
        if(run == null) run = new JAVARuntime.SUILinearLayout(this);
        return run;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public int iconPriority() {
        return 3;
    }
}
