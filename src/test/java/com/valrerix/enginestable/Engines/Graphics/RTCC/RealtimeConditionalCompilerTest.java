/*
 * Checks the conditional shader compiler on plain JUnit. Comment-style directives select the "if"
 * or "else" block by a named condition, and an integer directive becomes a #define, while the line
 * count stays as in the source. The compiler reports itself modified until it is marked compiled,
 * and only known names count as changes.
 */
package com.valrerix.enginestable.Engines.Graphics.RTCC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RealtimeConditionalCompilerTest {
    /**
     * A fragment source with one condition block and one integer directive. It has eight lines,
     * and every build must keep all eight.
     */
    private static final String FRAGMENT = "void main() {\n"
            + "//#if hasAlbedo\n"
            + "    color = texture;\n"
            + "//#else hasAlbedo\n"
            + "    color = diffuse;\n"
            + "//#endif hasAlbedo\n"
            + "//#int LIGHTS\n"
            + "}";

    private RealtimeConditionalCompiler compiler() {
        List<RTCCCondition> conditions = new ArrayList<>(Arrays.asList(new RTCCCondition("hasAlbedo")));
        List<RTCCInt> integers = new ArrayList<>(Arrays.asList(new RTCCInt("LIGHTS")));
        // The geometry source is null, which is why buildGeometry is expected to return null.
        return new RealtimeConditionalCompiler(conditions, integers, "void main() {}", null, FRAGMENT);
    }

    @Test
    public void blocksFollowTheConditionsAndKeepLineNumbers() {
        RealtimeConditionalCompiler compiler = compiler();
        // With the condition left off, the "else" block is kept and the "if" block dropped.
        String off = compiler.buildFragment();
        assertFalse(off.contains("color = texture;"));
        assertTrue(off.contains("color = diffuse;"));
        // The -1 limit keeps trailing empty pieces, so the two counts compare whole line totals.
        assertEquals(FRAGMENT.split("\n", -1).length, off.split("\n", -1).length);

        compiler.setCondition("hasAlbedo", true);
        // 4 is expected back as "#define LIGHTS 4" in the built fragment.
        compiler.setInteger("LIGHTS", 4);
        String on = compiler.buildFragment();
        assertTrue(on.contains("color = texture;"));
        assertFalse(on.contains("color = diffuse;"));
        assertTrue(on.contains("#define LIGHTS 4"));
        assertNull(compiler.buildGeometry());
    }

    @Test
    public void modificationsAreTrackedUntilMarkedCompiled() {
        RealtimeConditionalCompiler compiler = compiler();
        // A new compiler counts as modified, so its first use compiles.
        assertTrue(compiler.checkForModifications());
        compiler.setCompileUpdated();
        assertFalse(compiler.checkForModifications());

        compiler.setCondition("unknown", true);
        // An unknown condition name leaves the compiler unmodified.
        assertFalse(compiler.checkForModifications());
        compiler.setCondition("hasAlbedo", true);
        assertTrue(compiler.checkForModifications());
        compiler.setCompileUpdated();
        assertFalse(compiler.checkForModifications());

        RealtimeConditionalCompiler clone = compiler.clone();
        // A clone reports itself modified and builds the "else" block, even though the original
        // has hasAlbedo switched on.
        assertTrue(clone.checkForModifications());
        assertTrue(clone.buildFragment().contains("color = diffuse;"));
    }
}
