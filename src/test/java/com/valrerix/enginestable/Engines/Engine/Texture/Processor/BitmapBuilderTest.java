/*
 * Checks BitmapBuilder's pixel filters on a two-pixel image, one red at 200 and one blue at 100.
 * The test asserts where pixels land, the clamped or quantized channel values each filter gives,
 * and that the filters return results without altering the source.
 */
package com.valrerix.enginestable.Engines.Engine.Texture.Processor;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The filters the texture inspector applies before writing a processed texture.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapBuilderTest {

    /**
     * A 2x1 image whose pixels differ in red and blue, so a swap or a change of either channel is
     * visible.
     */
    private static Bitmap twoPixels() {
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.rgb(200, 0, 0));
        bitmap.setPixel(1, 0, Color.rgb(0, 0, 100));
        return bitmap;
    }

    @Test
    public void flipInvertAndGreyKeepTheSourceAndMoveThePixels() {
        Bitmap source = twoPixels();

        // With the first flag true, the two pixels of the single row trade places.
        Bitmap flipped = BitmapBuilder.flip(source, true, false);
        assertEquals(Color.rgb(0, 0, 100), flipped.getPixel(0, 0));
        assertEquals(Color.rgb(200, 0, 0), flipped.getPixel(1, 0));

        // Each channel becomes 255 minus itself, so (200,0,0) becomes (55,255,255).
        assertEquals(Color.rgb(55, 255, 255), BitmapBuilder.invert(source).getPixel(0, 0));

        int grey = BitmapBuilder.grayscale(source).getPixel(0, 0);
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.green(grey), Color.blue(grey));
        // The source still holds its original red after three filters, so none of them wrote into
        // it.
        assertEquals(Color.rgb(200, 0, 0), source.getPixel(0, 0));
    }

    @Test
    public void channelFiltersClampAndQuantize() {
        Bitmap source = twoPixels();
        // Red 200 raised by 100 is expected at the 255 ceiling, not at any value above it.
        assertEquals(255, Color.red(BitmapBuilder.brightness(source, 100).getPixel(0, 0)));
        assertEquals(255, Color.red(BitmapBuilder.boost(source, 1, 50).getPixel(0, 0)));
        // The same boost that pushes the first pixel's red to 255 leaves the second pixel's blue
        // at 100.
        assertEquals(100, Color.blue(BitmapBuilder.boost(source, 1, 50).getPixel(1, 0)));
        // With depth 4, red 200 is snapped to 192, so a change in the quantizing step shows up
        // here.
        assertEquals(192, Color.red(BitmapBuilder.cdepth(source, 4).getPixel(0, 0)));
        assertEquals(0, Color.red(BitmapBuilder.saturation(source, 100).getPixel(1, 0)));
    }
}
