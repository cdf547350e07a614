/*
 * Evaluates the default curve of a Curve made with no owner, at times inside 0..1 and outside it
 * under each wrap mode. Each test first attaches the application to Main, since evaluation samples
 * an android.graphics path. The default curve runs from 0 to 1 with 0.5 at the middle; the reading
 * at 0.25 is kept and compared with times shifted by whole periods or mirrored.
 */
package com.valrerix.enginestable.Engines.Engine.Curve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrerix.enginestable.Activities.Main.Core.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A curve as particle emitters and scripts evaluate it: through its graph, wrapped outside 0..1.
 * The graph samples an android.graphics path, so the test runs with real graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CurveTest {
    /**
     * Values come from a sampled graph, not a closed formula, hence the loose tolerance.
     */
    private static final float E = 0.03f;

    @Test
    public void defaultCurveRisesThroughItsPointsAndWrapsOutsideZeroToOne() {
        Main.attach(RuntimeEnvironment.getApplication());
        Curve curve = new Curve(null);
        assertEquals(0, curve.evaluate(0.001f), E);
        assertEquals(0.5f, curve.evaluate(0.5f), E);
        assertEquals(1, curve.evaluate(0.999f), E);
        float quarter = curve.evaluate(0.25f);
        assertTrue(quarter > 0.1f && quarter < 0.35f);
        assertTrue(curve.evaluate(0.3f) < curve.evaluate(0.6f));

        // The default wrap repeats: 2.25 minus two whole periods is 0.25.
        assertEquals(quarter, curve.evaluate(2.25f), E);
        curve.setWrapMode(Curve.WrapMode.PingPong);
        // PingPong mirrors about 1, so 1.25 reads as 0.75.
        assertEquals(curve.evaluate(0.75f), curve.evaluate(1.25f), E);
        // Two whole periods back, 2.25 lands on 0.25 under PingPong too, since an even number of
        // mirrorings cancels out.
        assertEquals(quarter, curve.evaluate(2.25f), E);
        curve.setWrapMode(Curve.WrapMode.ClampToBorder);
        // ClampToBorder holds the end value, so 3 reads as near 1.
        assertEquals(curve.evaluate(0.999f), curve.evaluate(3), E);

        // A copy, as components clone it, evaluates the same once it builds its own graph.
        assertEquals(quarter, curve.clone().evaluate(0.25f), E);
    }

    @Test
    public void timeBelowZeroWrapsAsTimeAboveOneDoes() {
        Main.attach(RuntimeEnvironment.getApplication());
        Curve curve = new Curve(null);
        float quarter = curve.evaluate(0.25f);
        // Repeating, -0.75 plus one period is 0.25.
        assertEquals(quarter, curve.evaluate(-0.75f), E);
        curve.setWrapMode(Curve.WrapMode.PingPong);
        // Under PingPong, -0.25 mirrors about 0 to 0.25.
        assertEquals(quarter, curve.evaluate(-0.25f), E);
    }

    @Test
    public void aClampedCurveGivesItsStartValueBelowZero() {
        Main.attach(RuntimeEnvironment.getApplication());
        Curve curve = new Curve(null);
        // Point 0 is raised to 0.5 and apply rebuilds the graph before it is evaluated, so the
        // clamped start value below 0 is 0.5 rather than 0.
        curve.setPoint(0, 0, 0.5f);
        curve.apply();
        curve.setWrapMode(Curve.WrapMode.ClampToBorder);
        assertEquals(0.5f, curve.evaluate(-1), E);
    }
}
