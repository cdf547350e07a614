/*
 * Lets the sound engine know where the scene is heard from. A static block registers the component
 * with the component dictionary under the "Sound" menu. On start and on every update, publish
 * copies the object's global position and rotation into two reused buffers. It then hands those
 * buffers, and the component itself, to the single listener held by Engine.soundEngine.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Sound.PipeLines.Listener;

/**
 * The ears of the scene. Every update it hands its object's global position and rotation to the
 * sound engine, which clears them again after each frame, so sound players go silent once no
 * active listener remains.
 */
public class SoundListener extends Component {
    public static final String SERIALIZED_NAME = "SoundListener";
    public static final Class SERIALIZED_CLASS_TYPE = SoundListener.class;

    static {
        // The static block runs when the class loads, so the editor can list the component and map
        // SERIALIZED_NAME back to this class before any instance exists.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getDisplayMenu() {
                return "Sound";
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }
        });
    }

    @Expose
    public boolean showGizmo = true;

    /**
     * Reused buffers that publish gives to the shared listener as the objects themselves, so the
     * engine sees these two objects, overwritten in place on every publish.
     */
    private transient final Vector3 position = new Vector3();
    private transient final Quaternion rotation = new Quaternion();
    JAVARuntime.Component run;

    public SoundListener() {
        super(SERIALIZED_NAME);
    }

    public SoundListener(boolean showGizmo) {
        super(SERIALIZED_NAME);
        this.showGizmo = showGizmo;
    }

    @Override
    public void start(GameObject gameObject, boolean isEditor) {
        super.start(gameObject, isEditor);
        publish(gameObject);
    }

    @Override
    public void update(GameObject gameObject, boolean isEditor) {
        super.update(gameObject, isEditor);
        publish(gameObject);
    }

    /**
     * Skips objects without a transform. With several listeners in a scene, the one whose update
     * runs last in a frame leaves its values, and itself as comp, on the shared listener.
     */
    private void publish(GameObject gameObject) {
        if (gameObject == null || gameObject.transform == null) return;
        gameObject.transform.getGlobalPosition(position);
        // The rotation is copied into the owned buffer with set, so the listener's value changes
        // only through this component.
        rotation.set(gameObject.transform.getGlobalRotation());
        Listener listener = Engine.soundEngine.listener;
        listener.position = position;
        listener.rotation = rotation;
        listener.comp = this;
    }

    @Override
    public Type getType() {
        return Type.SoundListener;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Component clone() {
        // Only showGizmo and enabled carry over; the copy gets fresh buffers and a null runtime
        // wrapper, so it builds its own wrapper on first use.
        SoundListener listener = new SoundListener(showGizmo);
        listener.enabled = enabled;
        return listener;
    }

    @Override
    public void setRuntime(JAVARuntime.Component runtime) {
        this.run = runtime;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        // Created once on first request and cached; setRuntime can replace it with another
        // wrapper.
        if (run == null) run = new JAVARuntime.SoundListener(this);
        return run;
    }
}
