/*
 * Operations on a top bar of TBElement items: adding to the left, middle or right, removing, and
 * reporting element spacing in pixels or DP.
 */
package com.valrerix.enginestable.Activities.Editor.Topbar;

import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBElement;

public interface StaticCalls {
	void inflateLeftElement(TBElement e);

	void inflateMiddleElement(TBElement e);

	void inflateRightElement(TBElement e);

	void deflateElement(TBElement e);

	int getElementSpacingPixels();

	int getElementSpacingDP();
}
