/*
 * Casts a ray forward from its game object on each running frame and keeps the latest collider hit
 * for scripts to read. The static block registers the class under the Prototyping menu. update
 * refreshes the origin and direction vectors and stores the result of Laser.traceColliders. The
 * annotated getters expose that stored hit, and each returns null until a hit has been stored. The
 * distance and infinity settings are edited through inspector entries or the external setters, and
 * they are the only state clone carries over.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Core.Components.JCompiler.Runtime.JRTExternalMethod;
import com.valrerix.enginestable.Engines.Engine.Laser.Laser;
import com.valrerix.enginestable.Engines.Engine.Laser.LaserHit;
import com.valrerix.enginestable.Engines.Engine.Laser.Ray;
import com.valrerix.enginestable.Engines.Engine.Laser.RayDirection;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.LinkedList;
import java.util.List;

public class LaserCasting extends Component {
    public static String SERIALIZED_NAME = "LaserCasting";
    public static Class SERIALIZED_CLASS_TYPE = LaserCasting.class;

    static {
        // Runs once when the class loads and adds an entry that maps SERIALIZED_NAME to this
        // class, so the dictionary can list it under the Prototyping menu.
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
                return "Prototyping";
            }
        });
    }


//*     Parameters      */

    @Expose
    private float distance;

    /**
     * When true, update sends a distance of 0 and ignores the stored distance, but leaves it
     * unchanged, so turning infinity off restores the previous length.
     */
    @Expose
    private boolean infinity = false;


    //*     Others    */
    private LaserHit laserHit;

    /**
     * A single instance is reused, and every update traces with it.
     */
    private final Laser laser = new Laser();

    /**
     * The ray below is built once around these two vectors, so update writes new values into them
     * in place instead of assigning new objects.
     */
    private final Vector3 laserOrigin = new Vector3();
    private final Vector3 laserDirection = new Vector3();

    private final RayDirection rayDirection = new RayDirection(laserOrigin,laserDirection);

    private final Ray ray = new Ray(rayDirection);

    public LaserCasting() {
        super(SERIALIZED_NAME);
    }

    public LaserCasting(float distance, boolean infinity) {
        super(SERIALIZED_NAME);
        this.distance = distance;
        this.infinity = infinity;
    }

    @Override
    public void update(GameObject gameObject, boolean componentEnabled) {
        super.update(gameObject, componentEnabled);

        // Outside a running, unpaused game no trace is made and the previous hit stays stored.
        if(!GameController.isRunningExcludePaused()) {
            return;
        }

        laserOrigin.set(gameObject.getTransform().getPosition());
        gameObject.getTransform().forward(laserDirection);

        // A distance of 0 makes the ray unlimited
        ray.distance = infinity?0:distance;
        // The result replaces the previous hit on every running frame, so the getters always
        // reflect whatever the latest trace returned.
        laserHit = laser.traceColliders(ray);

    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> entries = new LinkedList<>();
        if(context == null){
            return entries;
        }
        // The Distance row is listed only while infinity is false, and it appears or disappears
        // when the infinity toggle triggers a reload.
        if(!infinity) {
            entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if(variable != null) {
                        distance  = variable.float_value;
                    }
                }

                @Override
                public Variable get() {
                    return new Variable("", "" + distance);
                }
            }, "Distance", InsEntry.Type.SLFloat));

        }
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {

                    // The inspector is rebuilt only on an actual change, which adds or removes the
                    // Distance row. Setting the same value again leaves the inspector as it is.
                    boolean dif = infinity != variable.booolean_value;

                    infinity = variable.booolean_value;

                    if(dif)reloadInspector();
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + infinity);
            }
        }, "Infinity", InsEntry.Type.SLBoolean));



        return entries;
    }

    @Override
    public Component clone() {
        // Only the two exposed settings are passed on, so the clone starts with no hit and no
        // runtime wrapper.
        return new LaserCasting(
                distance,
                infinity
        );
    }

    JAVARuntime.Component run;

    @Override
    public void setRuntime(JAVARuntime.Component component) {
        run = component;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        // The wrapper is created on first request and cached, so later calls return the same one
        // until setRuntime replaces it.
        if(run == null)run = new JAVARuntime.LaserCasting(this);

        return run;
    }

    @Override
    public Component.Type getType() {
        return Component.Type.LaserCasting;
    }


    //*     External methods  */

    @JRTExternalMethod
    public float getDistance() {
        return distance;
    }

    @JRTExternalMethod
    public void setDistance(float distance) {
        this.distance = distance;
    }

    @JRTExternalMethod
    public boolean isInfinity() {
        return infinity;
    }

    @JRTExternalMethod
    public void setInfinity(boolean infinity) {
        this.infinity = infinity;
    }

    @JRTExternalMethod
    public GameObject getHitObject(){
        // laserHit is null until the first running update, so this getter and the three below
        // return null before then.
        return laserHit != null? laserHit.gameObject : null;
    }

    @JRTExternalMethod
    public Vector3 getHitPoint(){
        return laserHit != null? laserHit.point : null;
    }

    @JRTExternalMethod
    public Vector3 getHitFaceNormal(){
        return laserHit != null? laserHit.faceNormal : null;
    }


    @JRTExternalMethod
    public Vector2 getHitUVCoord(){
        return laserHit != null? laserHit.uvCoord : null;
    }

    @Override
    public String getTittle() {
        return "LaserCasting";
    }
}
