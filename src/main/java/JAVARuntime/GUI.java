/*
 * Queues a textured rectangle for the current frame. The shorter overloads fill in a null colour
 * and no flipping, then call the full overload. That overload builds a GUIImage and hands it to
 * the graphics engine.
 */
package JAVARuntime;

import com.valrerix.enginestable.Engines.Engine.Engine;

/**
 * Draws textures on the screen for the current frame.
 */
@ClassCategory(cat = {"GUI"})
public class GUI {

    public static void drawImage(Texture texture, int x, int y, int width, int height) {
        drawImage(null, texture, x, y, width, height, false, false);
    }

    public static void drawImage(Color color, Texture texture, int x, int y, int width, int height) {
        drawImage(color, texture, x, y, width, height, false, false);
    }

    public static void drawImage(Texture texture, int x, int y, int width, int height, boolean flipX, boolean flipY) {
        drawImage(null, texture, x, y, width, height, flipX, flipY);
    }

    // A new GUIImage is made on every call, so an image shown each frame needs a call each frame.
    // The layer is never set here and stays at its default of 0.
    public static void drawImage(Color color, Texture texture, int x, int y, int width, int height, boolean flipX, boolean flipY) {
        GUIImage image = new GUIImage();
        image.set(x, y, width, height);
        image.setTexture(texture);
        image.setColor(color);
        image.setFlip(flipX, flipY);
        Engine.graphicsEngine.addGUIElement(image);
    }
}
