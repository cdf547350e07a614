/*
 * Moves and turns its game object each frame from named input axes and a key, and only while the
 * game runs and is not paused. parallelUpdate reads the joystick axis and shifts the object on X
 * and Z at walk or run speed scaled by delta time, then reads the slide axis and yaws the object
 * around Y. The axis and key objects are looked up by name once and cached, then looked up again
 * whenever the stored name no longer matches. Inspector entries read the settings as strings and
 * apply edits by queuing the setters on the engine, with any setter exception shown as a toast on
 * the UI thread. A static block registers the class in ComponentDictionary so it can be listed
 * under the "Voxel" menu.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.PlayerSystem;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Core.Components.JCompiler.Runtime.JRTExternalMethod;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.Input;
import com.valrerix.enginestable.Engines.Input.VOS.Axis;
import com.valrerix.enginestable.Engines.Input.VOS.Key;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.NaNFixer;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.LinkedList;
import java.util.List;

public class VoxelPlayerController extends Component {
    public static final String SERIALIZED_NAME = "VoxelPlayerController";
    public static final Class SERIALIZED_CLASS_TYPE = VoxelPlayerController.class;

    static {
        // Runs once when the class loads, so the component is only offered by the dictionary after
        // something has touched this class.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            @Override
            public String getDisplayMenu() {
                return "Voxel";
            }
        });
    }

    @Expose
    private float walkSpeed = 2f;
    @Expose
    private float runSpeed = 4f;

    /**
     * Name passed to Input.getAxis, and its value drives movement.
     */
    @Expose
    private OHString joystickName = new OHString("joystick");

    /**
     * Name passed to Input.getKey, and while that key is pressed runSpeed replaces walkSpeed.
     */
    @Expose
    private OHString runButton = new OHString("run");

    /**
     * Multiplier on the slide axis x value when turning, with the sign flipped in parallelUpdate.
     */
    @Expose
    private float horizontalSlideSens = 5;

    @Expose
    private OHString horizontalSlideName = new OHString("slide");


    public VoxelPlayerController(float horizontalSlideSens) {
        super(SERIALIZED_NAME);

        this.horizontalSlideSens = horizontalSlideSens;
    }

    public VoxelPlayerController() {
        super(SERIALIZED_NAME);
    }


    /**
     * runButton is not a parameter here, so it keeps its default name.
     */
    public VoxelPlayerController(float walkSpeed, float runSpeed, OHString joystickName, float horizontalSlideSens, OHString horizontalSlideName) {
        super(SERIALIZED_NAME);

        this.walkSpeed = walkSpeed;
        this.runSpeed = runSpeed;
        this.joystickName = joystickName;
        this.horizontalSlideSens = horizontalSlideSens;
        this.horizontalSlideName = horizontalSlideName;

        this.joystickAxis = joystickAxis;
    }

    /**
     * Lookup caches kept valid by getJoystick, getHA and getRun, and they stay null while no input
     * with the wanted name exists.
     */
    private Axis joystickAxis;
    private Axis horizontalSlideAxis;
    private Key runK;

    @Override
    public void parallelUpdate(GameObject gameObject, boolean editorMode) {
        super.parallelUpdate(gameObject, editorMode);

        // Editor mode and pause both skip all movement and turning.
        if (GameController.isRunningExcludePaused()) {
            Vector2 direction = getJoystick();

            // A null direction means no axis is registered under joystickName, so the object does
            // not move that frame.
            if (direction != null) {
                float speed = walkSpeed;
                boolean run = getRun();

                if (run) {
                    speed = runSpeed;
                }

                // Y is never changed and X is negated. For example, direction (0.5, 1) at
                // walkSpeed 2 with a 0.016 delta gives x = -0.5*2*0.016 = -0.016 and z = 1*2*0.016
                // = 0.032. Each product goes through NaNFixer.fix before translate.
                gameObject.transform.translate(NaNFixer.fix(
                        -direction.x * speed * Time.getScaledDeltaTime()
                ), 0, NaNFixer.fix(
                        direction.y * speed * Time.getScaledDeltaTime()
                ));
            }

            Vector2 horizontal = getHA();

            // Only horizontal.x is used. For example, x = 1 with sensitivity 5 and a 0.02 delta
            // rotates by 1*-5*0.02 = -0.1 around Y.
            if (horizontal != null) {
                gameObject.transform.rotate(0, NaNFixer.fix(
                        horizontal.x * -horizontalSlideSens * Time.getScaledDeltaTime()
                ), 0);
            }
        }
    }

    /**
     * The lookup is repeated when the cache is empty or its name differs from joystickName, so a
     * rename through a setter takes effect on the next call with no explicit reset. A failed
     * lookup leaves the cache null, so it is retried on every call.
     */
    private Vector2 getJoystick() {
        if (joystickAxis == null || !joystickAxis.compareName(joystickName)) {
            joystickAxis = Input.getAxis(joystickName);
        }

        return joystickAxis != null ? joystickAxis.value : null;
    }

    /**
     * Same caching rule as getJoystick, keyed by horizontalSlideName.
     */
    private Vector2 getHA() {
        if (horizontalSlideAxis == null || !horizontalSlideAxis.compareName(horizontalSlideName)) {
            horizontalSlideAxis = Input.getAxis(horizontalSlideName);
        }

        return horizontalSlideAxis != null ? horizontalSlideAxis.value : null;
    }

    /**
     * Same caching rule for the key, and a missing key counts as not pressed.
     */
    private boolean getRun() {
        if (runK == null || !runK.compareName(runButton)) {
            runK = Input.getKey(runButton);
        }

        return runK != null ? runK.isPressed() : false;
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        // Entries appear in the order they are added: the five editable settings, then any
        // warnings.
        List<InsEntry> entries = new LinkedList();

        // set does not write the field directly but queues the setter with Engine.runOnEngine. Any
        // exception it throws is shown with Toast, which is posted through Main.runOnUIThread.
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable read) {
                if (read != null) {
                    Engine.runOnEngine(new JAVARuntime.Runnable() {
                        @Override
                        public void run() {
                            try {
                                setWalkSpeed(read.float_value);
                            } catch (Exception e) {
                                Main.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public Variable get() {
                // get returns the value as text with an empty name, for example "2.0" for the
                // default walk speed.
                return new Variable("", walkSpeed + "");
            }
        }, "Walk speed", InsEntry.Type.SLFloat));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable read) {
                if (read != null) {
                    Engine.runOnEngine(new JAVARuntime.Runnable() {
                        @Override
                        public void run() {
                            try {
                                setRunSpeed(read.float_value);
                            } catch (Exception e) {
                                Main.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public Variable get() {
                return new Variable("", runSpeed + "");
            }
        }, "Run speed", InsEntry.Type.SLFloat));

        // An empty name makes setJoystickName throw NullPointerException, and that message reaches
        // the user as the toast.
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable read) {
                if (read != null) {
                    Engine.runOnEngine(new JAVARuntime.Runnable() {
                        @Override
                        public void run() {
                            try {
                                setJoystickName(read.str_value);
                            } catch (Exception e) {
                                Main.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public Variable get() {
                // joystickName + "" turns the OHString into text through its toString.
                return new Variable("", joystickName + "");
            }
        }, "Joystick name", InsEntry.Type.SLString));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable read) {
                if (read != null) {
                    Engine.runOnEngine(new JAVARuntime.Runnable() {
                        @Override
                        public void run() {
                            try {
                                setHorizontalSlideSens(read.float_value);
                            } catch (Exception e) {
                                Main.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public Variable get() {
                return new Variable("", horizontalSlideSens + "");
            }
        }, "Slide sensibility", InsEntry.Type.SLFloat));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable read) {
                if (read != null) {
                    Engine.runOnEngine(new JAVARuntime.Runnable() {
                        @Override
                        public void run() {
                            try {
                                setHorizontalSlideName(read.str_value);
                            } catch (Exception e) {
                                Main.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public Variable get() {
                return new Variable("", horizontalSlideName + "");
            }
        }, "Slide axis name", InsEntry.Type.SLString));

        // Warnings are only checked while running, and the check calls getJoystick and getHA,
        // which also fill the caches.
        if (GameController.isRunningExcludePaused()) {
            if (getJoystick() == null) {
                entries.add(new InsEntry("Invalid joystick axis name", 12));
            }

            if (getHA() == null) {
                entries.add(new InsEntry("Invalid slide axis name", 12));
            }
        }

        return entries;
    }

    @Override
    public int getIconResource() {
        return super.getIconResource();
    }

    @Override
    public int iconPriority() {
        return super.iconPriority();
    }

    /**
     * Numbers are copied and each name is cloned, so the copy does not share OHString instances
     * with this one. The axis caches and the runtime wrapper are not copied, so the clone resolves
     * its own.
     */
    @Override
    public Component clone() {
        VoxelPlayerController ret = new VoxelPlayerController();

        ret.walkSpeed = walkSpeed;
        ret.runSpeed = runSpeed;
        ret.joystickName = joystickName.clone();
        ret.runButton = runButton.clone();
        ret.horizontalSlideName = horizontalSlideName.clone();
        ret.horizontalSlideSens = horizontalSlideSens;

        return ret;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Type getType() {
        return Type.VoxelPlayerController;
    }

    /**
     * Runtime wrapper, created on demand by toJAVARuntime or supplied through setRuntime.
     */
    JAVARuntime.Component run;

    @Override
    public void setRuntime(JAVARuntime.Component component) {
        this.run = component;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        // Created once and then returned again, so repeated calls give the same wrapper until
        // setRuntime replaces it.
        if (run == null) {
            run = new JAVARuntime.VoxelPlayerController(this);
        }
        return run;
    }

    /*
    JR EXTERNALS
     */

    @JRTExternalMethod
    public float getWalkSpeed() {
        // The methods marked @JRTExternalMethod are the same accessors that the inspector
        // callbacks use for the numeric settings.
        return walkSpeed;
    }

    @JRTExternalMethod
    public void setWalkSpeed(float walkSpeed) {
        this.walkSpeed = walkSpeed;
    }

    @JRTExternalMethod
    public float getRunSpeed() {
        return runSpeed;
    }

    @JRTExternalMethod
    public void setRunSpeed(float runSpeed) {
        this.runSpeed = runSpeed;
    }

    @JRTExternalMethod
    public String getJoystickName() {
        return joystickName.toString();
    }

    /**
     * Returns the stored instance itself, so changes to it change this component's axis name.
     */
    public OHString getJoystickNameOH() {
        return joystickName;
    }

    /**
     * Null or empty input throws NullPointerException and leaves the old name in place. Otherwise
     * the name is wrapped in a new OHString, and the cached axis fails compareName on the next
     * lookup.
     */
    @JRTExternalMethod
    public void setJoystickName(String joystickName) {
        if (joystickName == null || joystickName.isEmpty()) {
            throw new NullPointerException("Joystick name can't be null or empty");
        }

        this.joystickName = new OHString(joystickName);
    }

    /**
     * Stores the given OHString reference instead of copying it, after the same null or empty
     * check.
     */
    public void setJoystickName(OHString joystickName) {
        if (joystickName == null || joystickName.isEmpty()) {
            throw new NullPointerException("Joystick name can't be null or empty");
        }

        this.joystickName = joystickName;
    }

    @JRTExternalMethod
    public float getHorizontalSlideSens() {
        return horizontalSlideSens;
    }

    /**
     * No range check is made: zero stops turning and a negative value turns the other way.
     */
    @JRTExternalMethod
    public void setHorizontalSlideSens(float horizontalSlideSens) {
        this.horizontalSlideSens = horizontalSlideSens;
    }

    @JRTExternalMethod
    public String getHorizontalSlideName() {
        return horizontalSlideName.toString();
    }

    /**
     * Returns the stored instance itself, like getJoystickNameOH.
     */
    public OHString getHorizontalSlideNameOH() {
        return horizontalSlideName;
    }

    /**
     * Same validation as setJoystickName, so the inspector shows this message for an empty slide
     * axis name.
     */
    @JRTExternalMethod
    public void setHorizontalSlideName(String horizontalSlideName) {
        if (horizontalSlideName == null || horizontalSlideName.isEmpty()) {
            throw new NullPointerException("horizontalSlideName can't be null or empty");
        }

        this.horizontalSlideName = new OHString(horizontalSlideName);
    }

    /**
     * Stores the reference as given, after the null or empty check.
     */
    public void setHorizontalSlideName(OHString horizontalSlideName) {
        if (horizontalSlideName == null || horizontalSlideName.isEmpty()) {
            throw new NullPointerException("horizontalSlideName can't be null or empty");
        }

        this.horizontalSlideName = horizontalSlideName;
    }
}
