/*
 * A task that registers itself with EditorTasker when it is constructed and holds its callbacks
 * and a destroy countdown. A positive destroyTime is reduced on each update until the task is
 * removed; zero never expires.
 */
package com.valrerix.enginestable.Activities.Editor.Tasks;

public class EditorTask {
	public Callbacks callbacks;
	private float destroyTime;

	public EditorTask(Callbacks callbacks) {
		this.callbacks = callbacks;
		EditorTasker.addTask(this);
	}

	public EditorTask setDestroyTime(float destroyTime) {
		this.destroyTime = destroyTime;
		return this;
	}

	public float directDestroyTime() {
		return destroyTime;
	}

	public void setDirectDestroyTime(float destroyTime) {
		this.destroyTime = destroyTime;
	}

	public void destroy() {
		// Leaves 0.05 seconds on the countdown, so EditorTasker removes the task within a few
		// frames.
		destroyTime = 0.05f;
	}
}
