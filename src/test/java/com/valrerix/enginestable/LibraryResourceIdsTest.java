/*
 * Builds a CoordinatorLayout and a CardView in the app theme and checks that each reads its
 * library resources. The layout params must parse layout_anchorGravity as BOTTOM. A card with no
 * attributes must default to the library's dark card background color.
 */
package com.valrerix.enginestable;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The first commit's androidx/cardview/R.java and androidx/coordinatorlayout/R.java carry fixed ids:
// the resource table must hold those resources at those ids, or the two libraries read nothing.
@RunWith(RobolectricTestRunner.class)
public class LibraryResourceIdsTest {

    @Test
    public void libraryViewsReadTheirResourcesThroughTheFixedIds() {
        // The views are created in the app theme rather than the bare application context.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "match_parent")
                .addAttribute(android.R.attr.layout_height, "wrap_content")
                .addAttribute(androidx.coordinatorlayout.R.attr.layout_anchorGravity, "bottom")
                .build();
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout(context).generateLayoutParams(attrs);
        // This passes only if the anchor gravity attribute resolves to the id the library looks
        // up.
        assertEquals(Gravity.BOTTOM, params.anchorGravity);

        CardView card = new CardView(context);
        // The color is looked up by the library's own resource id and compared with the card's
        // default background.
        assertEquals(ContextCompat.getColor(context, androidx.cardview.R.color.cardview_dark_background),
                card.getCardBackgroundColor().getDefaultColor());
    }
}
