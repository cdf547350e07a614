/*
 * Keeps a pass's base shader source and, at each build, derives stage code by blanking the lines
 * of whichever conditional branch is off and turning integer markers into defines. The constructor
 * indexes marker line numbers once into lists held by the condition and integer objects; build
 * applies them to a fresh split of the base code, so builds never affect one another. Callers set
 * values through setCondition and setInteger, poll checkForModifications, rebuild the stages, then
 * call setCompileUpdated to mark them current.
 */
package com.valrerix.enginestable.Engines.Graphics.RTCC;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the GLSL of a pass from base code with named blocks switched on and off while the engine
 * runs. Markers are comment lines, so the base code is valid GLSL as it stands:
 * <pre>
 * //#if NAME        starts the block kept while condition NAME is true
 * //#else NAME      (optional) starts the block kept while it is false
 * //#endif NAME     ends the block
 * //#int NAME       replaced by "#define NAME value" with the integer's value
 * </pre>
 * Dropped lines become empty lines, so GL error line numbers match the base code.
 */
public class RealtimeConditionalCompiler {
    /**
     * A marker matches only when the trimmed line equals it plus the name exactly: one space after
     * the keyword and no trailing text.
     */
    private static final String IF = "//#if ";
    private static final String ELSE = "//#else ";
    private static final String ENDIF = "//#endif ";
    private static final String INT = "//#int ";

    private final List<RTCCCondition> conditions;
    private final List<RTCCInt> integers;
    private final String baseVertexCode, baseGeometryCode, baseFragmentCode;
    /**
     * Stays false until the first setCompileUpdated, so the first checkForModifications asks for a
     * build.
     */
    private boolean compiled;

    /**
     * Null lists become empty ones; index appends to the condition's and integer's own stage lists
     * and keeps entries already in them.
     */
    public RealtimeConditionalCompiler(List<RTCCCondition> conditions, List<RTCCInt> integers, String vertexCode, String geometryCode, String fragmentCode) {
        this.conditions = conditions == null ? new ArrayList<RTCCCondition>() : conditions;
        this.integers = integers == null ? new ArrayList<RTCCInt>() : integers;
        this.baseVertexCode = vertexCode;
        this.baseGeometryCode = geometryCode;
        this.baseFragmentCode = fragmentCode;
        for (RTCCCondition condition : this.conditions) {
            index(vertexCode, condition, condition.vertex);
            index(geometryCode, condition, condition.geometry);
            index(fragmentCode, condition, condition.fragment);
        }
        for (RTCCInt integer : this.integers) {
            index(vertexCode, integer, integer.vertex);
            index(geometryCode, integer, integer.geometry);
            index(fragmentCode, integer, integer.fragment);
        }
    }

    public static List<RTCCCondition> cloneConditions(List<RTCCCondition> conditions) {
        List<RTCCCondition> list = new ArrayList<>(conditions.size());
        for (RTCCCondition condition : conditions) list.add(condition.clone());
        return list;
    }

    public static List<RTCCInt> cloneIntegers(List<RTCCInt> integers) {
        List<RTCCInt> list = new ArrayList<>(integers.size());
        for (RTCCInt integer : integers) list.add(integer.clone());
        return list;
    }

    private static String[] lines(String code) {
        // The limit -1 keeps trailing empty strings: "a\n" splits into two lines and rejoins as
        // "a\n", so line count and line numbers match the base code.
        return code.split("\n", -1);
    }

    private static void index(String code, RTCCCondition condition, List<RTCCIndexer> out) {
        if (code == null) return;
        String[] lines = lines(code);
        // A repeated //#if before its //#endif replaces the open block, a block never closed is
        // not recorded, and //#else or //#endif with no open block is ignored.
        RTCCIndexer open = null;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.equals(IF + condition.getName())) {
                open = new RTCCIndexer();
                open.startLine = i;
            } else if (open != null && line.equals(ELSE + condition.getName())) {
                // Only set when an else marker appears; build tests elseLine >= 0 to tell whether
                // one did.
                open.elseLine = i;
            } else if (open != null && line.equals(ENDIF + condition.getName())) {
                open.endLine = i;
                out.add(open);
                open = null;
            }
        }
    }

    private static void index(String code, RTCCInt integer, List<RTCCSingleIndexer> out) {
        if (code == null) return;
        String[] lines = lines(code);
        for (int i = 0; i < lines.length; i++) {
            // Each matching line is recorded, so one integer can be defined at several places.
            if (lines[i].trim().equals(INT + integer.getName())) {
                RTCCSingleIndexer indexer = new RTCCSingleIndexer();
                indexer.line = i;
                out.add(indexer);
            }
        }
    }

    private interface Stage {
        List<RTCCIndexer> blocks(RTCCCondition condition);

        List<RTCCSingleIndexer> lines(RTCCInt integer);
    }

    private String build(String code, Stage stage) {
        if (code == null) return null;
        String[] lines = lines(code);
        for (RTCCCondition condition : conditions) {
            for (RTCCIndexer block : stage.blocks(condition)) {
                // Without an else, elseLine becomes endLine, so true blanks nothing and false
                // blanks all between the markers. For 0 //#if FOG, 1 a, 2 //#else FOG, 3 b, 4
                // //#endif FOG: true blanks from 3 to before 4, false from 1 to before 2; marker
                // lines stay, being comments.
                int elseLine = block.elseLine >= 0 ? block.elseLine : block.endLine;
                int from = condition.isTrue() ? elseLine + 1 : block.startLine + 1;
                int to = condition.isTrue() ? block.endLine : elseLine;
                for (int i = from; i < to; i++) lines[i] = "";
            }
        }
        // Runs after the blanking, so an //#int line inside a dropped block still becomes a
        // #define.
        for (RTCCInt integer : integers) {
            for (RTCCSingleIndexer single : stage.lines(integer)) {
                // E.g. name LIGHTS with value 4 gives "#define LIGHTS 4".
                lines[single.line] = "#define " + integer.getName() + " " + integer.getValue();
            }
        }
        StringBuilder builder = new StringBuilder(code.length());
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) builder.append('\n');
            builder.append(lines[i]);
        }
        return builder.toString();
    }

    public String buildVertex() {
        // The anonymous Stage picks the vertex lists of each condition and integer, so one build
        // routine serves all three stages.
        return build(baseVertexCode, new Stage() {
            public List<RTCCIndexer> blocks(RTCCCondition c) {
                return c.vertex;
            }

            public List<RTCCSingleIndexer> lines(RTCCInt i) {
                return i.vertex;
            }
        });
    }

    public String buildGeometry() {
        return build(baseGeometryCode, new Stage() {
            public List<RTCCIndexer> blocks(RTCCCondition c) {
                return c.geometry;
            }

            public List<RTCCSingleIndexer> lines(RTCCInt i) {
                return i.geometry;
            }
        });
    }

    public String buildFragment() {
        return build(baseFragmentCode, new Stage() {
            public List<RTCCIndexer> blocks(RTCCCondition c) {
                return c.fragment;
            }

            public List<RTCCSingleIndexer> lines(RTCCInt i) {
                return i.fragment;
            }
        });
    }

    /**
     * True before the first build and whenever a condition or integer changed since the last.
     */
    public boolean checkForModifications() {
        if (!compiled) return true;
        for (RTCCCondition condition : conditions) {
            if (!condition.isUptodate()) return true;
        }
        for (RTCCInt integer : integers) {
            if (!integer.isUptodate()) return true;
        }
        return false;
    }

    /**
     * Call after building the stages; it marks each current value as built, so
     * checkForModifications returns false until one changes.
     */
    public void setCompileUpdated() {
        compiled = true;
        for (RTCCCondition condition : conditions) condition.setUpdatedate();
        for (RTCCInt integer : integers) integer.setUpdatedate();
    }

    /**
     * Sets the named condition; a name the pass does not have is ignored.
     */
    public void setCondition(String name, boolean value) {
        for (RTCCCondition condition : conditions) {
            if (condition.compareName(name)) condition.setTrue(value);
        }
    }

    /**
     * Every integer with that name is updated; an unknown name is ignored.
     */
    public void setInteger(String name, int value) {
        for (RTCCInt integer : integers) {
            if (integer.compareName(name)) integer.set(value);
        }
    }

    /**
     * The same base code and names, with every condition false and integer 0.
     */
    public RealtimeConditionalCompiler clone() {
        // The constructor re-indexes the base code into the cloned objects' lists.
        return new RealtimeConditionalCompiler(cloneConditions(conditions), cloneIntegers(integers), baseVertexCode, baseGeometryCode, baseFragmentCode);
    }

    public String getBaseVertexCode() {
        return baseVertexCode;
    }

    public String getBaseGeometryCode() {
        return baseGeometryCode;
    }

    public String getBaseFragmentCode() {
        return baseFragmentCode;
    }
}
