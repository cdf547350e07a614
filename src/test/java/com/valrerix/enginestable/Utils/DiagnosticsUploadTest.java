/*
 * Checks both kinds of silent report by letting the app post them to the SignedInServer rule and
 * reading what the server stored. The first test adds a component whose inspector entries throw
 * and then selects its object, so the editor catches the failure and sends a stack trace. The
 * second sends a shader Dump and checks its fields, then checks that changing the error marks the
 * dump unsent again. Each test waits through waitFor for the report before reading the server's
 * data.
 */
package com.valrerix.enginestable.Utils;

import static com.valrerix.enginestable.Activities.Social.SignedInServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Social.SignedInServer;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Utils.Graphics.Dump;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

/**
 * The silent error reports the app sends to the product server: stack traces of failures the
 * editor survives, and shader compile errors.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsUploadTest {

    /**
     * Provides the signed-in server that receives the reports; as a JUnit rule it is set up around
     * each test.
     */
    @Rule
    public final SignedInServer server = new SignedInServer();

    @Test
    public void aComponentWhoseInspectorFailsIsReportedWithItsStackTrace() throws Exception {
        Robolectric.buildActivity(EditorActivity.class).setup().get();
        // Loads a project and then runs the queued main-thread work, so the swap has finished
        // before an object is selected.
        Core.swapProject("Reports");
        ShadowLooper.idleMainLooper();
        GameObject object = new GameObject("Box");
        // An anonymous component whose inspector always throws; the editor is expected to report
        // the failure rather than let it reach the test.
        object.addComponent(new Component("Broken") {
            @Override
            public List<InsEntry> getInspectorEntries(Context context) {
                throw new IllegalStateException("inspector of Broken failed");
            }
        });
        // Selecting the object makes the inspector ask for entries, which throws; idling the
        // looper runs that work.
        Core.eventListeners.selectGameObject(object);
        ShadowLooper.idleMainLooper();

        waitFor(() -> !server.data().reports().isEmpty());
        Map<String, String> report = server.data().reports().get(0);
        assertEquals("stacktrace", report.get("kind"));
        assertEquals("Inspector component error", report.get("tag"));
        // The stack is passed as the failure message, so a mismatch shows what was actually sent.
        assertTrue(report.get("stack"), report.get("stack").contains("inspector of Broken failed"));
    }

    @Test
    public void aShaderErrorIsSentOnceUntilItChanges() throws Exception {
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        // The second and fourth arguments come back in the report as vertexError and programInfo.
        Dump dump = new Dump("Water", "0:12: 'vec5' : undeclared identifier", "", "link failed", "");
        dump.send(activity);
        waitFor(dump::isSent);
        Map<String, String> report = server.data().reports().get(0);
        assertEquals("shader", report.get("kind"));
        assertEquals("Water", report.get("shaderName"));
        assertEquals("0:12: 'vec5' : undeclared identifier", report.get("vertexError"));
        assertEquals("link failed", report.get("programInfo"));

        // Setting the same vertex error leaves the dump marked sent, while different text clears
        // the flag so the new error would be sent again.
        dump.setVertexError("0:12: 'vec5' : undeclared identifier");
        assertTrue(dump.isSent());
        dump.setVertexError("0:3: syntax error");
        assertTrue(!dump.isSent());
    }
}
