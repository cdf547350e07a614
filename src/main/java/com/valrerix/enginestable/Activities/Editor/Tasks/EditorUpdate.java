/*
 * Single-method callback that receives a text string.
 */
package com.valrerix.enginestable.Activities.Editor.Tasks;

public interface EditorUpdate {
	void setText(String text);
}
