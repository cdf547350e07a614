/*
 * Callback that receives the clicked LinkPair.
 */
package com.valrerix.enginestable.Activities.Editor.Utils;

public interface ClickListener {
	void onClick(LinkPair linkPair);
}
