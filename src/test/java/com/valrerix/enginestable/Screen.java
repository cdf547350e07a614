/*
 * Shows what an activity displays. show walks the decor view tree depth first and collects the
 * text of every visible, non-empty TextView, in tree order. It prints those texts under a header
 * and renders the view into a PNG file. The returned list is what a test can assert on, while the
 * printout and the picture are for a person reading the run.
 */
package com.valrerix.enginestable;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// What a person sees on an activity's screen: its visible texts, printed, and a PNG of it under target/screens.
public class Screen {

    public static List<String> show(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        for (String text : texts) System.out.println("   " + text);
        // A window that was never laid out reports zero size, so a 1080 x 1920 fallback is used.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // Measuring and laying out at the chosen size is needed before draw, or a fresh view would
        // draw nothing.
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Files go under the basedir system property if it is set, otherwise under the working
        // directory; mkdirs creates the folder when missing.
        File dir = new File(System.getProperty("basedir", "."), "target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (screenshot: " + file.getPath() + ")");
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped together with all its children, even those marked
        // visible.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
