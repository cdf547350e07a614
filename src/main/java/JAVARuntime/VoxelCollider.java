/*
 * Scripting-side component that wraps an engine VoxelCollider; the wrapping constructor stores it
 * and calls setRuntime(this) so the engine object links back to this wrapper. Each getter and
 * setter first calls Thread.requestEngineThread, then delegates to the wrapped instance,
 * converting Vector3 between runtime and engine types.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Core.Components.JCompiler.Interfaces.BuildClassConstructor;
import com.valrerix.enginestable.Engines.Engine.Engine;

import java.util.Objects;

@ClassCategory(cat = "TODO")
public class VoxelCollider extends Component {

	@IgnoreAutoComplete
	public com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem.VoxelCollider instance;

	@IgnoreAutoComplete
	public VoxelCollider(com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem.VoxelCollider instance) {
		super(instance);
		this.instance = instance;
		this.instance.setRuntime(this);
	}

	@BuildClassConstructor
	public VoxelCollider(Engine engine){
	}

	public VoxelCollider() {
		// Creates a fresh engine collider and routes it through the wrapping constructor, so the
		// back-link is set.
		this(new com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem.VoxelCollider());
	}


@HideGetSet
public float getHorizontalSize() {
	Thread.requestEngineThread();
	return instance.getHorizontalSize();
}




@HideGetSet
public Vector3 getPositionOffset() {
	Thread.requestEngineThread();
	com.valrerix.enginestable.Engines.Engine.Vector.Vector3 positionOffset = instance.getPositionOffset();

	// A null engine offset is returned as null instead of being converted.
	if (positionOffset != null)
		return positionOffset.toJAVARuntime();

	return null;
}




@HideGetSet
public float getVerticalSize() {
	Thread.requestEngineThread();
	return instance.getVerticalSize();
}



@HideGetSet
@MethodArgs(args = "value")
public void setHorizontalSize(float value) {
	Thread.requestEngineThread();
	instance.setHorizontalSize(value);
}



@HideGetSet
@MethodArgs(args = "value")
public void setPositionOffset(Vector3 value) {
	Thread.requestEngineThread();
	// A null value is rejected with NullPointerException before reaching the engine object, so
	// unlike the getter this setter never passes null on.
	Objects.requireNonNull(value, "value can't be null");
	instance.setPositionOffset(value.instance);
}



@HideGetSet
@MethodArgs(args = "value")
public void setVerticalSize(float value) {
	Thread.requestEngineThread();
	instance.setVerticalSize(value);
}

	
}
