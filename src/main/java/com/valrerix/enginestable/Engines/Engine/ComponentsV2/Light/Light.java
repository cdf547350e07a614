/*
 * Scene light component that registers with the component dictionary, keeps the serialized light
 * settings, and works out the matrices and visibility tests used for lighting and shadow maps.
 * Each frame, start or update adds the light to the graphics engine once and runs the bake timer.
 * parallelUpdate then rebuilds the view and projection matrices when the transform or the settings
 * change, refreshes the combined light-space matrix and the frustum tester, and turns the spot
 * angles into dot-product scalars. For Sun lights, calculateShadowViewMatrixForCamera replaces the
 * view so that it follows a camera. disabledUpdate and onDetach take the light out of the graphics
 * engine and delete its shadow framebuffer.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light;

import JAVARuntime.CustomLightShadowViewCalculator;

import android.content.Context;
import android.graphics.Color;
import android.opengl.Matrix;
import android.os.Handler;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.TabCallbacks;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.FrustumPlanes.FrustumVisibilityTester;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ExtraMenuComponent;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Engine.Vector.AABB;
import com.valrerix.enginestable.Engines.Engine.Vector.Matrix4;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Graphics.FBOS.FrameBuffer;
import com.valrerix.enginestable.Engines.Graphics.GraphicsEngine;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.MatrixUtils;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Light extends Component implements Serializable {

    public static final String SERIALIZED_NAME = "Light";
    public static final Class SERIALIZED_CLASS_TYPE = Light.class;

    static {
        // Runs once at class load, so the component menu can list this type before any Light
        // exists; the three extra entries each build a fresh Light with the matching Type.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public List<ExtraMenuComponent> getExtraMenu() {
                // A new list and new menu entries are built on every call, so callers never share
                // instances.
                List<ExtraMenuComponent> extras = new ArrayList<>();

                extras.add(new ExtraMenuComponent() {
                    @Override
                    public Component newInstance(GameObject obj) {
                        return new Light(Type.Sun);
                    }

                    @Override
                    public String getTittle() {
                        return "Sun Light";
                    }
                });
                extras.add(new ExtraMenuComponent() {
                    @Override
                    public Component newInstance(GameObject obj) {
                        return new Light(Type.Point);
                    }

                    @Override
                    public String getTittle() {
                        return "Point Light";
                    }
                });
                extras.add(new ExtraMenuComponent() {
                    @Override
                    public Component newInstance(GameObject obj) {
                        return new Light(Type.Spot);
                    }

                    @Override
                    public String getTittle() {
                        return "Spot Light";
                    }
                });

                return extras;
            }

            @Override
            public String getDisplayMenu() {
                return SERIALIZED_NAME;
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }
        });
    }

    /**
     * Shadow-map framebuffer held by this light; clearBuffers deletes it and sets the field to
     * null when the light is disabled or detached.
     */
    public FrameBuffer shadowMaping;
    public enum Type {Sun, Spot, Point}
    /**
     * When set, it takes over the Sun's camera-fitted shadow view in
     * calculateShadowViewMatrixForCamera by filling the position, target and up vectors.
     */
    public CustomLightShadowViewCalculator customLightShadowViewCalculator;

    /**
     * Cached runtime wrapper, created lazily by toJAVARuntime or injected through setRuntime.
     */
    JAVARuntime.Component run;
    @Expose
    private InspectorEditor bakeCompEditor, shadowCompEditor, shadowTypeCompEditor;
    @Expose
    public char version = 0;

    @Expose
    public float intensity = 1;
    @Expose
    public Type type;
    @Expose
    public ColorINT color = new ColorINT(Color.argb(255, 255, 255, 255));
    @Expose
    public float diameter = 64;
    @Expose
    public float distance = 10;
    @Expose
    public float minAngle = 25;
    @Expose
    public float maxAngle = 35;

    //Sun shadow
    @Expose
    public float shadowVisibleDistance = 64;
    @Expose
    public float shadowFadeLength = 5;

    @Expose
    public float minimalDistance = 0.2f;
    @Expose
    public float minBias = 0.004f, maxBias = 0.005f;
    @Expose
    public int bakeType = 1; // 1 = blinking, 0 = static
    /**
     * The f suffix makes this float division, so the default is 0.041 seconds rather than integer
     * 0.
     */
    @Expose
    public float bakeDelay = 41/1000f;
    /**
     * When false, drawMap always returns true, so the shadow map is redrawn every frame regardless
     * of bakeCalculated.
     */
    @Expose
    public boolean allowBake;
    @Expose
    public float shadowStrength = 1;
    @Expose
    public int shadowResolution = 512;
    @Expose
    public float shadowBlurSize = 0.4f;
    /**
     * While false, drawMap asks for a redraw; the blinking bake timer in everyUpdate sets it back
     * to false each time the delay elapses.
     */
    @Expose
    public boolean bakeCalculated;
    @Expose
    public boolean allowShadow = false;

    /**
     * Accumulates unscaled delta time toward bakeDelay; it is reset to 0 rather than reduced, so
     * any overshoot past the delay is dropped.
     */
    public float bakeDelayTimer = 0;

    /**
     * Per-thread scratch matrix and vector for isVisible, so concurrent callers on different
     * threads do not overwrite each other's temporaries and no allocation happens per call.
     */
    private static final ThreadLocal<Matrix4> isVisibleMatrix4 = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };
    private static final ThreadLocal<Vector3> isVisibleVec3 = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    /**
     * Rebuilt in parallelUpdate from frustumMatrix and viewMatrix whenever either changes; only
     * Spot lights consult it, because Sun and Point answer visibility without it.
     */
    private final FrustumVisibilityTester frustumVisibilityTester = new FrustumVisibilityTester();
    /**
     * Light position copied from the transform on every parallelUpdate; the Point visibility tests
     * measure distance from it.
     */
    private final Vector3 globalPosition = new Vector3();
    public final Vector3 lightDirection = new Vector3();
    /**
     * The initial values are replaced on the first parallelUpdate with cosines derived from the
     * spot angles.
     */
    public float minAngleDotScalar = 25, maxAngleDotScalar = 35;
    /**
     * Unit x axis; dotting (cos a, sin a) with it yields cos a, which is how the angle scalars are
     * produced.
     */
    private final Vector2 DS_angleZero = new Vector2(1, 0);
    private final Vector2 DS_angleRot = new Vector2(0, 0);

    /**
     * Column-major 4x4 matrices in the android.opengl.Matrix layout; the inverse is kept in step
     * with each rewrite of the view.
     */
    private final float[] viewMatrix = new float[16], inverseViewMatrix = new float[16];
    /**
     * Lets a static transform build its view only once; other transform states rebuild it on every
     * call.
     */
    private boolean viewCalculated = false;
    /**
     * Scratch vectors reused by calculateShadowViewMatrixForCamera so that the per-camera fit
     * allocates nothing.
     */
    private final Vector3 cvm_lightForward = new Vector3(), cvm_lightUp = new Vector3();
    private final Vector3 cvm_pos = new Vector3(), cvm_targetPos = new Vector3();
    private final Vector3 cvm_cameraGP = new Vector3(), cvm_cameraForward = new Vector3();
    private boolean sunViewCalculated = false;
    private final float[] frustumMatrix = new float[16], inverseFrustumMatrix = new float[16];
    /**
     * Inputs used for the last projection build; calculateFrustum compares them against the
     * current settings, and the failure paths set them to -1 to force a retry on the next call.
     */
    private float calculatedDiameter = 0, calculatedMinDistance = -1, calculatedMaxDistance = -1, calculatedShadowDistance = -1;
    private boolean frustumCalculated = false;
    /**
     * Projection times view, recomputed whenever either matrix changes.
     */
    public final float[] lightSpaceMatrix = new float[16];

    /**
     * Tracks whether the graphics engine currently holds this light, so adds and removes are not
     * repeated.
     */
    private boolean onGraphics;


    /**
     * The defaults give a Point light with shadows off.
     */
    public Light() {
        super(SERIALIZED_NAME);
        allowShadow = false;
        type = Type.Point;
    }

    public Light(float intensity) {
        super(SERIALIZED_NAME);
        this.intensity = intensity;
        minAngle = 30;
        type = Type.Point;
        allowShadow = false;
    }

    /**
     * Maps 0 to Sun, 1 to Point and 2 to Spot, setting a diameter for each; any other value falls
     * back to Sun with the field default diameter of 64. The inspector dropdown uses a different
     * index order.
     */
    public Light(int type) {
        super(SERIALIZED_NAME);
        Type t = Type.Sun;
        switch(type){
            case 0:
                t = Type.Sun;
                diameter = 64;
                break;
            case 1:
                t = Type.Point;
                diameter = 10;
                break;
            case 2:
                t = Type.Spot;
                diameter = 64;
                break;
        }
        this.type = t;
        intensity = 1;
        minAngle = 30;
        allowShadow = false;
    }

    public Light(Type type) {
        super(SERIALIZED_NAME);
        intensity = 1;
        minAngle = 30;
        this.type = type;
        allowShadow = false;
    }

    public Light(Type type, float intensity) {
        super(SERIALIZED_NAME);
        this.intensity = intensity;
        minAngle = 30;
        this.type = type;
        allowShadow = false;
    }

    public Light(Type type, float intensity, float diameter) {
        super(SERIALIZED_NAME);
        this.intensity = intensity;
        minAngle = 30;
        this.diameter = diameter;
        this.type = type;
        allowShadow = false;
    }

    public Light(Type type, float intensity, float diameter, float distance) {
        super(SERIALIZED_NAME);
        this.intensity = intensity;
        minAngle = 30;
        this.type = type;
        this.diameter = diameter;
        this.distance = distance;
        allowShadow = false;
    }

    /**
     * nearPlane is stored as minimalDistance; shadowStrength and the shadow visible and fade
     * distances are not parameters and keep their field defaults.
     */
    public Light(Type type, float intensity, ColorINT color, float diameter, float distance, float nearPlane, int shadowResolution, boolean allowShadow, float minAngle, float maxAngle, float minBias, float maxBias, boolean allowBake, int bakeType, float bakeDelay) {
        super(SERIALIZED_NAME);
        this.type = type;
        this.intensity = intensity;
        this.color = color;
        this.diameter = diameter;
        this.distance = distance;
        this.minimalDistance = nearPlane;
        this.shadowResolution = shadowResolution;
        this.allowShadow = allowShadow;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        this.minBias = minBias;
        this.maxBias = maxBias;
        this.allowBake = allowBake;
        this.bakeType = bakeType;
        this.bakeDelay = bakeDelay;
    }

    /**
     * Running the per-frame work here registers the light with the graphics engine on its first
     * frame instead of waiting for the first update.
     */
    @Override
    public void start(GameObject gameObject, boolean selected) {
        super.start(gameObject, selected);
        everyUpdate(gameObject, selected);
    }

    @Override
    public void update(GameObject gameObject, boolean selected) {
        super.update(gameObject, selected);
        everyUpdate(gameObject, selected);
    }

    /**
     * Registers with the graphics engine at most once until a remove clears onGraphics. In
     * Blinking bake mode, the unscaled time is summed until it reaches bakeDelay; then
     * bakeCalculated is cleared so that drawMap requests a new shadow map. Example: with bakeDelay
     * 0.041 at about 0.0167 s per frame, the third frame reaches 0.05 and triggers, so the map
     * refreshes every third frame.
     */
    private void everyUpdate(GameObject gameObject, boolean selected) {
        if(!onGraphics) {
            Engine.graphicsEngine.addLight(this);
            onGraphics = true;
        }

        if(allowBake){
            if(bakeType == 1){
                bakeDelayTimer += Time.getUnscaledDeltaTime() * 1;
                if(bakeDelayTimer >= bakeDelay){
                    bakeCalculated = false;
                    bakeDelayTimer = 0;
                }
            }
        }
    }

    /**
     * Unregisters once and frees the shadow map; on later disabled frames clearBuffers does
     * nothing because the field is already null.
     */
    @Override
    public void disabledUpdate(GameObject gameObject, boolean selected) {
        super.disabledUpdate(gameObject, selected);
        if(onGraphics) {
            Engine.graphicsEngine.removeLight(this);
            onGraphics = false;
        }

        clearBuffers();
    }

    /**
     * The matrices must be recalculated before the tester and the light-space product are
     * refreshed, and that refresh is skipped when neither the view nor the projection changed. For
     * Sun lights, calculateShadowViewMatrixForCamera may later overwrite viewMatrix and
     * lightSpaceMatrix for a specific camera.
     */
    @Override
    public void parallelUpdate(GameObject gameObject, boolean selected) {
        super.parallelUpdate(gameObject, selected);

        boolean transformCalculated = calculateViewMatrix();
        boolean frustumCalculated = calculateFrustum(GraphicsEngine.width, GraphicsEngine.height);

        if(transformCalculated || frustumCalculated){
            frustumVisibilityTester.calculateFrustum(frustumMatrix, viewMatrix);
            MatrixUtils.multiply(lightSpaceMatrix, frustumMatrix, viewMatrix);
        }

        gameObject.transform.getGlobalPosition(globalPosition);
        gameObject.transform.forward(lightDirection);

        // Both angles are passed through Mathf.rangeConverter from the 0..360 range into 45..135
        // before taking sine and cosine. getMaxAngle may first raise the stored maxAngle to
        // minAngle.
        float rotMin = Mathf.rangeConverter(getMinAngle(), 0, 360, 45, 135), rotMax = Mathf.rangeConverter(getMaxAngle(), 0, 360, 45, 135);
        final float minAngleCOS = Mathf.cos(rotMin), minAngleSIN = Mathf.sin(rotMin);
        final float maxAngleCOS = Mathf.cos(rotMax), maxAngleSIN = Mathf.sin(rotMax);
        DS_angleRot.set(minAngleCOS, minAngleSIN);
        // Dotting with (1, 0) keeps only the cosine component, which becomes the value exposed
        // through getMinAngleInDotScalar and getMaxAngleInDotScalar.
        minAngleDotScalar = DS_angleRot.dot(DS_angleZero);
        DS_angleRot.set(maxAngleCOS, maxAngleSIN);
        maxAngleDotScalar = DS_angleRot.dot(DS_angleZero);
    }

    @Override
    public Component.Type getType() {
        return Component.Type.Light;
    }

    /**
     * Returns an empty list without a context, because the string resources cannot be read. The
     * entries depend on the current type, so a type change rebuilds them through reloadInspector.
     */
    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> entries = new LinkedList<>();

        if(context == null)
            return entries;

        // Dropdown order is Point, Spot, Sun, and the index handling in the setter below must keep
        // that order.
        List<String> lightTypes = new ArrayList<>();

        lightTypes.add("Point");
        lightTypes.add("Spot");
        lightTypes.add("Sun");

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    final int index = variable.int_value;

                    // The type change is queued onto the engine thread so it does not happen in
                    // the middle of an engine frame. The inspector is reloaded afterwards so the
                    // entries for the new type appear.
                    Engine.runOnEngine(new JAVARuntime.Runnable() {
                        @Override
                        public void run() {
                            if (index == 0) {
                                Light.this.type = Type.Point;
                            } else if (index == 1) {
                                Light.this.type = Type.Spot;
                            } else if (index == 2) {
                                Light.this.type = Type.Sun;
                            }
                            Light.this.reloadInspector();
                        }
                    });

                }
            }

            @Override
            public Variable get() {
                // Returns no value; the current selection reaches the dropdown instead as the type
                // name passed to the entry.
                return null;
            }
        }, "" + type.toString(), lightTypes, InsEntry.Type.SLDropdown, "Type"));

        //Intensity entry

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                if (var != null)
                    intensity = var.float_value;
            }

            @Override
            public Variable get() {
                return new Variable("", intensity + "");
            }
        }, context.getResources().getString(R.string.activity_editor_inspector_light_intensity), InsEntry.Type.SLFloat));

        //Color entry

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                if (var != null) {
                    if (!var.isNull())
                        color.intColor = var.color_value.intColor;
                }
            }

            @Override
            public Variable get() {
                return new Variable("temp", color);
            }
        }, "Color", InsEntry.Type.Color, context));

        // Point lights edit their diameter, Spot lights edit distance and cone angles, and Sun
        // lights have no extra size entries.
        if (type == Type.Point) {
            entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable var) {
                    if (var != null)
                        diameter = var.float_value;
                }

                @Override
                public Variable get() {
                    return new Variable("", diameter + "");
                }
            }, context.getResources().getString(R.string.activity_editor_inspector_light_diameter), InsEntry.Type.SLFloat));
        } else if (type == Type.Spot) {
            entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable var) {
                    if (var != null)
                        distance = var.float_value;
                }

                @Override
                public Variable get() {
                    return new Variable("", distance + "");
                }
            }, "Distance", InsEntry.Type.SLFloat));

            entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable var) {
                    if (var != null)
                        minAngle = var.float_value;
                }

                @Override
                public Variable get() {
                    return new Variable("", minAngle + "");
                }
            }, "MinAngle", InsEntry.Type.SLFloat));

            entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable var) {
                    if (var != null)
                        maxAngle = var.float_value;
                }

                @Override
                public Variable get() {
                    return new Variable("", maxAngle + "");
                }
            }, "MaxAngle", InsEntry.Type.SLFloat));
        }

        // Point lights get no shadow section. The collapsible editors are created once and reused
        // each time the entries are rebuilt.
        if (type != Type.Point) {
            if (shadowCompEditor == null)
                shadowCompEditor = new InspectorEditor(false);

            InsEntry _shadowAlowFlag = new InsEntry(new InsComponent("Shadow", allowShadow, new InsEntryCallBack() {
                @Override
                public void set(Variable var) {
                    if (var != null)
                        allowShadow = var.booolean_value;
                }

                @Override
                public Variable get() {
                    return new Variable("", allowShadow);
                }
            }, shadowCompEditor));
            _shadowAlowFlag.insComponent.topbarColor = R.color.mp_back;

            _shadowAlowFlag.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable var) {
                    if (var != null)
                        shadowStrength = var.float_value;
                }

                @Override
                public Variable get() {
                    return new Variable("", shadowStrength + "");
                }
            }, "Shadow strength ", InsEntry.Type.SLFloatSlider, 0, 1, 0));

            _shadowAlowFlag.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable var) {
                    if (var != null)
                        shadowResolution = var.int_value;
                }

                @Override
                public Variable get() {
                    return new Variable("", shadowResolution + "");
                }
            }, "Shadow resolution", InsEntry.Type.SLInt));

            _shadowAlowFlag.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable var) {
                    if (var != null)
                        minBias = var.float_value;
                }

                @Override
                public Variable get() {
                    return new Variable("", minBias + "");
                }
            }, "Min bias", InsEntry.Type.SLFloat));
            _shadowAlowFlag.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable var) {
                    if (var != null)
                        maxBias = var.float_value;
                }

                @Override
                public Variable get() {
                    return new Variable("", maxBias + "");
                }
            }, "Max bias", InsEntry.Type.SLFloat));

            _shadowAlowFlag.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable var) {
                    if (var != null)
                        shadowVisibleDistance = var.float_value;
                }

                @Override
                public Variable get() {
                    return new Variable("", shadowVisibleDistance + "");
                }
            }, "Visible distance", InsEntry.Type.SLFloat));

            _shadowAlowFlag.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable var) {
                    if (var != null)
                        shadowFadeLength = var.float_value;
                }

                @Override
                public Variable get() {
                    return new Variable("", shadowFadeLength + "");
                }
            }, "Fade length", InsEntry.Type.SLFloat));

            _shadowAlowFlag.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable var) {
                    if (var != null)
                        minimalDistance = var.float_value;
                }

                @Override
                public Variable get() {
                    // Shows the clamped value, so a stored minimalDistance below 0.01 appears as
                    // 0.01.
                    return new Variable("", getMinimalDistance() + "");
                }
            }, "Shadow minimal distance", InsEntry.Type.SLFloat));

            if (bakeCompEditor == null)
                bakeCompEditor = new InspectorEditor(false);

            InsEntry _bakeAlowFlag = new InsEntry(new InsComponent("Bake", allowBake, new InsEntryCallBack() {
                @Override
                public void set(Variable var) {
                    if (var != null)
                        allowBake = var.booolean_value;
                }

                @Override
                public Variable get() {
                    return new Variable("", allowBake);
                }
            }, bakeCompEditor));
            _bakeAlowFlag.insComponent.topbarColor = R.color.mp_back;

            // Tab index 0 is Static and 1 is Blinking, matching the bakeType values. Switching to
            // Blinking with a zero delay sets 0.5 s, so the timer does not fire on every frame.
            _bakeAlowFlag.insComponent.entries.add(new InsEntry(new String[]{"Static", "Blinking"}, bakeType, new TabCallbacks() {
                @Override
                public void onTabSelected(TabLayout.Tab tab, int id) {
                    bakeType = id;

                    if (bakeType == 1 && bakeDelay == 0)
                        bakeDelay = 0.5f;

                    // The reload is posted 50 ms later on the calling thread's looper, so the
                    // Delay entry appears or disappears to match the new bake type.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloadInspector();
                        }
                    }, 50);
                }
            }));

            // Only Blinking mode uses a delay, so the entry is added for that mode alone.
            if (bakeType == 1) {
                _bakeAlowFlag.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable var) {
                        if (var != null)
                            bakeDelay = var.float_value;
                    }

                    @Override
                    public Variable get() {
                        return new Variable("", bakeDelay + "");
                    }
                }, "Delay", InsEntry.Type.SLFloat));
            }

            // The bake section sits inside the shadow section, because baking only applies to
            // shadow maps.
            _shadowAlowFlag.insComponent.entries.add(_bakeAlowFlag);

            entries.add(_shadowAlowFlag);
        }

        return entries;
    }

    /**
     * Deletes the GPU framebuffer before dropping the reference, so no buffer is left orphaned;
     * repeated calls do nothing.
     */
    public void clearBuffers(){
        if(shadowMaping != null){
            shadowMaping.delete();
            shadowMaping = null;
        }
    }

    /**
     * Copies only the editable settings. The color goes through ColorINT.clone instead of sharing
     * the reference, while matrices, registration state, the framebuffer, editors, the custom
     * calculator and the runtime wrapper start fresh on the copy.
     */
    @Override
    public Component clone() {
        Light light = new Light();
        light.type = this.type;
        light.intensity = this.intensity;
        light.color = ColorINT.clone(this.color);
        light.diameter = this.diameter;
        light.distance = this.distance;
        light.minimalDistance = this.minimalDistance;
        light.shadowResolution = this.shadowResolution;
        light.shadowStrength = this.shadowStrength;
        light.allowShadow = this.allowShadow;
        light.minAngle = this.minAngle;
        light.maxAngle = this.maxAngle;
        light.minBias = this.minBias;
        light.maxBias = this.maxBias;
        light.allowBake = this.allowBake;
        light.bakeType = this.bakeType;
        light.bakeDelay = this.bakeDelay;
        light.shadowFadeLength = this.shadowFadeLength;
        light.shadowVisibleDistance = this.shadowVisibleDistance;
        return light;
    }

    /**
     * Same cleanup as disabledUpdate, done before the base class detaches.
     */
    @Override
    public void onDetach() {
        if(onGraphics) {
            Engine.graphicsEngine.removeLight(this);
            onGraphics = false;
        }

        clearBuffers();
        super.onDetach();
    }

    @Override
    public int getIconResource() {
        return R.drawable.wo_light;
    }

    @Override
    public int getInspectorColor(Context context) {
        return R.color.inspector_light;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public int iconPriority() {
        return 2;
    }

    /**
     * Needs an attached gameObject with a transform. It looks from the global position toward
     * position plus forward, using the transform's up vector. It returns true only when it rebuilt
     * the matrix, so parallelUpdate knows to refresh the values that depend on it.
     */
    public boolean calculateViewMatrix(){
        boolean willCalculate = gameObject.transform.getState() == Transform.State.STATIC ? !viewCalculated : true;

        if(!willCalculate) return false;

        Vector3 pos = gameObject.transform.getGlobalPosition();
        Vector3 forward = gameObject.transform.forward();
        Vector3 up = gameObject.transform.up();
        viewCalculated = true;
        Matrix.setLookAtM(viewMatrix, 0, pos.x, pos.y, pos.z, pos.x+forward.x, pos.y+forward.y, pos.z+forward.z, up.x, up.y, up.z);
        // Reset to identity first: invertM returns false without writing when the matrix is
        // singular, so the inverse would otherwise keep stale values.
        Matrix.setIdentityM(inverseViewMatrix, 0);
        Matrix.invertM(inverseViewMatrix, 0, viewMatrix, 0);
        return true;
    }

    /**
     * Without baking, the shadow map is drawn every frame; with baking, it is drawn only until
     * bakeCalculated becomes true.
     */
    public boolean drawMap(){
        if(!allowBake) return true;
        return !bakeCalculated;
    }

    /**
     * Rebuilds when the transform is not static, on the first build, or when the diameter, the
     * clamped near distance, the range or the effective shadow distance differ from the cached
     * values. Point lights update the cache but build no projection and return false.
     */
    private boolean calculateFrustum(int w, int h) {
        if (gameObject != null && gameObject.transform != null) {
            boolean willCalculate = gameObject.transform.getState() == Transform.State.STATIC ? !frustumCalculated : true;
            if (calculatedDiameter != diameter) {
                willCalculate = true;
            } else if (calculatedMinDistance != getMinimalDistance()) {
                willCalculate = true;
            } else if (calculatedMaxDistance != getDistance()) {
                willCalculate = true;
            } else if (calculatedShadowDistance != getShadowVisibleDistance()){
                willCalculate = true;
            }

            if (!willCalculate) return false;

            calculatedDiameter = diameter;
            calculatedMinDistance = getMinimalDistance();
            calculatedMaxDistance = getDistance();
            calculatedShadowDistance = getShadowVisibleDistance();

            // Sun uses an orthographic box whose half-extent is half the shadow visible distance,
            // with depth from 1 to that distance. Example: a distance of 64 gives a ±32 box
            // covering depths 1..64.
            if (type == Type.Sun) {
                float distance = shadowVisibleDistance;
                float diameter = shadowVisibleDistance / 2;
                // A distance of 1 would make near equal far, which orthoM rejects; resetting the
                // cache forces another attempt once the value changes.
                if (shadowVisibleDistance == 1) {
                    calculatedDiameter = -1;
                    calculatedMaxDistance = -1;
                    calculatedMinDistance = -1;
                    return false;
                } else {
                    try {
                        frustumCalculated = true;
                        Matrix.orthoM(frustumMatrix, 0, -diameter, diameter, -diameter, diameter, 1, distance);
                        Matrix.setIdentityM(inverseFrustumMatrix, 0);
                        Matrix.invertM(inverseFrustumMatrix, 0, frustumMatrix, 0);
                        return true;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        calculatedDiameter = -1;
                        calculatedMaxDistance = -1;
                        calculatedMinDistance = -1;
                        return false;
                    }
                }
            } else if(type == Type.Spot) {
                // The far plane is the range squared and the vertical field of view is maxAngle
                // plus 35 degrees. Example: distance 10 and maxAngle 35 give far 100 and a 70°
                // fov. The aspect ratio comes from the current render width and height.
                float near = getMinimalDistance();
                float far = getDistance() * getDistance();
                float aspectRatio = (float) w / (float) h;
                float angle = getMaxAngle() + 35;
                try {
                    Matrix.perspectiveM(frustumMatrix, 0, angle, aspectRatio, near, far);
                    Matrix.setIdentityM(inverseFrustumMatrix, 0);
                    Matrix.invertM(inverseFrustumMatrix, 0, frustumMatrix, 0);
                    return true;
                }catch (IllegalArgumentException e){
                    e.printStackTrace();
                    calculatedDiameter = -1;
                    calculatedMaxDistance = -1;
                    calculatedMinDistance = -1;
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Mirrors the planes used in calculateFrustum: Sun uses 1..shadowVisibleDistance and Spot uses
     * minimalDistance..distance². Point uses the clamped minimal distance and the raw distance
     * field.
     */
    public float getNearPlane(){
        if(type == Type.Sun){
            return 1;
        }

        return getMinimalDistance();
    }

    public float getFarPlane(){
        if(type == Type.Sun){
            return shadowVisibleDistance;
        }
        if(type == Type.Spot){
            return getDistance() * getDistance();
        }

        return distance;
    }

    /**
     * Returns the live array, which the next recalculation rewrites in place; callers that need a
     * snapshot must copy it.
     */
    public float[] getViewMatrix() {
        return viewMatrix;
    }

    public float[] getFrustumMatrix() {
        return frustumMatrix;
    }

    public float[] getInverseViewMatrix() {
        return inverseViewMatrix;
    }

    public float[] getInverseFrustumMatrix() {
        return inverseFrustumMatrix;
    }

    public float[] getLightSpaceMatrix(){
        return lightSpaceMatrix;
    }

    /**
     * Only Sun lights are affected. This method rewrites viewMatrix, so it must run after
     * parallelUpdate in a frame, because calculateViewMatrix rewrites the view from the transform
     * whenever it recalculates. It reuses the current frustumMatrix to refresh lightSpaceMatrix.
     */
    public void calculateShadowViewMatrixForCamera(Camera camera){
        if(type == Type.Sun){
            if(customLightShadowViewCalculator != null) {
                customLightShadowViewCalculator.calculate((JAVARuntime.Camera) camera.toJAVARuntime(), (JAVARuntime.Light) toJAVARuntime(), cvm_pos.toJAVARuntime(), cvm_targetPos.toJAVARuntime(), cvm_lightUp.toJAVARuntime());

                // After the custom calculator runs, cvm_targetPos is treated as a direction: it is
                // normalized and then offset by the position, so the look-at target sits one unit
                // ahead of the eye.
                cvm_targetPos.normalizeLocal();
                cvm_lightUp.normalizeLocal();
                cvm_targetPos.addLocal(cvm_pos);
            }else {
                // The eye is placed a quarter of the shadow distance ahead of the camera and
                // pulled back the same amount against the light direction, so the shadow box
                // covers what the camera sees.
                float pivotPointScalar = shadowVisibleDistance / 4;

                camera.gameObject.transform.getGlobalPosition(cvm_cameraGP);
                camera.gameObject.transform.forward(cvm_cameraForward);
                gameObject.transform.up(cvm_lightUp);
                gameObject.transform.forward(cvm_lightForward);

                cvm_pos.x = cvm_cameraForward.x * pivotPointScalar - cvm_lightForward.x * pivotPointScalar + cvm_cameraGP.x;
                cvm_pos.y = cvm_cameraForward.y * pivotPointScalar - cvm_lightForward.y * pivotPointScalar + cvm_cameraGP.y;
                cvm_pos.z = cvm_cameraForward.z * pivotPointScalar - cvm_lightForward.z * pivotPointScalar + cvm_cameraGP.z;

                // The more the light's up vector lines up with world up, the further back along
                // the light direction the eye moves. Example: with shadowVisibleDistance 64 the
                // pivot is 16; a camera at the origin facing +z and a light pointing straight down
                // with up (0,0,1) give upSimilarity 0 and an eye at (0,16,16).
                final float upSimilarity = Math.abs(cvm_lightUp.dot(Vector3.up()));
                cvm_pos.x -= cvm_lightForward.x * pivotPointScalar * upSimilarity;
                cvm_pos.y -= cvm_lightForward.y * pivotPointScalar * upSimilarity;
                cvm_pos.z -= cvm_lightForward.z * pivotPointScalar * upSimilarity;

                // The target is one unit along the light's forward vector, so the view looks
                // exactly along the light direction.
                cvm_targetPos.x = cvm_pos.x + cvm_lightForward.x;
                cvm_targetPos.y = cvm_pos.y + cvm_lightForward.y;
                cvm_targetPos.z = cvm_pos.z + cvm_lightForward.z;
            }

            sunViewCalculated = true;

            Matrix.setLookAtM(viewMatrix, 0, cvm_pos.x, cvm_pos.y, cvm_pos.z, cvm_targetPos.x, cvm_targetPos.y, cvm_targetPos.z, cvm_lightUp.x, cvm_lightUp.y, cvm_lightUp.z);
            Matrix.setIdentityM(inverseViewMatrix, 0);
            Matrix.invertM(inverseViewMatrix, 0, viewMatrix, 0);
            MatrixUtils.multiply(lightSpaceMatrix, frustumMatrix, viewMatrix);
        }
    }

    /**
     * Takes the vertex bounding box's sphere, moves its center by the model matrix, and scales the
     * diameter by the length of the matrix's per-axis scale vector. Example: radius 1 with uniform
     * scale 2 gives 2 × √12 ≈ 6.93.
     */
    public boolean isVisible(Vertex vertex, float[] matrix) {
        final AABB aabb = vertex.getBoundingBox();
        final float diameter = aabb.getRadius() * 2f;

        final Matrix4 modelMatrix = isVisibleMatrix4.get();
        final Vector3 point = isVisibleVec3.get();

        modelMatrix.setCollumMajorQuick(matrix);
        aabb.getCenter(point);

        modelMatrix.multQuick(point, point);

        return isSphereVisible(point, diameter * Vector3.length(modelMatrix.toScaleX(), modelMatrix.toScaleY(), modelMatrix.toScaleZ()));
    }

    public boolean isSphereVisible(Vector3 position, float diameter) {
        return isSphereVisible(position.x, position.y, position.z, diameter);
    }

    /**
     * Sun lights see everything. Point lights compare globalPosition.sqrtDistance against range²
     * plus diameter². Example: range 10 and diameter 4 give a threshold of 116. Spot lights defer
     * to the frustum tester.
     */
    public boolean isSphereVisible(float x, float y, float z, float diameter) {
        if(type == Type.Sun){
            return true;
        }else if(type == Type.Point){
            float maxD = getDistance();
            return globalPosition.sqrtDistance(x, y, z) <= (maxD*maxD) + (diameter * diameter);
        }
        return frustumVisibilityTester.isSphereInFrustum(x, y, z, diameter);
    }

    public boolean isCubeVisible(Vector3 position, float size) {
        return isCubeVisible(position.x, position.y, position.z, size);
    }

    public boolean isCubeVisible(float x, float y, float z, float size) {
        if(type == Type.Sun){
            return true;
        }else if(type == Type.Point){
            float maxD = getDistance();
            // The size is widened by 1.41, close to √2, before the same squared-threshold test.
            // Example: size 2 becomes 2.82 and adds about 7.95 to a range² of 100.
            size *= 1.41f;
            return globalPosition.sqrtDistance(x, y, z) <= (maxD*maxD) + (size * size);
        }
        return frustumVisibilityTester.isCubeInFrustum(x, y, z, size);
    }

    public boolean isPointVisible(Vector3 position) {
        return isPointVisible(position.x, position.y, position.z);
    }

    /**
     * Same type split as the sphere test but with no size term: a Point light accepts anything
     * within range².
     */
    public boolean isPointVisible(float x, float y, float z) {
        if(type == Type.Sun){
            return true;
        }else if(type == Type.Point){
            float maxD = getDistance();
            return globalPosition.sqrtDistance(x, y, z) <= (maxD*maxD);
        }
        return frustumVisibilityTester.isPointInFrustum(x, y, z);
    }

    public float getMinAngleInDotScalar(){
        return minAngleDotScalar;
    }

    public float getMaxAngleInDotScalar(){
        return maxAngleDotScalar;
    }

    /**
     * Reading this raises the stored maxAngle to minAngle when it is smaller, so the cone's outer
     * angle never falls below the inner one. Example: min 40 and max 35 leave both at 40. The
     * result is clamped to 0..360.
     */
    public float getMaxAngle() {
        if (maxAngle < minAngle) {
            maxAngle = minAngle;
        }
        return Mathf.clamp(0, maxAngle, 360);
    }

    public float getMinAngle() {
        return Mathf.clamp(0, minAngle, 360);
    }

    /**
     * Negative ranges are read as 0, which also keeps the squared far plane and the Point
     * thresholds from using a negative value.
     */
    public float getDistance() {
        return Mathf.clampMin(0, distance);
    }

    /**
     * Spot lights report twice their range instead of the stored diameter; other types report the
     * stored diameter, never below 1.
     */
    public float getDiameter() {
        if(type == Type.Spot){
            return getDistance() * 2;
        }
        return Mathf.clampMin(1, diameter);
    }

    public float getMinBias() {
        return minBias;
    }

    public float getMaxBias() {
        return maxBias;
    }

    public float getShadowStrength() {
        return shadowStrength;
    }

    public float getShadowDistance() {
        return shadowVisibleDistance;
    }

    /**
     * The effective shadow distance leaves room for the fade. Example: 64 minus 5 gives 59; the
     * result never drops below 0.
     */
    public float getShadowVisibleDistance(){
        return Mathf.clampMin(0, getShadowDistance() - shadowFadeLength);
    }

    /**
     * The lower bound of 0.01 keeps the Spot projection's near plane above zero.
     */
    public float getMinimalDistance() {
        return Mathf.clampMin(0.01f, minimalDistance);
    }

    /**
     * A zero resolution is replaced with 256 and written back, so later reads also see 256.
     */
    public int getShadowResolution() {
        if (shadowResolution == 0) {
            shadowResolution = 256;
        }
        return shadowResolution;
    }

    /**
     * Builds the vector from objectWithRotation to directionObject, rotates it by
     * objectWithRotation's global rotation into rotationVector, and normalizes it. If any argument
     * is null, it returns without writing anything.
     */
    public static void getLightDirectionByObjRot(GameObject directionObject, GameObject objectWithRotation, Vector3 rotationVector) {
        if (directionObject == null || objectWithRotation == null || rotationVector == null)
            return;

        Vector3 lightDirectionCalc = new Vector3();
        lightDirectionCalc.x = directionObject.transform.getGlobalPosition().x - objectWithRotation.transform.getGlobalPosition().x;
        lightDirectionCalc.y = directionObject.transform.getGlobalPosition().y - objectWithRotation.transform.getGlobalPosition().y;
        lightDirectionCalc.z = directionObject.transform.getGlobalPosition().z - objectWithRotation.transform.getGlobalPosition().z;

        objectWithRotation.transform.getGlobalRotation().rotateVector(lightDirectionCalc, rotationVector, false);
        rotationVector.normalizeLocal();
    }

    /**
     * Returns the live vector that parallelUpdate refreshes, not a copy.
     */
    public Vector3 getGlobalPosition() {
        return globalPosition;
    }

    public Vector3 getLightDirection() {
        return lightDirection;
    }

    /**
     * Re-registers the light at priority p, or registers it for the first time. Exceptions from
     * the graphics engine are printed and not rethrown.
     */
    public void forcePriority(int p){
        if(onGraphics){
            try {
                Engine.graphicsEngine.removeLight(this);
                Engine.graphicsEngine.addLight(p, this);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            try {
                Engine.graphicsEngine.addLight(p, this);
                onGraphics = true;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setRuntime(JAVARuntime.Component e) {
        this.run = e;
    }

    /**
     * Creates the wrapper on first use and then returns the same instance on every call.
     */
    @Override
    public JAVARuntime.Component toJAVARuntime() {
        if(run == null)
            run = new JAVARuntime.Light(this);
        return run;
    }


}
