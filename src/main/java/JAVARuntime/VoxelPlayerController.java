/*
 * Lets scripts tune a voxel player controller: walk and run speeds, horizontal slide sensitivity,
 * and the joystick and horizontal slide names. Each accessor calls Thread.requestEngineThread()
 * first, then forwards to the engine controller in instance without converting or checking the
 * value.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Core.Components.JCompiler.Interfaces.BuildClassConstructor;
import com.valrerix.enginestable.Engines.Engine.Engine;

/**
 * Script-side wrapper of the engine's voxel player controller (walk/run speeds and the input
 * names it reads).
 */
@ClassCategory(cat = "TODO")
public class VoxelPlayerController extends Component {

    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.PlayerSystem.VoxelPlayerController instance;

    @IgnoreAutoComplete
    public VoxelPlayerController(com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.PlayerSystem.VoxelPlayerController instance) {
        super(instance);
        this.instance = instance;
        // Registers this wrapper on the engine controller after storing it. The no-argument
        // constructor reaches here with a new engine controller.
        this.instance.setRuntime(this);
    }

    @BuildClassConstructor
    public VoxelPlayerController(Engine engine) {
    }

    public VoxelPlayerController() {
        this(new com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.PlayerSystem.VoxelPlayerController());
    }

    @HideGetSet
    public float getWalkSpeed() {
        Thread.requestEngineThread();
        return instance.getWalkSpeed();
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setWalkSpeed(float value) {
        Thread.requestEngineThread();
        // Speeds are passed through as given; this wrapper adds no bound or sign check.
        instance.setWalkSpeed(value);
    }

    @HideGetSet
    public float getRunSpeed() {
        Thread.requestEngineThread();
        return instance.getRunSpeed();
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setRunSpeed(float value) {
        Thread.requestEngineThread();
        instance.setRunSpeed(value);
    }

    @HideGetSet
    public String getJoystickName() {
        Thread.requestEngineThread();
        return instance.getJoystickName();
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setJoystickName(String value) {
        Thread.requestEngineThread();
        // Names are strings passed straight to and from the engine; this wrapper does not validate
        // them.
        instance.setJoystickName(value);
    }

    @HideGetSet
    public float getHorizontalSlideSens() {
        Thread.requestEngineThread();
        return instance.getHorizontalSlideSens();
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setHorizontalSlideSens(float value) {
        Thread.requestEngineThread();
        // Sensitivity is forwarded unscaled, in the same call order as the other setters.
        instance.setHorizontalSlideSens(value);
    }

    @HideGetSet
    public String getHorizontalSlideName() {
        Thread.requestEngineThread();
        return instance.getHorizontalSlideName();
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setHorizontalSlideName(String value) {
        Thread.requestEngineThread();
        instance.setHorizontalSlideName(value);
    }
}
