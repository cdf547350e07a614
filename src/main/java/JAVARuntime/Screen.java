package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.GameView.GameView;

@ClassCategory(cat = "Platform")
public class Screen {

    private Screen() {

    }

    public static int getWidth() {
        return width();
    }

    public static int getHeight() {
        return height();
    }

    /**
     * Returns the screen width, scaled to the game view rect when the editor game view is active
     * @return width
     */
    public static int width() {
        if(GameView.staticCalls != null) {
            // In the editor game view, the rect width scales the full screen width: a rect width
            // of 0.5 on 1920 pixels gives 960, and the cast truncates.
            return (int) (GameView.staticCalls.getRect().getW() * com.valrerix.enginestable.Engines.Engine.Screen.getWidth());
        } else {
            return com.valrerix.enginestable.Engines.Engine.Screen.getWidth();
        }
    }

    /**
     * Returns the screen height, scaled to the game view rect when the editor game view is active
     * @return height
     */
    public static int height() {
        if(GameView.staticCalls != null) {
            return (int) (GameView.staticCalls.getRect().getH() * com.valrerix.enginestable.Engines.Engine.Screen.getHeight());
        } else {
            return com.valrerix.enginestable.Engines.Engine.Screen.getHeight();
        }
    }

    /**
     * Returns the width to height ratio of the screen
     * @return ratio
     */
    public static float ratio() {
        // A height of zero gives Infinity or NaN rather than an exception.
        return (float) width() / (float) height();
    }

}
