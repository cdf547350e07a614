/*
 * Drives a progress bar by resizing a handle object and optionally writing a percentage label on
 * each parallel update. value divided by maxValue goes through Mathf.clamp01 and may be inverted.
 * The result is written as a MatchParent width or height percentage, chosen by mode, into the
 * handle's linear, coordinator or constraint layout injection. The handle SUIRect and the label
 * SUIText are found as the first or second child or through an SUIObjectReference, then cached in
 * fields and rechecked on each update by updatePivotInstance. Inspector entries edit value, max
 * value, text, invert and mode, and a static block registers the class under the SUI menu.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Components;

import JAVARuntime.Component;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.EntryUtils.EntryUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.ComponentRequired;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.SimpleComponentRequired;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIComponent;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Coordinator.Injection.SUICoordinatorInjection;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Linear.Injection.SUILinearInjection;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIObjectReference;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIUnit;
import com.valrerix.enginestable.Engines.Utils.DependencyRequest;
import com.valrerix.enginestable.Engines.Utils.FilesDependency;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.util.LinkedList;
import java.util.List;

public class SUIProgressBar extends SUIComponent {

    public static final String SERIALIZED_NAME = "SUIProgressBar";
    public static final Class SERIALIZED_CLASS_TYPE = SUIProgressBar.class;
    /**
     * Cached scripting wrapper, created lazily by toJAVARuntime or set through setRuntime.
     */
    Component run;

    /**
     * Maps this enum to the runtime enum by constant name. Enum.valueOf throws
     * IllegalArgumentException if a name has no match, and a null mode fails on toString.
     */
    public static JAVARuntime.SUIProgressBar.Mode convert(Mode mode) {
        return JAVARuntime.SUIProgressBar.Mode.valueOf(mode.toString());
    }


    /**
     * Reverse of the mapping above, following the same by-name rule.
     */
    public static Mode convert(JAVARuntime.SUIProgressBar.Mode mode) {
        return Mode.valueOf(mode.toString());
    }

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


    /**
     * Chooses which object holds the handle SUIRect. Child0 means the first child, Child1 the
     * second, and any other value falls back to handlerReference.
     */
    @Expose
    public SUICircularProgressBar.TargetObject handler = SUICircularProgressBar.TargetObject.Child0;
    /**
     * The same choice for the SUIText label, which defaults to the second child.
     */
    @Expose
    public SUICircularProgressBar.TargetObject text = SUICircularProgressBar.TargetObject.Child1;
    /**
     * With the defaults of 50 out of 100, the fraction is 0.5 and the label reads 50%.
     */
    @Expose
    public float value = 50;
    @Expose
    public float maxValue = 100;
    /**
     * When false, the label is neither looked up nor written, so its text keeps whatever value it
     * last had.
     */
    @Expose
    public boolean setText = true;
    @Expose
    public Mode mode = Mode.Horizontal;
    /**
     * Fills from the other end by using one minus the fraction: 30 of 120 gives 0.25, or 0.75 when
     * inverted. The label still shows the uninverted 25%.
     */
    @Expose
    public boolean invert = false;
    /**
     * Used only when the matching target is neither Child0 nor Child1. The field is final, so it
     * must be assigned in each constructor.
     */
    @Expose
    public final SUIObjectReference handlerReference;
    @Expose
    public final SUIObjectReference textReference;
    /**
     * Describes an SUIRect requirement under this component's name, and getComponentRequired
     * returns it.
     */
    private final ComponentRequired componentRequired = new SimpleComponentRequired(SUIRect.class,
            SERIALIZED_NAME, "SUIRect");
    //Component
    private SUIRect handleComp;
    /**
     * handleComp and textComp cache the resolved handle and label between updates.
     * updatePivotInstance rechecks or replaces them on each call, and clone does not copy them.
     */
    private SUIText textComp;

    /**
     * Builds fresh, empty references for both targets, because the final reference fields must be
     * assigned here.
     */
    public SUIProgressBar() {
        super(SERIALIZED_NAME);
        handlerReference = new SUIObjectReference();
        textReference = new SUIObjectReference();
    }

    /**
     * Full constructor used by clone. It stores the given references as passed, so the caller
     * decides whether they are shared or cloned.
     */
    public SUIProgressBar(SUICircularProgressBar.TargetObject handler,
                          SUICircularProgressBar.TargetObject text,
                          SUIObjectReference handlerReference,
                          SUIObjectReference textReference,
                          float value,
                          float maxValue,
                          boolean setText,
                          Mode mode,
                          boolean invert) {
        super(SERIALIZED_NAME);
        this.handler = handler;
        this.text = text;
        this.handlerReference = handlerReference;
        this.textReference = textReference;
        this.value = value;
        this.maxValue = maxValue;
        this.setText = setText;
        this.mode = mode;
        this.invert = invert;
    }

    public SUIProgressBar(Mode mode) {
        super(SERIALIZED_NAME);
        this.mode = mode;
        handlerReference = new SUIObjectReference();
        textReference = new SUIObjectReference();
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isStart) {
        super.parallelUpdate(gameObject, isStart);


        // myRect comes from SUIComponent. Without it the bar does nothing this update, and the
        // label is skipped as well.
        if (myRect == null) return;

        // This is float division, so a maxValue of zero produces infinity or NaN rather than an
        // exception before clamp01 is applied.
        float fraction = value / maxValue;
        fraction = Mathf.clamp01(fraction);

        //Children GetsInstances

        this.handleComp = updatePivotInstance(handleComp, handler, handlerReference,
                com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component.Type.SUIRect);

        // The handle is resolved as an SUIRect. If none is found, the sizing step is skipped, but
        // the label can still be updated below.
        if (handleComp != null) {
            SUILayoutInjection injection = handleComp.getLayoutInjection();

            // All three injection types are handled the same way: mode picks width or height, the
            // unit becomes MatchParent and the percentage is set from the fraction. Any other
            // injection type leaves the handle untouched, and the axis not chosen by mode is never
            // reset.
            if (injection instanceof SUILinearInjection) {
                SUILinearInjection li = (SUILinearInjection) injection;

                switch (mode) {
                    case Horizontal: {
                        li.widthUnitType = SUIUnit.UnitType.MatchParent;
                        // Example: value 30 and maxValue 120 give a width percentage of 0.25, or
                        // 0.75 with invert.
                        li.widthPercentage = !invert ? fraction : 1f - fraction;
                    }
                    break;
                    case Vertical: {
                        li.heightUnitType = SUIUnit.UnitType.MatchParent;
                        li.heightPercentage = !invert ? fraction : 1f - fraction;
                    }
                    break;
                }

            } else if (injection instanceof SUICoordinatorInjection) {
                SUICoordinatorInjection ci = (SUICoordinatorInjection) injection;

                switch (mode) {
                    case Horizontal: {
                        ci.widthUnitType = SUIUnit.UnitType.MatchParent;
                        ci.widthPercentage = !invert ? fraction : 1f - fraction;
                    }
                    break;
                    case Vertical: {
                        ci.heightUnitType = SUIUnit.UnitType.MatchParent;
                        ci.heightPercentage = !invert ? fraction : 1f - fraction;
                    }
                    break;
                }

            } else if (injection instanceof SUIConstraintInjection) {
                SUIConstraintInjection ci = (SUIConstraintInjection) injection;
                switch (mode) {
                    case Horizontal: {
                        ci.widthUnitType = SUIUnit.UnitType.MatchParent;
                        ci.widthPercentage = !invert ? fraction : 1f - fraction;
                    }
                    break;
                    case Vertical: {
                        ci.heightUnitType = SUIUnit.UnitType.MatchParent;
                        ci.heightPercentage = !invert ? fraction : 1f - fraction;
                    }
                    break;
                }
            }
        }

        // The label is looked up and resolved only while setText is on.
        if (setText) {
            this.textComp = updatePivotInstance(textComp, text, textReference,
                    com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component.Type.SUIText);
            if (textComp != null) {
                // The cast truncates rather than rounds, so a fraction of 0.999 shows 99%. The
                // label always uses the uninverted fraction.
                textComp.setText(((int) (fraction * 100)) + "%");
            }
        }
    }

    //Parallel
    private <T extends com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component> T updatePivotInstance(
            com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component t,
            SUICircularProgressBar.TargetObject obj,
            SUIObjectReference reference,
            Type componentType) {

        // For Child0 or Child1, a cached t is kept only if its game object is not garbage, the
        // child index exists and, when that child is non-null, t belongs to it; otherwise the
        // child is searched for componentType. For any other target, the reference is refreshed
        // and then searched. The result may be null, and callers check for that.
        com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component compareable = null;

        if (obj == SUICircularProgressBar.TargetObject.Child0) {

            if (t != null) {

                //Cancel if size insuficient or gameobject is null
                if (ObjectUtils.isGarbage(t.gameObject) || gameObject.childrenCount() <= 0) {
                    t = null;
                } else {
                    //finally check the child
                    GameObject objectReference = gameObject.childAt(0);

                    if (objectReference != null) {
                        if (t.gameObject != objectReference) {
                            t = null;
                        }
                    }
                }

            }

            if (t == null) {
                //Get instance

                if (gameObject.childrenCount() <= 0) return null;

                GameObject objectReference = gameObject.childAt(0);

                if (objectReference != null) {
                    compareable = objectReference.findComponent(componentType);
                }
            } else {
                compareable = t;
            }

        } else if (obj == SUICircularProgressBar.TargetObject.Child1) {

            if (t != null) {

                //Cancel if size insuficient or gameobject is null
                if (ObjectUtils.isGarbage(t.gameObject) || gameObject.childrenCount() <= 1) {
                    t = null;
                } else {
                    //finally check the child
                    GameObject objectReference = gameObject.childAt(1);

                    if (objectReference != null) {
                        if (t.gameObject != objectReference) {
                            t = null;
                        }
                    }
                }

            }

            if (t == null) {
                //Get instance

                if (gameObject.childrenCount() <= 1) return null;

                GameObject objectReference = gameObject.childAt(1);

                if (objectReference != null) {
                    compareable = objectReference.findComponent(componentType);
                }
            } else {
                compareable = t;
            }

        } else {
            //Get instance
            reference.update();

            // reference.update refreshes the referenced object before the lookup, and a reference
            // without an object yields null.
            if (reference.getObject() == null) return null;

            compareable = reference.searchComp(componentType);
        }

        // This cast is unchecked, so the caller's target type must match componentType, as with
        // SUIRect for the handle and SUIText for the label.
        return (T) compareable;
    }

    //Inspector
    @Override
    public List<InsEntry> getInspectorEntries(Context context) {

        List<InsEntry> list = new LinkedList<>();

        // Without a context no entries are built, since the boolean entries below need one.
        if (context == null) return list;

        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if (value != null)
                    SUIProgressBar.this.value = value.float_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + value);
            }
        }, "Value", InsEntry.Type.SLFloat));

        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                // No range check is made, so a maxValue of zero set here reaches the division in
                // parallelUpdate.
                if (value != null)
                    SUIProgressBar.this.maxValue = value.float_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + maxValue);
            }
        }, "Max value", InsEntry.Type.SLFloat));

        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if (value != null)
                    SUIProgressBar.this.setText = value.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("temp", "" + setText);
            }
        }, "Set Text", InsEntry.Type.SLBoolean, context));

        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if (value != null)
                    SUIProgressBar.this.invert = value.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("temp", "" + invert);
            }
        }, "Invert", InsEntry.Type.SLBoolean, context));

        // The enum entry applies a choice through set, and refresh calls reloadInspector so the
        // panel is rebuilt.
        list.add(EntryUtils.createEnum("Mode", Mode.class, mode, new EntryUtils.EnumListener() {
            @Override
            public void refresh() {
                reloadInspector();
            }

            @Override
            public void set(Object obj) {
                mode = (Mode) obj;
            }
        }));

        return list;
    }

    //Components Main

    @Override
    public Type getType() {
        return Type.SUIProgressBar;
    }

    @Override
    public FilesDependency getDependencyFiles(DependencyRequest dependencyRequest) {
        // Returns a new FilesDependency with nothing added, because this component holds no file
        // paths. reloadFilesPaths is empty for the same reason.
        return new FilesDependency();
    }

    @Override
    public void reloadFilesPaths(BuildDictionary dictionary) {

    }

    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component clone() {
        // Copies the settings and clones both references so the copy gets its own reference
        // objects. The cached handle, label and runtime wrapper are left for the copy to resolve
        // itself.
        return new SUIProgressBar(handler, text, handlerReference.clone(), textReference.clone(),
                value, maxValue, setText, mode, invert);
    }

    //Component Required
    @Override
    public ComponentRequired getComponentRequired() {
        return componentRequired;
    }

    //Utils

    public SUICircularProgressBar.TargetObject getHandler() {
        return handler;
    }

    public void setHandler(SUICircularProgressBar.TargetObject handler) {
        this.handler = handler;
    }

    public SUICircularProgressBar.TargetObject getText() {
        return text;
    }

    public void setText(SUICircularProgressBar.TargetObject text) {
        this.text = text;
    }

    public SUIObjectReference getHandlerReference() {
        return handlerReference;
    }

    public SUIObjectReference getTextReference() {
        return textReference;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public boolean isSetText() {
        return setText;
    }

    public void setSetText(boolean setText) {
        this.setText = setText;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public boolean isInvert() {
        return invert;
    }

    public void setInvert(boolean invert) {
        this.invert = invert;
    }

    //Connector

    @Override
    public void setRuntime(Component component) {
        run = component;
    }

    @Override
    public Component toJAVARuntime() {
        // Returns the wrapper once it exists, so every caller gets the same runtime object.
        if (run != null) return run;
        return run = new JAVARuntime.SUIProgressBar(this);
    }

    //More

    @Override
    public int getIconResource() {
        return R.drawable.sui_progress;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public int iconPriority() {
        return 4;
    }

    /**
     * Lists the same target choices (Child0, Child1, Other), but the fields of this class are
     * typed with SUICircularProgressBar.TargetObject instead.
     */
    public enum TargetObject {
        Child0,
        Child1,
        Other
    }

    /**
     * Selects the axis along which the handle is sized. The constant names must match the runtime
     * enum for convert to work.
     */
    public enum Mode {
        Horizontal,
        Vertical
    }

}
