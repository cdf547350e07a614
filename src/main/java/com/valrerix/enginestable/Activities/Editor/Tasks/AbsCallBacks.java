/*
 * No-op Callbacks: refresh returns null and onDestroy does nothing.
 */
package com.valrerix.enginestable.Activities.Editor.Tasks;

public class AbsCallBacks implements Callbacks {
	@Override
	public String refresh() {
		return null;
	}

	@Override
	public void onDestroy() {

	}
}
