/*
 * Turns touches on a UI rect into a steering-wheel axis value. Each parallel update reads the
 * selected touch from `eventEntry` and measures its angle around the rect's centre. It adds the
 * change in that angle to a running rotation, clamps and smooths the result, and stores it as
 * `axis.x` scaled by `maxAngle`. The same update finds a pivot rect (the first child or a
 * referenced object), sizes its layout from this rect, and rotates it by the smoothed angle. When
 * global axis output is enabled, the value is also written to an input axis registered under
 * `axisName`.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Components;

import JAVARuntime.Component;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.ComponentRequired;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.SimpleComponentRequired;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.Input;
import com.valrerix.enginestable.Engines.Input.VOS.Axis;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIComponent;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIEventEntry;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIImageInspectorListener;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Coordinator.Injection.SUICoordinatorInjection;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIObjectReference;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIUnit;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIUtils;
import com.valrerix.enginestable.Engines.Utils.DependencyRequest;
import com.valrerix.enginestable.Engines.Utils.FilesDependency;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class SUIDrivingWheel extends SUIComponent {
    public static final Class SERIALIZED_CLASS_TYPE = SUIDrivingWheel.class;
    public static final String SERIALIZED_NAME = "SUIDrivingWheel";

    static {
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getDisplayMenu() {
                return "SUI";
            }
        });
    }

    /**
     * Editor state passed to the inspector's "Event" group.
     */
    @Expose
    public InspectorEditor eventEditor = new InspectorEditor();
    /**
     * Multiplied by unscaled delta time to form the smoothing step in `parallelUpdate`; larger
     * values make the wheel follow the finger faster.
     */
    @Expose
    public float lerpSpeed = 8;

    @Expose
    private OHString axisName = new OHString("axis");

    /**
     * `Child0` uses the first child's `SUIRect` as the rotating pivot; any other value resolves it
     * through `objectReference`.
     */
    @Expose
    public PivotObject pivot = PivotObject.Child0;

    @Expose
    public boolean invertX = false;

    @Expose
    public boolean enableGA = true;

    /**
     * Limits the accumulated rotation to plus or minus its absolute value, and divides the
     * smoothed rotation to give `axis.x`; zero yields an axis of 0.
     */
    @Expose
    public float maxAngle = 360;

    /**
     * Stored migration marker; values below 1 trigger a one-time settings change in
     * `parallelUpdate`.
     */
    @Expose
    public int version = 0;

    /**
     * `down` and `up` are true for a single update, at press and at release. The `Shoted` flags
     * latch so each event fires once until the state flips.
     */
    private boolean down = false, downShoted = false, up = false, upShoted = false;
    private final Vector2 axis = new Vector2();
    private final Vector2 touchPos = new Vector2();

    private Axis inputAxis;
    private SUIRect pivotRect;

    /**
     * `consecutiveRotation` is the raw accumulated turn in degrees while touching; `lerpedRot`
     * eases toward it and drives both the axis and the pivot rotation.
     */
    private float consecutiveRotation, lerpedRot;
    /**
     * -99999 marks "no previous touch angle", so the first touched update records an angle without
     * adding a delta.
     */
    private float lastAngle = -99999;

    /**
     * Declares that this component needs a `SUIRect` on the same object.
     */
    private final ComponentRequired componentRequired = new SimpleComponentRequired(SUIRect.class, SERIALIZED_NAME, "SUIRect");

    /**
     * Supplies touch selection and over/not-over state for this rect.
     */
    @Expose
    public final SUIEventEntry eventEntry;
    @Expose
    public SUIObjectReference objectReference;


    /**
     * Default setup turns off touch dispatch outside the rect; the other constructors use the
     * given entry as it is.
     */
    public SUIDrivingWheel() {
        super(SERIALIZED_NAME);
        eventEntry = new SUIEventEntry()
                .setDispatchTouchWhenOutsideRect(false);
        objectReference = new SUIObjectReference();
    }

    public SUIDrivingWheel(SUIEventEntry eventEntry) {
        super(SERIALIZED_NAME);
        this.eventEntry = eventEntry;
        objectReference = new SUIObjectReference();
    }

    public SUIDrivingWheel(SUIEventEntry eventEntry, SUIObjectReference objectReference) {
        super(SERIALIZED_NAME);
        this.eventEntry = eventEntry;
        this.objectReference = objectReference;
    }

    /**
     * Steps run in a fixed order: axis binding, clearing one-update flags, touch-to-angle
     * accumulation, smoothing, press/release flags, pivot lookup and sizing, pivot rotation, and
     * finally axis output.
     */
    @Override
    public void parallelUpdate(GameObject object, boolean p) {
        super.parallelUpdate(object, p);

        // Runs once for components whose stored version is below 1, applying the same outside-rect
        // setting as the default constructor.
        if (version < 1) {
            version = 1;
            eventEntry.setDispatchTouchWhenOutsideRect(false);
        }

        // Drops the axis when the name is empty or no longer matches, so renaming in the inspector
        // moves output to a newly registered axis.
        if (enableGA) {
            if (axisName.isEmpty()) {
                inputAxis = null;
            }

            if (inputAxis != null) {
                if (!inputAxis.compareName(axisName)) {
                    inputAxis = null;
                }
            }

            if (inputAxis == null && !axisName.isEmpty()) {
                // Registers a clone, so the registered name is a different object from the
                // `axisName` the inspector edits in place.
                inputAxis = Input.registerAxis(axisName.clone());
            }
        } else {
            inputAxis = null;
        }

        // Clears flags raised on the previous update, keeping them true for exactly one update.
        if (down) {
            down = false;
        }
        if (up) {
            up = false;
        }

        if (myRect != null) {
            eventEntry.parallelUpdate(myRect, null);
            int scW = myRect.getScreenW();
            int scH = myRect.getScreenH();
            // A selected touch means the wheel is being dragged; without one, the rotation resets
            // to 0 and `lerpedRot` eases back toward centre.
            if (eventEntry.getSelectedTouch() != null) {
                eventEntry.getSelectedTouch().getGameViewPosition(touchPos);
                SUIUtils.convertTouchPosition((int) touchPos.x, (int) touchPos.y, touchPos);
                int rectX = myRect.getScreenX();
                int rectY = myRect.getScreenY();
                // After this subtraction, `touchPos` is the touch offset from the rect's centre,
                // measured in the converted coordinates.
                touchPos.subLocal((int) (rectX + scW / 2f), (int) (rectY + scH / 2f));
                float ang = Mathf.atan360(touchPos.x, touchPos.y);
                if (lastAngle != -99999) {
                    // Handle the angle wrapping around the 0/360 boundary
                    if (ang < 90) {
                        // For example, lastAngle 350 and ang 10: 10 - (350 - 360) = 20, so the
                        // rotation drops by 20 instead of jumping by 340.
                        if (lastAngle > 270) {
                            consecutiveRotation -= ang - (lastAngle - 360);
                        } else {
                            consecutiveRotation -= ang - lastAngle;
                        }
                    } else if (ang > 270) {
                        if (lastAngle < 90) {
                            // For example, lastAngle 10 and ang 350: 350 - (10 + 360) = -20, so
                            // the rotation rises by 20.
                            consecutiveRotation -= ang - (lastAngle + 360);
                        } else {
                            consecutiveRotation -= ang - lastAngle;
                        }
                    } else {
                        // A rise in touch angle lowers `consecutiveRotation`, because each branch
                        // subtracts the difference.
                        consecutiveRotation -= ang - lastAngle;
                    }
                }

                // The bounds use the absolute value, so a negative `maxAngle` still gives a
                // symmetric range.
                consecutiveRotation = Mathf.clamp(-Mathf.abs(maxAngle), consecutiveRotation, Mathf.abs(maxAngle));

                // Saved only after the delta is applied, so the next update compares against this
                // update's angle.
                lastAngle = ang;
            } else {
                lastAngle = -99999;
                consecutiveRotation = 0;
            }

            // With `lerpSpeed` 8 and a delta of 0.016 s, the step is 0.128. The factor passed to
            // lerp below is that step times the remaining gap.
            float lerp = lerpSpeed * Time.getUnscaledDeltaTime();

            lerpedRot = Mathf.lerp(lerpedRot, consecutiveRotation, (lerp) * (consecutiveRotation - lerpedRot));

            // For example, `lerpedRot` -90 with `maxAngle` 360 gives -0.25.
            axis.setX(maxAngle != 0 ? lerpedRot / maxAngle : 0);


            // `downShoted` stays set while pressed, so `down` is raised only on the first pressed
            // update; `upShoted` does the same for `up`.
            if (eventEntry.isOver()) {
                upShoted = false;
                if (!down && !downShoted) {
                    down = true;
                    downShoted = true;
                }
            } else {
                downShoted = false;
                if (!up && !upShoted) {
                    up = true;
                    upShoted = true;
                }
            }

            // The pivot is resolved each update, so a replaced or removed child or reference takes
            // effect straight away.
            updatePivotInstance();

            // Layout sizes are applied before the rotation, using this rect's screen width and
            // height.
            updateSizes(scW, scH);

            if (pivotRect != null) {
                pivotRect.getRotation().fromEuler(0, 0, lerpedRot);
            }

        } else {
            // Without a rect, the event entry gets its disabled update and the axis keeps its last
            // value.
            eventEntry.parallelDisabledUpdate();
        }

        // This runs even when `myRect` is null, writing the last computed axis (negated when
        // `invertX` is set).
        if (inputAxis != null) {
            inputAxis.value.x = (invertX ? -axis.x : axis.x);
        }
    }

    /**
     * Keeps `pivotRect` valid for the current pivot mode, re-resolving it whenever the cached rect
     * no longer matches.
     */
    private void updatePivotInstance() {
        if (pivot == PivotObject.Child0) {
            if (pivotRect != null) {
                // In `Child0` mode, the cached rect is dropped if its object is garbage, if the
                // first child is now a different object, or if there are no children.
                if (ObjectUtils.isGarbage(pivotRect.gameObject)) {
                    pivotRect = null;
                }else{
                    if (gameObject.childrenCount() > 0) {
                        GameObject go = gameObject.childAt(0);
                        if (go != null) {
                            if (pivotRect.gameObject != go) {
                                pivotRect = null;
                            }
                        }
                    }else{
                        pivotRect = null;
                    }
                }
            }
            if (pivotRect == null) {
                if (gameObject.childrenCount() > 0) {
                    GameObject go = gameObject.childAt(0);
                    if (go != null) {
                        // May leave `pivotRect` null when the first child has no `SUIRect`; later
                        // steps skip the pivot in that case.
                        pivotRect = (SUIRect) go.findComponent(com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component.Type.SUIRect);
                    }
                }else{
                    pivotRect = null;
                }
            }
        }else {
            // In the other mode, the reference is refreshed and its rect searched on every call,
            // with no caching.
            objectReference.update();
            if (objectReference.getObject() == null) {
                pivotRect = null;
            }else{
                pivotRect = objectReference.searchUIRect();
            }
        }
    }

    /**
     * Only layouts of the expected injection types are changed; any other layout on the pivot or
     * its child is left alone.
     */
    private void updateSizes(int screenW, int screenH) {
        if (pivotRect != null) {

            if (pivotRect.getLayoutInjection() instanceof SUICoordinatorInjection) {
                SUICoordinatorInjection injection = (SUICoordinatorInjection) pivotRect.getLayoutInjection();

                // Integer division gives half the width and height, in pixels. For a 301×201 rect,
                // the size and margins become 150 and 100.
                injection.width = screenW / 2;
                injection.height = screenH / 2;

                injection.widthUnitType = SUIUnit.UnitType.Pixel;
                injection.heightUnitType = SUIUnit.UnitType.Pixel;

                injection.leftMargin = screenW / 2;
                injection.leftMarginUnitType = SUIUnit.UnitType.Pixel;

                injection.bottomMargin = screenH / 2;
                injection.bottomMarginUnitType = SUIUnit.UnitType.Pixel;
            }

            // The pivot's first child, when it uses a constraint layout, is sized to the full
            // width and height of this rect.
            if (pivotRect.gameObject.childrenCount() > 0) {
                GameObject child = pivotRect.gameObject.childAt(0);
                if (child != null) {
                    SUIRect rect = (SUIRect) child.findComponent(com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component.Type.SUIRect);
                    if (rect != null) {
                        if (rect.getLayoutInjection() instanceof SUIConstraintInjection) {
                            SUIConstraintInjection injection = (SUIConstraintInjection) rect.getLayoutInjection();
                            injection.width = screenW;
                            injection.height = screenH;

                            injection.widthUnitType = SUIUnit.UnitType.Pixel;
                            injection.heightUnitType = SUIUnit.UnitType.Pixel;
                        }
                    }
                }
            }

        }
    }

    /**
     * Clears the one-update flags so they do not stay true while the component is disabled. The
     * latches are kept.
     */
    @Override
    public void parallelDisabledUpdate(GameObject object, boolean p) {
        super.parallelDisabledUpdate(object, p);
        eventEntry.parallelDisabledUpdate();

        if (down) {
            down = false;
        }
        if (up) {
            up = false;
        }
    }

    public SUIEventEntry getEventEntry() {
        return eventEntry;
    }

    /**
     * Reflects the live over state, unlike `isDown` and `isUp`, which are true for a single
     * update.
     */
    public boolean isPressed() {
        return eventEntry.isOver();
    }

    public boolean isDown() {
        return down;
    }

    public boolean isUp() {
        return up;
    }

    public OHString getAxisName() {
        return axisName;
    }

    public void setAxisName(OHString axisName) {
        this.axisName = axisName;
    }

    public Axis getInputAxis() {
        return inputAxis;
    }

    /**
     * Copies the axis name into `axisName` so that the next update's `compareName` check keeps
     * this axis rather than dropping it. A null argument leaves the name unchanged.
     */
    public void setInputAxis(Axis inputAxis) {
        if (inputAxis != null) {
            this.axisName = new OHString(inputAxis.name);
        }
        this.inputAxis = inputAxis;
    }

    public Vector2 getAxis() {
        return axis;
    }

    /**
     * Copies the values into the owned vector. While a rect is present, `parallelUpdate`
     * overwrites x on every update.
     */
    public void setAxis(Vector2 axis) {
        Objects.requireNonNull(axis, "Axis can't be null");
        this.axis.set(axis);
    }

    public float getConsecutiveRotation() {
        return consecutiveRotation;
    }

    public float getLerpSpeed() {
        return lerpSpeed;
    }

    public void setLerpSpeed(float lerpSpeed) {
        this.lerpSpeed = lerpSpeed;
    }

    public float getMaxAngle() {
        return maxAngle;
    }

    public void setMaxAngle(float maxAngle) {
        this.maxAngle = maxAngle;
    }

    /**
     * Builds the editor entries: Lerp, Max Angle, Invert X, a "Global Axis" group, and an "Event"
     * group holding the event entry's own fields.
     */
    @Override
    public List<InsEntry> getInspectorEntries(Context context) {

        List<InsEntry> entries = new LinkedList<>();

        // With no `Context`, the list is returned empty.
        if (context == null) {
            return entries;
        }

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    lerpSpeed = variable.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + lerpSpeed);
            }
        }, "Lerp", InsEntry.Type.SLFloat));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    maxAngle = variable.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + maxAngle);
            }
        }, "Max Angle", InsEntry.Type.SLFloat));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    invertX = variable.booolean_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("temp", "" + invertX);
            }
        }, "Invert X", InsEntry.Type.SLBoolean, context));

        {

            InsEntry entry = new InsEntry(new InsComponent("Global Axis", true));
            entry.insComponent.topbarColor = R.color.inspector_uieventlistener;

            entry.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable != null) {
                        enableGA = variable.booolean_value;
                    }
                }

                @Override
                public Variable get() {
                    return new Variable("temp", "" + enableGA);
                }
            }, "Enable", InsEntry.Type.SLBoolean, context));

            entry.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable != null) {
                        // Creates the name object if it is missing, then updates it in place. The
                        // next update notices the change and re-registers the axis.
                        if (axisName == null) {
                            axisName = new OHString();
                        }
                        axisName.set(variable.str_value);
                    }
                }

                @Override
                public Variable get() {
                    return new Variable("temp", "" + axisName.toString());
                }
            }, "Axis name", InsEntry.Type.String, context));

            entries.add(entry);
        }

        {

            InsEntry entry = new InsEntry(new InsComponent("Event", true, eventEditor));
            entry.insComponent.topbarColor = R.color.interface_panel;

            // The listener reloads the whole inspector when the event entry asks for a refresh.
            entry.insComponent.entries.addAll(eventEntry.getInspectorEntries(context, new SUIImageInspectorListener() {
                @Override
                public void refresh() {
                    reloadInspector();
                }
            }));

            entries.add(entry);
        }

        return entries;
    }

    @Override
    public void reloadFilesPaths(BuildDictionary dictionary) {

    }

    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component.Type getType() {
        return com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component.Type.SUIDrivingWheel;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Releases the event entry when the component is detached.
        eventEntry.destroy();
    }

    @Override
    public FilesDependency getDependencyFiles(DependencyRequest req) {
        return new FilesDependency();
    }

    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component clone() {
        // The event entry, axis name and pivot target are carried over. The other settings start
        // at their defaults.
        SUIDrivingWheel clone = new SUIDrivingWheel(eventEntry.clone(), objectReference.clone());
        clone.axisName = OHString.clone(axisName);
        clone.pivot = pivot;
        return clone;
    }

    @Override
    public ComponentRequired getComponentRequired() {
        return componentRequired;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    /**
     * Cached runtime wrapper. `toJAVARuntime` creates it once on first use, and `setRuntime` can
     * replace it.
     */
    Component run;

    @Override
    public void setRuntime(Component component) {
        run = component;
    }

    @Override
    public Component toJAVARuntime() {
        if (run == null) {
            run = new JAVARuntime.SUIDrivingWheel(this);
        }
        return run;
    }

    @Override
    public int getIconResource() {
        return R.drawable.sui_joystick;
    }

    @Override
    public int iconPriority() {
        return 4;
    }


    /**
     * Selects how `updatePivotInstance` finds the rect to rotate.
     */
    public enum PivotObject {
        Child0,
        Other
    }

}
