/*
 * Starts WebviewAct twice. With a "URL" extra, the WebView loads exactly that address and one
 * entry is recorded in urls. Without the extra, nothing loads and a toast warns the user.
 */
package com.valrerix.enginestable.Activities.Webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebviewActTest {

    @Test
    public void opensTheGivenPageAndWarnsWithoutOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewAct.class);
        // The activity reads its address from the extra named "URL".
        intent.putExtra("URL", "http://127.0.0.1/help.html");
        WebviewAct activity = Robolectric.buildActivity(WebviewAct.class, intent).setup().get();

        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1/help.html", shadowOf(webView).getLastLoadedUrl());
        // One entry in urls for the single page that was loaded.
        assertEquals(1, activity.urls.size());

        // This intent has no "URL" extra, which is the case that should be refused.
        WebviewAct empty = Robolectric.buildActivity(WebviewAct.class, new Intent(RuntimeEnvironment.getApplication(), WebviewAct.class)).setup().get();
        // A null last loaded URL means loadUrl was never called on this WebView.
        assertNull(shadowOf((WebView) empty.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("There's something wrong.", ShadowToast.getTextOfLatestToast());
    }
}
