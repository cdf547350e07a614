/*
 * Turns a touch held over this component's own rect into a two-axis value in the range -1 to 1,
 * can publish that value to a globally registered input axis, and drags a handle rect to follow
 * it. Each parallelUpdate migrates old saves, keeps the global axis registration in step with
 * axisName, clears last frame's down/up flags and lets eventEntry report the touch through
 * eventEntryListener. It then turns the touch's offset from the rect centre into the axis, sets
 * new down/up edges, finds the handle and moves it with smoothing. Inspector entries read and
 * write the same fields through callbacks.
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
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIComponent;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIEventEntry;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIEventEntryListener;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIEventEntryReverseListener;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIImageInspectorListener;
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

public class SUIJoystick extends SUIComponent {

    public static final String SERIALIZED_NAME = "SUIJoystick";
    public static final Class SERIALIZED_CLASS_TYPE = SUIJoystick.class;

    static {
        // Runs when the class loads and registers the joystick under the "SUI" menu with the
        // serialized name used to recreate it.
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

    @Expose
    public final SUIEventEntry eventEntry;
    @Expose
    public InspectorEditor eventEditor = new InspectorEditor();
    /**
     * When true, the handle's offset is kept inside a circle rather than the full square; the
     * published axis itself is not limited this way.
     */
    @Expose
    public boolean spherical = true;
    /**
     * Multiplies the handle smoothing rate in updateHandlePosition; 0 freezes the handle after its
     * first placement.
     */
    @Expose
    public float lerpSpeed = 1;
    /**
     * An empty name turns off global axis registration even when enableGA is true.
     */
    @Expose
    private OHString axisName = new OHString("axis");
    /**
     * Used only when handle is HandleObject.Other.
     */
    @Expose
    public SUIObjectReference objectReference;
    @Expose
    public HandleObject handle = HandleObject.Child0;
    @Expose
    public boolean invertY = false;
    @Expose
    public boolean invertX = false;
    @Expose
    public boolean enableGA = true;
    /**
     * Saved migration marker: an instance loaded below 1 has outside-rect dispatch switched off
     * once, then is raised to 1.
     */
    @Expose
    public int version = 0;
    /**
     * Cached runtime wrapper returned by toJAVARuntime.
     */
    Component run;
    private SUIRect handleRect;
    private Axis inputAxis;
    /**
     * Keeps overTouch set to the touch currently over the rect, and to null once it leaves.
     */
    private final SUIEventEntryListener eventEntryListener = new SUIEventEntryListener() {
        @Override
        public void onTouchEnter(Touch tch, int pointerID, SUIEventEntryReverseListener reverseListener) {
            overTouch = tch;
        }

        @Override
        public void onTouchExit(Touch tch, int pointerID, SUIEventEntryReverseListener reverseListener) {
            overTouch = null;
        }
    };
    private Touch overTouch;
    /**
     * down and up are one-frame edges; the "Shoted" latches stop an edge from firing again until
     * the pressed state flips.
     */
    private boolean down = false, downShoted = false, up = false, upShoted = false;
    private final Vector2 axis = new Vector2(), normAxis = new Vector2(), touchPos = new Vector2();
    /**
     * -99999 marks that the handle has no smoothed position yet, so its first placement snaps
     * straight to the target.
     */
    private float currentHandleX = -99999, currentHandleY = -99999;
    /**
     * Declares that an SUIRect must sit on the same object; myRect is read from it.
     */
    private final ComponentRequired componentRequired = new SimpleComponentRequired(SUIRect.class, SERIALIZED_NAME, "SUIRect");

    public SUIJoystick() {
        super(SERIALIZED_NAME);
        // The default entry ignores touches outside the rect, so the joystick only reacts to
        // touches that start over it.
        eventEntry = new SUIEventEntry().setDispatchTouchWhenOutsideRect(false);
        objectReference = new SUIObjectReference();
    }

    public SUIJoystick(SUIEventEntry eventEntry) {
        super(SERIALIZED_NAME);
        this.eventEntry = eventEntry;
        objectReference = new SUIObjectReference();
    }

    public SUIJoystick(SUIEventEntry eventEntry, SUIObjectReference reference) {
        super(SERIALIZED_NAME);
        this.eventEntry = eventEntry;
        objectReference = reference;
    }

    @Override
    public void parallelUpdate(GameObject gm, boolean active) {
        super.parallelUpdate(gm, active);

        if (version < 1) {
            version = 1;
            eventEntry.setDispatchTouchWhenOutsideRect(false);
        }

        if (enableGA) {
            // An empty name drops the registration, a renamed axis is dropped by the compareName
            // check, and a missing one is registered again. Input gets a copy because the
            // inspector edits axisName in place with set.
            if (axisName.isEmpty())
                inputAxis = null;

            if (inputAxis != null)
                if (!inputAxis.compareName(axisName)) inputAxis = null;

            if (inputAxis == null) {
                if (!axisName.isEmpty())
                    inputAxis = Input.registerAxis(axisName.clone());
            }

        } else {
            inputAxis = null;
        }

        {//events
            // Edges raised in the previous update are cleared here, so isDown and isUp stay true
            // for exactly one update.
            if (down) down = false;
            if (up) {
                up = false;
            }
        }

        if (myRect != null) {
            // Must run before overTouch is read, because the listener sets overTouch during this
            // call.
            eventEntry.parallelUpdate(myRect, eventEntryListener);

            if (overTouch == null) {
                axis.set(0);
            } else {
                // The touch is moved into UI coordinates and then measured from the rect centre.
                // With screenX 100 and width 200, the centre is 200 and w2 is 100; a touch at x
                // 250 gives 0.5, and one at 350 gives 1.5, which is clamped to 1.
                overTouch.getGameViewPosition(touchPos);

                SUIUtils.convertTouchPosition((int) touchPos.x, (int) touchPos.y, touchPos);

                int screenX = myRect.getScreenX();
                int screenY = myRect.getScreenY();

                int screenW = myRect.getScreenW();
                int screenH = myRect.getScreenH();

                float w2 = screenW / 2f;
                float h2 = screenH / 2f;

                touchPos.subLocal((int)(screenX + w2), (int)(screenY + h2));

                {
                    float axisX = touchPos.x / w2;
                    float axisY = touchPos.y / h2;

                    axis.x = Mathf.clamp(-1, axisX, 1);
                    axis.y = Mathf.clamp(-1, axisY, 1);
                }
            }

            // Not over: clear the down latch and raise up once. Over: clear the up latch and raise
            // down once.
            if (!eventEntry.isOver()) {
                //está up

                downShoted = false;
                if (!up && !upShoted) {
                    up = true;
                    upShoted = true;
                }

            } else {
                upShoted = false;
                if (!down && !downShoted) {
                    down = true;
                    downShoted = true;
                }
            }

            // The handle is found again before it is positioned, so a child that is swapped or
            // destroyed is picked up in the same update.
            updateHandleInstance();

            updateHandlePosition();
        } else {
            eventEntry.parallelDisabledUpdate();
        }

        // This runs even when myRect is null, so the last axis value is still written, with
        // inversion applied to each component.
        if(inputAxis != null) {
            inputAxis.value.x = invertX ? -axis.x : axis.x;
            inputAxis.value.y = invertY ? -axis.y : axis.y;
        }
    }

    /**
     * Child0 keeps the cached rect only while its object is not garbage and is still the first
     * child; otherwise it looks up the SUIRect on child 0, which may find none. Other refreshes
     * objectReference and searches it again on every call.
     */
    private void updateHandleInstance(){
        if(handle == HandleObject.Child0){
            if(handleRect != null){
                if(ObjectUtils.isGarbage(handleRect.gameObject)){
                    handleRect = null;
                }else if(gameObject.childrenCount() > 0){
                    GameObject go = gameObject.childAt(0);
                    if(go != null && handleRect.gameObject != go){
                        //removendo a referência porque ela é de outro gameObject
                        handleRect = null;
                    }
                }else{
                    //ta sem children, então não tem handle
                    handleRect = null;
                }
            }

            if(handleRect == null){
                if(gameObject.childrenCount() > 0){
                    GameObject go = gameObject.childAt(0);

                    if(go != null){
                        //bora achar o componente
                        handleRect = (SUIRect) go.findComponent(Type.SUIRect);
                    }
                }else{
                    //ta sem children, então não tem handle
                    handleRect = null;
                }
            }
        }else{
            objectReference.update();

            if(objectReference.getObject() == null){
                //ta indo morrer
                handleRect = null;
            }else{
                //n tem ref, deixa eu procurar
                handleRect = objectReference.searchUIRect();
            }
        }
    }

    /**
     * Places the handle by setting its left and bottom margins in pixels inside the joystick rect,
     * easing it toward the current axis.
     */
    private void updateHandlePosition(){
        if(handleRect != null){
            int mW = myRect.getScreenW(), mH = myRect.getScreenH(), w = handleRect.getScreenW(), h = handleRect.getScreenH();

            float axisX = axis.x;
            float axisY = axis.y;

            // Each component is clamped to the size of the matching component of the unit vector.
            // For axis (1, 1) the unit vector is about (0.707, 0.707), so the handle stops on the
            // circle. For (0.3, 0.2) the unit vector is about (0.83, 0.55), so nothing changes.
            if(spherical){
                normAxis.set(axis);
                normAxis.normalizeLocal();
                float absX = Mathf.abs(normAxis.x);
                float absY = Mathf.abs(normAxis.y);

                axisX = Mathf.clamp(-absX, axis.x, absX);
                axisY = Mathf.clamp(-absY, axis.y, absY);
            }

            if(currentHandleX == -99999) {
                currentHandleX = axisX;
            }else{
                // The step grows with distance, and the 0.01 keeps it from stalling near the
                // target. It uses unscaled delta so it does not depend on time scale. At distance
                // 0.5, lerpSpeed 1 and a delta of 0.016, the factor is 0.51 × 20 × 0.016 ≈ 0.163.
                float lerpX = Mathf.abs(axisX - currentHandleX) + 0.01f;
                currentHandleX = Mathf.lerp(currentHandleX, axisX, lerpX * 20 * lerpSpeed * Time.getUnscaledDeltaTime());
            }

            if(currentHandleY == -99999) {
                currentHandleY = axisY;
            }else{
                float lerpY = Mathf.abs(axisY - currentHandleY) + 0.01f;
                currentHandleY = Mathf.lerp(currentHandleY, axisY, lerpY * 20 * lerpSpeed * Time.getUnscaledDeltaTime());
            }

            // Maps -1..1 onto 0..(parent size minus handle size). With mW 200 and w 50, -1 gives
            // 0, 0 gives 75 and 1 gives 150, so the handle stays inside the parent.
            int leftForce = (int) (((currentHandleX * .5f) + .5f) * (mW - w));
            int bottomForce = (int) (((currentHandleY * .5f) + .5f) * (mH - h));

            handleRect.setInt("leftMargin", leftForce);
            // The units are set to Pixel because the values above are screen pixels.
            handleRect.setUnit("leftMargin", SUIUnit.UnitType.Pixel);

            handleRect.setInt("bottomMargin", bottomForce);
            handleRect.setUnit("bottomMargin", SUIUnit.UnitType.Pixel);
        }
    }

    @Override
    public void parallelDisabledUpdate(GameObject gm, boolean active) {
        super.parallelDisabledUpdate(gm, active);

        eventEntry.parallelDisabledUpdate();

        if (down) down = false;
        if (up) {
            up = false;
        }
    }

    public SUIEventEntry getEventEntry() {
        return eventEntry;
    }

    /**
     * Reports the continuous over state, while isDown and isUp report only the update in which it
     * changed.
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

    public boolean isSpherical() {
        return spherical;
    }

    public void setSpherical(boolean spherical) {
        this.spherical = spherical;
    }

    public OHString getAxisName() {
        return axisName;
    }

    public void setAxisName(OHString axisName) {
        this.axisName = axisName;
    }

    /**
     * Replaces the name object; the next parallelUpdate sees the new name fail compareName and
     * registers it again.
     */
    public void setAxisName(String axisName) { this.axisName = new OHString(axisName);}

    public Axis getInputAxis() {
        return inputAxis;
    }

    /**
     * Takes the axis's name so the next update's name check keeps this axis. Passing null keeps
     * the current name, so the axis is registered again by that name.
     */
    public void setInputAxis(Axis inputAxis) {
        if(inputAxis != null) axisName = new OHString(inputAxis.name);
        this.inputAxis = inputAxis;
    }

    public Vector2 getAxis() {
        return axis;
    }

    /**
     * Copies into the existing vector. Any update that has myRect overwrites it from touch input.
     */
    public void setAxis(Vector2 axis) {
        Objects.requireNonNull(axis, "Axis can't be null");

        this.axis.set(axis);
    }

    public float getLerpSpeed() {
        return lerpSpeed;
    }

    public void setLerpSpeed(float lerpSpeed) {
        this.lerpSpeed = lerpSpeed;
    }

    /**
     * Returns an empty list when context is null. Otherwise it builds plain settings, then a
     * "Global Axis" group and an "Event" group built from eventEntry.
     */
    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> entries = new LinkedList<>();

        if(context == null) return entries;

        {
            entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable value) {
                    if(value != null) spherical = value.booolean_value;
                }

                @Override
                public Variable get() {
                    return new Variable("", spherical ? "true" : "false");
                }
            }, "Spherical", InsEntry.Type.SLBoolean));

            entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable value) {
                    if(value != null) lerpSpeed = value.float_value;
                }

                @Override
                public Variable get() {
                    return new Variable("", lerpSpeed + "");
                }
            }, "Lerp", InsEntry.Type.SLFloat));


            entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable value) {
                    if(value != null) invertX = value.booolean_value;
                }

                @Override
                public Variable get() {
                    return new Variable("temp", invertX + "");
                }
            }, "Invert X", InsEntry.Type.SLBoolean, context));

            entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable value) {
                    if(value != null) invertY = value.booolean_value;
                }

                @Override
                public Variable get() {
                    return new Variable("temp", invertY + "");
                }
            }, "Invert Y", InsEntry.Type.SLBoolean, context));

        }

        {//eventos globais
            InsEntry entry = new InsEntry(new InsComponent("Global Axis", true));

            {
                entry.insComponent.topbarColor = R.color.inspector_uieventlistener;

                entry.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable value) {
                        if(value != null) enableGA = value.booolean_value;
                    }

                    @Override
                    public Variable get() {
                        return new Variable("temp", enableGA + "");
                    }
                }, "Enable", InsEntry.Type.SLBoolean, context));

                entry.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable value) {
                        if(value != null){
                            // Creates a name if there is none, then edits it in place;
                            // parallelUpdate picks the change up through compareName.
                            if(axisName == null) axisName = new OHString();

                            axisName.set(value.str_value);
                        }
                    }

                    @Override
                    public Variable get() {
                        return new Variable("temp", axisName.toString());
                    }
                }, "Axis name", InsEntry.Type.String, context));
            }

            entries.add(entry);
        }

        {//eventos
            InsEntry entry = new InsEntry(new InsComponent("Event", true, eventEditor));

            {
                entry.insComponent.topbarColor = R.color.interface_panel;

                entry.insComponent.entries.addAll(
                        eventEntry.getInspectorEntries(context, new SUIImageInspectorListener() {
                            @Override
                            public void refresh() {
                                reloadInspector();
                            }
                        }));

            }

            entries.add(entry);
        }

        return entries;
    }

    @Override
    public Type getType() {
        return Type.SUIJoystick;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        eventEntry.destroy();
    }

    @Override
    public void reloadFilesPaths(BuildDictionary buildDictionary) {}

    @Override
    public FilesDependency getDependencyFiles(DependencyRequest request) {
        return new FilesDependency();
    }

    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component clone() {
        // The event entry, axis name and handle target are cloned. Every other setting starts
        // from its default.
        SUIJoystick clone = new SUIJoystick(eventEntry.clone(), objectReference.clone());
        clone.axisName = OHString.clone(axisName);
        clone.handle = handle;
        return clone;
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
        if(run == null) run = new JAVARuntime.SUIJoystick(this);
        return run;
    }

    @Override
    public int getIconResource() {
        return R.drawable.sui_joystick;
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
     * Picks where the handle comes from: Child0 uses the SUIRect on the first child, and Other
     * uses objectReference.
     */
    public enum HandleObject{
        Child0, Other
    }
}
