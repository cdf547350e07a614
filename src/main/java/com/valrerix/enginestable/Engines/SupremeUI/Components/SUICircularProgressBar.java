/*
 * Turns a value and maximum into progress shown on two other components. Each parallel update
 * finds a SUICircularMask, sets its arc length to the filled fraction of maskMaxLength, and finds
 * an SUIText, into which it writes a whole-number percentage. Each target is the first child, the
 * second child, or an object named by an SUIObjectReference, chosen per target through
 * TargetObject. The found components are cached in maskComp and textComp and checked again every
 * update by updatePivotInstance, so a replaced or destroyed child is picked up. Like the mask, the
 * component registers under the SUI menu and requires an SUIRect.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Components;

import JAVARuntime.Component;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.ComponentRequired;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.SimpleComponentRequired;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIComponent;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIObjectReference;
import com.valrerix.enginestable.Engines.Utils.DependencyRequest;
import com.valrerix.enginestable.Engines.Utils.FilesDependency;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.util.LinkedList;
import java.util.List;

public class SUICircularProgressBar extends SUIComponent {
    public static final String SERIALIZED_NAME = "SUICircularProgressBar";
    public static final Class SERIALIZED_CLASS_TYPE = SUICircularProgressBar.class;

    /**
     * Where the mask is looked up: Child0 by default, with Other switching to maskReference.
     */
    @Expose
    public TargetObject mask;
    @Expose
    public TargetObject text;
    @Expose
    public float value;
    /**
     * Divisor of value; because the division is in float, 0 yields infinity or NaN instead of
     * throwing.
     */
    @Expose
    public float maxValue;
    /**
     * Mask length in degrees for a full bar, 360 by default.
     */
    @Expose
    public float maskMaxLength;
    /**
     * When false, the text component is neither looked up nor written, and the cached one is left
     * as it was.
     */
    @Expose
    public boolean setText;
    @Expose
    public boolean setMask;
    /**
     * Used only when mask is Other; clone gives the copy its own clone instead of sharing it.
     */
    @Expose
    public final SUIObjectReference maskReference;
    @Expose
    public final SUIObjectReference textReference;
    Component run;
    /**
     * Cached between updates; getSmoothStep reads the mask's smooth width through it.
     */
    private SUICircularMask maskComp;
    private SUIText textComp;

    private final ComponentRequired componentRequired = new SimpleComponentRequired(SUIRect.class, "SUICircularProgressBar", "SUIRect");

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

    {
        // Instance initializers run before each constructor body, so the full constructor
        // overwrites every default here except text.
        mask = TargetObject.Child0;
        text = TargetObject.Child1;
        value = 50;
        maxValue = 100;
        maskMaxLength = 360;
        setText = true;
        setMask = true;
    }

    public SUICircularProgressBar() {
        super(SERIALIZED_NAME);
        maskReference = new SUIObjectReference();
        textReference = new SUIObjectReference();
    }

    /**
     * There is no text parameter, so text keeps its default Child1 unless set afterwards, as clone
     * does.
     */
    public SUICircularProgressBar(TargetObject mask, SUIObjectReference maskReference, SUIObjectReference textReference, float value, float maxValue, float maskMaxLength, boolean setMask, boolean setText) {
        super(SERIALIZED_NAME);
        this.mask = mask;
        this.maskReference = maskReference;
        this.textReference = textReference;
        this.value = value;
        this.maxValue = maxValue;
        this.maskMaxLength = maskMaxLength;
        this.setMask = setMask;
        this.setText = setText;
    }

    @Override
    public void parallelUpdate(GameObject me, boolean inGame) {
        super.parallelUpdate(me, inGame);
        // Without a rect nothing is updated, and the cached components stay as they were.
        if(myRect != null) {
            if (setMask) {
                // The lookup runs before the length is computed so that getSmoothStep reads the
                // current mask. For value 50, maxValue 100 and a mask smooth of 36, the step is
                // 0.1, so 0.5 + 0.05 = 0.55 times 360 gives 198. Values past the maximum stop at
                // the bound of 1.2, or 432 degrees.
                maskComp = updatePivotInstance(maskComp, mask, maskReference, Type.SUICircularMask);

                // Extend by half the mask smoothing so the soft edge reaches the exact progress point
                if (maskComp != null)
                    maskComp.setLength(Mathf.clamp(0, value / maxValue + getSmoothStep()/2, getMaxClamp()) * maskMaxLength);
            }

            if (setText) {
                textComp = updatePivotInstance(textComp, text, textReference, Type.SUIText);
                if (textComp != null) {
                    // Clamped to 0..1 before scaling, and the int cast truncates, so a value of 2
                    // out of 3 shows "66%" and anything over the maximum shows "100%".
                    int progressPercentage = (int) (Mathf.clamp(0, value / maxValue, 1) * 100f);
                    textComp.setText(progressPercentage + "%");
                }
            }
        }
    }

    /**
     * Upper bound on the fill fraction: one whole plus twice the smooth step, so 1.2 for a step of
     * 0.1.
     */
    private float getMaxClamp(){
        return 1 + getSmoothStep() + getSmoothStep();
    }

    /**
     * The mask's smooth width as a fraction of a full turn, or 0 while no mask is cached; 36
     * degrees gives 0.1.
     */
    private float getSmoothStep(){
        if(maskComp != null) return maskComp.smooth/360;
        return 0;
    }

    /**
     * Returns the component of the requested type on the chosen target, reusing previousValue
     * while it still sits there. For a child target, the cache is dropped when its object is
     * garbage, when the child index no longer exists, or when another object now holds that index;
     * the child is then searched again, and null is returned if the child is absent. The cast to T
     * is unchecked, so the caller's variable must match newReferenceType.
     */
    private <T extends com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component> T updatePivotInstance(com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component previousValue, TargetObject targetObject, SUIObjectReference newReference, Type newReferenceType){
        if(targetObject == TargetObject.Child0){
            if(previousValue != null && ( ObjectUtils.isGarbage(previousValue.gameObject) || gameObject.childrenCount() < 1 )){
                previousValue = null;
            }

            if(previousValue != null){
                // If childAt gives null here, the cached component is kept.
                GameObject child0 = gameObject.childAt(0);
                if(child0 != null){
                    if(previousValue.gameObject != child0){
                        previousValue = null;
                    }
                }
            }

            if(previousValue == null){
                if(gameObject.childrenCount() < 1) return null;

                GameObject child0 = gameObject.childAt(0);
                if(child0 != null) previousValue = child0.findComponent(newReferenceType);
            }

            return (T) previousValue;
        }else if(targetObject == TargetObject.Child1){
            if(previousValue != null && ( ObjectUtils.isGarbage(previousValue.gameObject) || gameObject.childrenCount() < 2 )){
                previousValue = null;
            }

            if(previousValue != null){
                GameObject child0 = gameObject.childAt(1);
                if(child0 != null){
                    if(previousValue.gameObject != child0){
                        previousValue = null;
                    }
                }
            }

            if(previousValue == null){
                if(gameObject.childrenCount() < 2) return null;

                GameObject child1 = gameObject.childAt(1);
                if(child1 != null) previousValue = child1.findComponent(newReferenceType);
            }

            return (T) previousValue;
        }else{
            // For Other, the reference is updated and then searched, giving null while it points
            // at no object.
            newReference.update();
            if(newReference.getObject() != null)
                return (T) newReference.searchComp(newReferenceType);
            return null;
        }
    }

    @Override
    public void parallelDisabledUpdate(GameObject me, boolean inGame) {
        // Only delegates, so while disabled the mask and text keep whatever was last written to
        // them.
        super.parallelDisabledUpdate(me, inGame);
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

    public float getMaskMaxLength() {
        return maskMaxLength;
    }

    public void setMaskMaxLength(float maskMaxLength) {
        this.maskMaxLength = maskMaxLength;
    }

    public boolean isSetText() {
        return setText;
    }

    public void setSetText(boolean setText) {
        this.setText = setText;
    }

    public boolean isSetMask() {
        return setMask;
    }

    public void setSetMask(boolean setMask) {
        this.setMask = setMask;
    }

    /**
     * Only value, max value, mask max length and the two toggles are offered; the targets and
     * references have no entries here.
     */
    @Override
    public List<InsEntry> getInspectorEntries(Context c) {
        List<InsEntry> entries = new LinkedList<>();
        if(c == null)
            return entries;

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if(variable != null)
                    value = variable.float_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + value);
            }
        }, "Value", InsEntry.Type.SLFloat));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if(variable != null)
                    maxValue = variable.float_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + maxValue);
            }
        }, "Max value", InsEntry.Type.SLFloat));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if(variable != null)
                    maskMaxLength = variable.float_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + maskMaxLength);
            }
        }, "Mask max length", InsEntry.Type.SLFloat));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if(variable != null)
                    setMask = variable.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("temp", "" + setMask);
            }
        }, "Set Mask", InsEntry.Type.SLBoolean, c));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if(variable != null)
                    setText = variable.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("temp", "" + setText);
            }
        }, "Set Text", InsEntry.Type.SLBoolean, c));

        return entries;
    }

    @Override
    public Type getType() {
        return Type.SUICircularProgressBar;
    }

    /**
     * Nothing to rewrite, since this component stores no file paths.
     */
    @Override
    public void reloadFilesPaths(BuildDictionary dictionary) {

    }

    @Override
    public FilesDependency getDependencyFiles(DependencyRequest request) {
        // An empty dependency set, for the same reason.
        return new FilesDependency();
    }

    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component clone() {
        // The references are cloned so that copy and original can be retargeted independently; the
        // cached components are not copied and are found again on the copy's first update.
        SUICircularProgressBar copy = new SUICircularProgressBar(mask, maskReference.clone(), textReference.clone(), value, maxValue, maskMaxLength, setMask, setText);
        // The constructor takes no text target, so it is copied here.
        copy.text = text;
        return copy;
    }

    @Override
    public ComponentRequired getComponentRequired() {
        return componentRequired;
    }

    @Override
    public void setRuntime(Component component) {
        this.run = component;
    }

    @Override
    public Component toJAVARuntime() {
        // Builds the runtime wrapper once and reuses it.
        if(run == null)
            run = new JAVARuntime.SUICircularProgressBar(this);
        return run;
    }

    @Override
    public int getIconResource() {
        return R.drawable.sui_progress_circular;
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
     * Child0 and Child1 select the first and second child of this object; Other uses the matching
     * SUIObjectReference.
     */
    public enum TargetObject{
        Child0, Child1, Other
    }
}
