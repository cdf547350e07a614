/*
 * Drives a Light component on the same game object through an on/off pattern of characters, and
 * builds the editor inspector for those settings. On each parallelUpdate call, while the game runs
 * unpaused or playInEditor is set, it finds the Light and advances a timer by scaled delta time.
 * Once the timer reaches frequency, it reads the pattern character at step to pick the off or on
 * intensity and color, then moves step forward or backward with wrap-around. Every frame, not only
 * on steps, the light's intensity and color are blended toward the picked targets. Whether a Light
 * was found is kept in lastFrameHasLight, which the inspector reads to show a missing-light
 * message and an add button.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.ButtonViewCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentUtils.ComponentHandler;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Native.OHString.CharUtils;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.util.LinkedList;
import java.util.List;

public class BlinkLight extends Component {
    public static final String SERIALIZED_NAME = "BlinkLight";
    public static final Class SERIALIZED_CLASS_TYPE = BlinkLight.class;

    /**
     * Runtime wrapper for this component, created on first toJAVARuntime call and reused after
     * that unless setRuntime replaces it.
     */
    JAVARuntime.Component run;


    //blink status
    private ColorINT wantedColor;
    /**
     * These targets, with wantedColor above, are set only when a step fires; until the first step
     * wantedIntensity is 0, so the light's intensity blends toward 0, and wantedColor is null, so
     * the light's color is left alone.
     */
    private float wantedIntensity;


    /**
     * One character per step: a character equal to '0' ignoring case selects the off values, and
     * any other character selects the on values.
     */
    @Expose private OHString pattern = new OHString("010011010011010010");
    /**
     * Seconds of scaled time between steps, a period rather than a rate: 0.5 gives two steps per
     * second, and a value of 0 or less makes a step fire on every frame.
     */
    @Expose private float frequency = 0.5f;

    @Expose private float offIntensity = 0;
    @Expose private ColorINT offColor = new ColorINT(255, 0, 0);

    @Expose private float onIntensity = 1;
    @Expose private ColorINT onColor = new ColorINT(255, 180, 13);

    /**
     * Multiplied by the scaled delta time to form the blend factor, e.g. 5 × 0.02 = 0.1 for a 20
     * ms frame.
     */
    @Expose private float lerpSpeed = 5;
    /**
     * False walks the pattern from index 0 upward; true walks it downward, wrapping from 0 to the
     * last index.
     */
    @Expose private boolean reverse = false;
    /**
     * Lets the blinking run while the game is not running, e.g. in the editor.
     */
    @Expose private boolean playInEditor = true;




    /**
     * Accumulates scaled delta time and is reset to 0 when a step fires, so any overshoot past
     * frequency is dropped rather than carried over.
     */
    private float blinkTimer = 0;
    /**
     * Looks up the Light component on the game object each update.
     */
    private final ComponentHandler<Light> light = new ComponentHandler<>();
    /**
     * Index into pattern; the wrap logic keeps it in 0..length-1 for the current pattern, and the
     * pattern setters reset it to 0 so it never points past a shorter new pattern.
     */
    private int step = 0;

    /**
     * A single instance that is assigned to light.color, so after the first assignment the light's
     * color is this object and each lerpLocal call changes it in place.
     */
    private final ColorINT activeColor = new ColorINT();
    /**
     * Starts true so that no inspector reload happens until a frame finds no Light;
     * getInspectorEntries reads it to decide whether to show the missing-light entries.
     */
    private boolean lastFrameHasLight = true;

    static {
        // Runs when the class loads and registers the component under the "Prototyping" menu with
        // its serialized name and class.
        ComponentDictionary.add(new DefaultComponentInterface(){
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getDisplayMenu() {
                return "Prototyping";
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }
        });
    }

    /**
     * Keeps the field defaults declared above.
     */
    public BlinkLight(){
        super(SERIALIZED_NAME);
    }

    /**
     * Stores the given objects as they are; clone passes fresh copies here.
     */
    public BlinkLight(OHString pattern, float frequency, float offIntensity, ColorINT offColor, float onIntensity, ColorINT onColor, float lerpSpeed, boolean reverse, boolean playInEditor) {
        super(SERIALIZED_NAME);
        this.pattern = pattern;
        this.frequency = frequency;
        this.offIntensity = offIntensity;
        this.offColor = offColor;
        this.onIntensity = onIntensity;
        this.onColor = onColor;
        this.lerpSpeed = lerpSpeed;
        this.reverse = reverse;
        this.playInEditor = playInEditor;
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean editorOrientation) {
        super.parallelUpdate(gameObject, editorOrientation);
        // Nothing below runs, including the light-presence check, when the game is stopped or
        // paused and playInEditor is false.
        if(GameController.isRunningExcludePaused() || playInEditor){//If is game loop or have activity execution in editor enabled

            boolean hasLightOrTransform = false;

            //Find the light componenet
            final Light light = this.light.search(Type.Light, gameObject);
            // When no Light is found, hasLightOrTransform stays false and only the presence check
            // below runs.
            if(light != null){//If light exists

                hasLightOrTransform = true;

                //Decides what is the step
                if((blinkTimer += Time.getScaledDeltaTime()) >= frequency){//If is time to make a step

                    // With the default pattern and step 0, the character is '0', so offIntensity 0
                    // and offColor become the targets.
                    final boolean isOff = CharUtils.charactersEqualIgnoringCase(pattern.get(step), '0'); //Check if the current bit is '0' or '1'
                    wantedIntensity = isOff ? offIntensity : onIntensity; //Based on if is or isn't off, set the wantedIntensity value ot be the OffIntesity or OnIntensity
                    wantedColor = isOff ? offColor : onColor;

                    //Step increment or decrement based on reverse boolean
                    if(!reverse){//Step forward
                        step++;
                        // Example with a pattern of length 18: step 17 becomes 18 here and is
                        // wrapped to 0.
                        if(step >= pattern.length()){//if step is over the limit of pattern, return to 0
                            step = 0;
                        }

                    }else{//if not forward, then is backward
                        step--;
                        // Example with a pattern of length 18: step 0 becomes -1 here and is
                        // wrapped to 17.
                        if(step < 0){//if step is under the limit of pattern, goes back to the last element
                            step = pattern.length() - 1;
                        }
                    }

                    //Reset the blinkTime variable
                    blinkTimer = 0;
                }

                //After decide what is the wanted intensity and wanted color, lerp the value for the Light
                light.intensity = Mathf.lerp(light.intensity, wantedIntensity, lerpSpeed * Time.getScaledDeltaTime());
                // The intensity line above runs on every frame with the same blend factor as the
                // color; the color is skipped until the first step has chosen a target.
                if(wantedColor != null){
                    activeColor.lerpLocal(wantedColor, lerpSpeed * Time.getScaledDeltaTime());
                    // Assigns this component's activeColor object to the light, so the light
                    // shares it rather than holding a copy.
                    light.color = activeColor;
                }
            }

            // Reloads the inspector only when presence flips, e.g. when the Light is removed or
            // re-added, so the missing-light entries appear or disappear without a rebuild every
            // frame.
            if(hasLightOrTransform != lastFrameHasLight){//If have a diference from the hasLigh last frame
                lastFrameHasLight = hasLightOrTransform;
                reloadInspector();
            }
        }
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> entries = new LinkedList<>();

        // Shown only when the last checked update found no Light.
        if(!lastFrameHasLight){//If haven't have a light yet

            //Select the light message
            entries.add(new InsEntry("Missing light component on this object", 12, R.color.colorAccent));

            //New light button
            entries.add(new InsEntry(new ButtonViewCallBack() {
                @Override
                public void set(View view) {
                    // Skips adding when the game object fails ObjectUtils.notGarbage.
                    if(ObjectUtils.notGarbage(gameObject)){
                        gameObject.addComponent(new Light());

                        // The flag is set and the inspector rebuilt on the UI thread, but only
                        // after a task posted to the engine has run, so the rebuild comes after
                        // the component was added.
                        Engine.postOnEngine(new JAVARuntime.Runnable() {
                            @Override
                            public void run() {
                                Main.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lastFrameHasLight = true;
                                        reloadInspector();
                                    }
                                });
                            }
                        });
                    }
                }
            }, "Add new light", InsEntry.Type.Button));

        }

        //Pattern
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if(value != null){
                    // A null or empty string is refused with a toast and the old pattern stays; an
                    // accepted pattern resets step to 0 so the index fits the new length.
                    if(value.str_value != null && !value.str_value.isEmpty()){
                        pattern = new OHString(value.str_value);
                        step = 0;
                    }else{
                        Toast.makeText(context, "Pattern can't be empty", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + OHString.toString(pattern));
            }
        }, "Pattern", InsEntry.Type.SLString));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if(value != null){
                    // Any float is taken as is, including 0 or negative values.
                    frequency = value.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + frequency);
            }
        }, "Frequency", InsEntry.Type.SLFloat));


        //Off intensity
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if(value != null){
                    offIntensity = value.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + offIntensity);
            }
        }, "Off intensity", InsEntry.Type.SLFloat));

        //On Intensity
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if(value != null){
                    onIntensity = value.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + onIntensity);
            }
        }, "On intensity", InsEntry.Type.SLFloat));

        //OFF Color
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                // Copies the color value into the existing object instead of replacing it;
                // wantedColor may reference offColor, so a change reaches the light on the next
                // frame without waiting for a step.
                if(value != null && !value.isNull()){
                    if(offColor == null)
                        offColor = new ColorINT();
                    offColor.intColor = value.color_value.intColor;
                }
            }

            @Override
            public Variable get() {
                // Creates a color when the field is null so the color entry always has an object
                // to show.
                if(offColor == null)
                    offColor = new ColorINT();
                return new Variable("temp", offColor);
            }
        }, "Off color", InsEntry.Type.Color, context));

        //On Color
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                // Copies into the existing onColor object for the same reason as the off color:
                // wantedColor may reference it.
                if(value != null && !value.isNull()){
                    if(onColor == null)
                        onColor = new ColorINT();
                    onColor.intColor = value.color_value.intColor;
                }
            }

            @Override
            public Variable get() {
                if(onColor == null)
                    onColor = new ColorINT();
                return new Variable("temp", onColor);
            }
        }, "On color", InsEntry.Type.Color, context));

        //Lerp Speed
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if(value != null){
                    lerpSpeed = value.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + lerpSpeed);
            }
        }, "Lerp speed", InsEntry.Type.SLFloat));

        //Reverse
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if(value != null){
                    // A true value makes the next steps walk the pattern backward from the current
                    // step.
                    reverse = value.booolean_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + reverse);
            }
        }, "Reverse", InsEntry.Type.SLBoolean));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if(value != null){
                    playInEditor = value.booolean_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + playInEditor);
            }
        }, "Play in editor", InsEntry.Type.SLBoolean));
        return entries;
    }

    @Override
    public Component clone() {
        // Copies the pattern and colors so the clone shares no editable objects with this one;
        // timer, step, targets and the Light lookup start fresh in the clone.
        return new BlinkLight(OHString.clone(pattern),
                frequency,
                offIntensity,
                offColor != null ? offColor.clone() : new ColorINT(),
                onIntensity,
                onColor != null ? onColor.clone() : new ColorINT(),
                lerpSpeed,
                reverse,
                playInEditor
        );
    }

    @Override
    public int getIconResource() {
        return R.drawable.wo_light;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public int iconPriority() {
        return 2;
    }

    @Override
    public int getInspectorColor(Context context) {
        return R.color.inspector_light;
    }

    @Override
    public Type getType() {
        return Type.BlinkLight;
    }

    @Override
    public void setRuntime(JAVARuntime.Component runtime) {
        this.run = runtime;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        // Created once and then reused, so the runtime wrapper stays the same object.
        if(run == null)
            run = new JAVARuntime.BlinkLight(this);
        return run;
    }

    public float getFrequency() {
        return frequency;
    }

    public void setFrequency(float frequency) {
        this.frequency = frequency;
    }

    public OHString getPattern() {
        return pattern;
    }

    public String getPatternString() {
        return OHString.toString(pattern);
    }

    public void setPattern(OHString pattern) {
        // Resets step so the next step reads the new pattern from its first character.
        this.pattern = pattern;
        step = 0;
    }

    /**
     * Wraps the string in a new OHString and resets step to 0, like the other setter.
     */
    public void setPattern(String patternString) {
        this.pattern = new OHString(patternString);
        step = 0;
    }

    public float getOffIntensity() {
        return offIntensity;
    }

    public void setOffIntensity(float offIntensity) {
        this.offIntensity = offIntensity;
    }

    public float getOnIntensity() {
        return onIntensity;
    }

    public void setOnIntensity(float onIntensity) {
        this.onIntensity = onIntensity;
    }

    public float getLerpSpeed() {
        return lerpSpeed;
    }

    public void setLerpSpeed(float lerpSpeed) {
        this.lerpSpeed = lerpSpeed;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }
}
