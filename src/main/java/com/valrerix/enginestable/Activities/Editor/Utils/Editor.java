/*
 * Serializable editor state with Gson Expose fields for open, visible and depth.
 */
package com.valrerix.enginestable.Activities.Editor.Utils;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

import java.io.Serializable;

public class Editor implements Serializable {
	@Expose
	public boolean open, visible;
	@Expose
	public int depth = 0;

	public Editor() {
		open = false;
		visible = true;
	}

	public Editor(boolean open) {
		// Only open is set here; visible keeps Java's default false, unlike the no-argument
		// constructor.
		this.open = open;
	}

	public void setVisible(GameObject gameObject, boolean visible) {
		this.visible = visible;
	}
}
