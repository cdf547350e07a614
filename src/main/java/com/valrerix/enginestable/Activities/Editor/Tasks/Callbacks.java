/*
 * Hooks EditorTasker calls on a task: refresh supplies display text, and onDestroy runs on
 * removal.
 */
package com.valrerix.enginestable.Activities.Editor.Tasks;

public interface Callbacks {
	String refresh();

	void onDestroy();
}
