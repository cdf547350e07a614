/*
 * Converts touch coordinates into a frame whose Y is measured from the other screen edge: X is
 * kept and Y becomes the screen height minus Y. Each convertTouchPosition overload calls the (x,
 * y, out) version, which writes into the given vector and returns it.
 */
package JAVARuntime;

@ClassCategory(cat = "SupremeUI")
public class SUIUtils {

    /**
     * The private constructor keeps this a static-only utility.
     */
    private SUIUtils() {}

    @MethodArgs(args = "position")
    public static Vector2 convertTouchPosition(Point2 point2) {
        return convertTouchPosition(point2.getX(), point2.getY(), new Vector2());
    }

    @MethodArgs(args = "position")
    public static Vector2 convertTouchPosition(Vector2 vector2) {
        // The int casts truncate fractions, so 10.7 becomes 10.
        return convertTouchPosition((int) vector2.getX(), (int) vector2.getY(), new Vector2());
    }

    @MethodArgs(args = {"x", "y"})
    public static Vector2 convertTouchPosition(int x, int y) {
        return convertTouchPosition(x, y, new Vector2());
    }

    @MethodArgs(args = {"x", "y", "out"})
    public static Vector2 convertTouchPosition(int x, int y, Vector2 out) {
        // For example, with a screen height of 1920, the touch (50, 100) becomes (50, 1820).
        out.setX(x);
        // Y is flipped against the screen height
        out.setY(Screen.height() - y);
        return out;

    }

    @MethodArgs(args = "y")
    public static int convertTouchPositionY(int y) {
        // Applies the same subtraction to Y alone, reading Screen.getHeight() and returning an
        // int.
        return Screen.getHeight() - y;
    }
}
