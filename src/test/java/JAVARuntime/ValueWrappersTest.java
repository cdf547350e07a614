/*
 * Exercises the script-side value types against their engine objects and the inspector's Variable
 * conversions. Vector3 and ColorINT wrappers write through to the engine object in both
 * directions, and Point3 does arithmetic in place. Variable is built from text, floats, booleans
 * and files and checked for the typed and text forms it keeps.
 */
package JAVARuntime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.JCompiler.GhostList;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Utils.Variable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A script's value types share their engine object with the engine, and the inspector's Variable
 * carries values both typed and as text.
 */
@RunWith(RobolectricTestRunner.class)
public class ValueWrappersTest {

    @Test
    public void wrappersShareTheirEngineObject() {
        com.valrerix.enginestable.Engines.Engine.Vector.Vector3 engine = new com.valrerix.enginestable.Engines.Engine.Vector.Vector3(1, 2, 3);
        Vector3 script = engine.toJAVARuntime();
        // The engine vector hands back the same wrapper each time, and that wrapper holds the
        // engine object itself, so a change on either side shows on the other.
        assertSame(script, engine.toJAVARuntime());
        assertSame(engine, script.instance);

        script.setY(5);
        assertEquals(5, engine.y, 0);
        engine.x = 7;
        assertEquals(7, script.getX(), 0);

        // add returns a new vector: its x is 7 + 1 = 8, while the engine's x stays 7.
        Vector3 sum = script.add(new Vector3(1, 1, 1));
        assertEquals(8, sum.getX(), 0);
        assertEquals(7, engine.x, 0);

        ColorINT color = new ColorINT(255, 0, 0);
        color.toJAVARuntime().setInt(0xFF00FF00);
        assertEquals(0xFF00FF00, color.intColor);

        Point3 point = new Point3();
        point.set(1, 2, 3);
        // sumLocal changes the point itself: z goes from 3 to 3 + 10 = 13.
        point.sumLocal(10);
        assertEquals(13, point.getZ());
    }

    @Test
    public void variableKeepsValuesTypedAndAsText() {
        // Text "1.5" is parsed to float 1.5 and truncated to int 1, while the type stays String.
        Variable fromText = new Variable("", "1.5");
        assertEquals(1.5f, fromText.float_value, 0);
        assertEquals(1, fromText.int_value);
        assertEquals(Variable.Type.String, fromText.type);

        Variable fromFloat = new Variable("", 2f);
        assertEquals("2.0", fromFloat.str_value);
        assertEquals(Variable.Type.Float, fromFloat.type);

        Variable fromBoolean = new Variable("", "true");
        assertEquals(true, fromBoolean.booolean_value);
        assertEquals("true", new Variable("", true).str_value);

        Variable file = new Variable("", "textures/a.png", Variable.Type.File);
        assertEquals("textures/a.png", file.str_value);
        // Clearing the value keeps the File type.
        file.setNull();
        assertEquals(true, file.isNull());
        assertEquals(Variable.Type.File, file.type);
    }

    /** A file picked in the inspector for an element of a script's ObjectFile list reads back as that file. */
    @Test
    public void anObjectFileListElementTakesThePickedFile() {
        // A one-element list holding null; index 0 is the element the inspector entry edits.
        GhostList list = new GhostList(new ArrayList<>(Collections.singletonList(null)));
        InsEntry entry = ObjectFile.inspectorController().classInterface.getInspectorForList(null, list, 0, null, "cars", null, null);
        entry.insEntryCallBack.set(new Variable("", "Prefabs/Car.go", Variable.Type.File));
        assertEquals("Prefabs/Car.go", entry.insEntryCallBack.get().str_value);
    }
}
