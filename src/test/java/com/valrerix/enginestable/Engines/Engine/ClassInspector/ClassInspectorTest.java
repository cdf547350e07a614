/*
 * Tests ClassInspector against the nested Script and FinalPath classes. getInspector turns the
 * visible fields into InsEntry items, and setting a value through an entry's callback writes the
 * field and reports it to Listener.onValueChanged. storeVariables and restoreVariables round-trip
 * the fields into a fresh instance, and a final list is refilled in place.
 */
package com.valrerix.enginestable.Engines.Engine.ClassInspector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Utils.Variable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import JAVARuntime.Hide;
import JAVARuntime.Order;
import JAVARuntime.Vector3;

/**
 * The inspector's view of a script's fields: which fields show, in which order, and how their
 * values are saved and put back.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassInspectorTest {

    public enum Mode {Walk, Run}

    /**
     * Script holds one field of each kind the inspector handles here: a float, an enum, a Vector3,
     * a hidden int, a String and a list of vectors.
     */
    public static class Script {
        @Order(idx = 2)
        public float speed = 1.5f;
        @Order(idx = 1)
        public Mode mode = Mode.Walk;
        public Vector3 target = new Vector3(1, 2, 3);
        @Hide
        public int secret = 7;
        public String label = "a";
        public List<Vector3> path = new ArrayList<>();
    }

    public static class FinalPath {
        /**
         * A final list cannot be reassigned, so a restore has to fill the existing instance.
         */
        public final List<Vector3> path = new ArrayList<>();
    }

    @Test
    public void showsFieldsInOrderAndWritesThroughEntries() {
        Script script = new Script();
        final List<String> changed = new ArrayList<>();
        List<InsEntry> entries = ClassInspector.getInspector(Script.class, script, RuntimeEnvironment.getApplication(), new Listener() {
            @Override
            public void refreshInspector() {
            }

            @Override
            public void onValueChanged(Field field, Object o, Class owner) {
                changed.add(field.getName());
            }
        });

        List<String> titles = new ArrayList<>();
        for (InsEntry entry : entries) {
            titles.add(entry.tittle);
        }
        // Fields without @Order keep their declaration order (target, label, path) and come before
        // the ordered ones, which follow by idx: mode (1), then speed (2).
        assertEquals("[target, label, path, mode, speed]", titles.toString());

        // The float entry takes its value as text, and "4.25" is parsed into speed.
        entries.get(4).insEntryCallBack.set(new Variable("", "4.25"));
        assertEquals(4.25f, script.speed, 0);
        // The enum is set by ordinal, so 1 selects Run.
        entries.get(3).insEntryCallBack.set(new Variable("", 1));
        assertEquals(Mode.Run, script.mode);
        // Each component of a vector has its own sub-entry, and index 1 is Y.
        entries.get(0).vectorEntries[1].insEntryCallBack.set(new Variable("", 9f));
        assertEquals(9f, script.target.getY(), 0);
        // Only the three writes above are reported, and they arrive in the order they were made.
        assertEquals("[speed, mode, target]", changed.toString());
    }

    @Test
    public void storedVariablesRestoreTheFields() {
        Script script = new Script();
        script.speed = 3;
        script.mode = Mode.Run;
        script.target.set(4, 5, 6);
        script.label = "saved";
        script.path.add(new Vector3(7, 8, 9));
        List<Variable> saved = ClassInspector.storeVariables(Script.class, script);
        // Six fields minus the @Hide one gives 5 stored variables.
        assertEquals(5, saved.size());

        Script restored = new Script();
        ClassInspector.restoreVariables(saved, Script.class, restored);
        assertEquals(3, restored.speed, 0);
        assertEquals(Mode.Run, restored.mode);
        assertEquals(5, restored.target.getY(), 0);
        assertEquals("saved", restored.label);
        // Because secret is never stored, it keeps its initializer value 7.
        assertEquals(7, restored.secret);
        assertEquals(1, restored.path.size());
        assertEquals(9, restored.path.get(0).getZ(), 0);

        Variable missing = null;
        for (Variable variable : saved) {
            if ("secret".equals(variable.name)) missing = variable;
        }
        assertNull(missing);
    }

    @Test
    public void aFinalListIsRefilledInPlace() {
        FinalPath script = new FinalPath();
        script.path.add(new Vector3(7, 8, 9));
        FinalPath restored = new FinalPath();
        ClassInspector.restoreVariables(ClassInspector.storeVariables(FinalPath.class, script), FinalPath.class, restored);
        assertEquals(1, restored.path.size());
        assertEquals(8, restored.path.get(0).getY(), 0);
    }
}
