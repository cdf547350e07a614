package JAVARuntime;

import com.valrerix.enginestable.Activities.Main.Core.Main;

/**
 * Shows a short Android toast from any thread (it is posted to the UI thread).
 */
@ClassCategory(cat = {"Debug"})
public class Toast {
    public static final int LENGTH_SHORT = android.widget.Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = android.widget.Toast.LENGTH_LONG;

    @MethodArgs(args = {"text"})
    public static void showText(String text) {
        showText(text, LENGTH_SHORT);
    }

    /**
     * duration is LENGTH_SHORT (0) or LENGTH_LONG (1). Nothing is shown while the app has no
     * context.
     */
    @MethodArgs(args = {"text", "duration"})
    public static void showText(final String text, final int duration) {
        Main.runOnUIThread(new java.lang.Runnable() {
            @Override
            public void run() {
                android.content.Context context = Main.getContext();
                if (context != null) {
                    android.widget.Toast.makeText(context, text, duration).show();
                }
            }
        });
    }
}
