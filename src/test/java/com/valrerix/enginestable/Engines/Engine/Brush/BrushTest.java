/*
 * Checks Brush intensity sampling against a stubbed TextureInstance whose get sets alpha per
 * pixel, so no image file is read.
 */
package com.valrerix.enginestable.Engines.Engine.Brush;

import static org.junit.Assert.assertEquals;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrushTest {

    /** A 2 x 2 brush image whose only opaque pixel is x 1, y 0 gives full intensity there alone. */
    @Test
    public void intensityComesFromThePixelUnderThePoint() {
        Brush brush = new Brush("Dot", "dot.png");
        brush.texture = new TextureInstance() {
            @Override
            public ColorINT get(int x, int y, ColorINT color) {
                color.setFAlpha(x == 1 && y == 0 ? 1 : 0);
                return color;
            }
        };
        // The 2 x 2 size must be set before getAlphaMatrix, which builds the matrix from get.
        brush.texture.init(2, 2, -1, false);
        brush.getAlphaMatrix();
        // On a 2-pixel side, 0.75 and 0.25 land in x 1 and y 0, while 0.25 and 0.75 land in x 0
        // and y 1.
        assertEquals(1, brush.getIntensity(0.75f, 0.25f), 0);
        assertEquals(0, brush.getIntensity(0.25f, 0.75f), 0);
    }
}
