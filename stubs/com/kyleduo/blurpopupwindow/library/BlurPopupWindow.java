/*
 * Stand-in for the BlurPopupWindow library (com.kyleduo.blurpopupwindow), which no registry serves.
 * It is NOT the real library: a small replacement written for this project from its callers, with
 * only the members the project uses. The popup is a FrameLayout laid over the activity's content:
 * it copies what is on screen, scales it down by the scale ratio, box-blurs it with the blur
 * radius, tints it and shows the inflated content view on top, placed by gravity or below an
 * anchor view. A tap outside the content or dismiss() removes it and tells the dismiss listener.
 */
package com.kyleduo.blurpopupwindow.library;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurPopupWindow extends FrameLayout {

    public interface OnDismissListener {
        void onDismiss(BlurPopupWindow popupWindow);
    }

    private View contentView;
    private View anchorView;
    private int gravity = Gravity.CENTER;
    private float scaleRatio = 0.25f;
    private float blurRadius = 10;
    private int tintColor = 0;
    private OnDismissListener onDismissListener;
    private boolean showing;

    public BlurPopupWindow(Context context) {
        super(context);
        setClickable(true);
    }

    public BlurPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public View getContentView() {
        return contentView;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        if (showing) placeContent();
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * Adds the popup over the activity's content (or, without an activity, does nothing that can
     * be seen: there is no window to show it in).
     */
    public void show() {
        if (showing) return;
        Activity activity = findActivity(getContext());
        if (activity == null) return;
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (root == null) return;
        setBackground(makeBackground(root));
        placeContent();
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
    }

    public void dismiss() {
        if (!showing) return;
        showing = false;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) parent.removeView(this);
        if (onDismissListener != null) onDismissListener.onDismiss(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the popup itself fell outside the content: they close it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return true;
    }

    private void placeContent() {
        if (contentView == null) return;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (anchorView != null && anchorView.getWindowToken() != null) {
            int[] anchor = new int[2];
            anchorView.getLocationInWindow(anchor);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.leftMargin = anchor[0];
            params.topMargin = anchor[1] + anchorView.getHeight();
        } else {
            params.gravity = gravity;
        }
        if (contentView.getParent() == this) {
            contentView.setLayoutParams(params);
        } else {
            addView(contentView, params);
        }
    }

    private Drawable makeBackground(View root) {
        Drawable tint = new ColorDrawable(tintColor);
        int w = Math.max(1, Math.round(root.getWidth() * scaleRatio));
        int h = Math.max(1, Math.round(root.getHeight() * scaleRatio));
        if (root.getWidth() <= 0 || root.getHeight() <= 0) return tint;
        Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.scale(scaleRatio, scaleRatio);
        root.draw(canvas);
        boxBlur(shot, Math.max(1, Math.round(blurRadius * scaleRatio)));
        return new LayerDrawable(new Drawable[]{new BitmapDrawable(getResources(), shot), tint});
    }

    /**
     * Two passes (rows, then columns) of a running-sum box blur over the pixels.
     */
    static void boxBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        blurPass(pixels, out, w, h, radius, 1, w);
        blurPass(out, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static void blurPass(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    a += Color.alpha(c);
                    r += Color.red(c);
                    g += Color.green(c);
                    b += Color.blue(c);
                    n++;
                }
                out[base + i * step] = Color.argb(a / n, r / n, g / n, b / n);
            }
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static class Builder<T extends BlurPopupWindow> {
        private final Context context;
        private int contentLayout;
        private int gravity = Gravity.CENTER;
        private float scaleRatio = 0.25f;
        private float blurRadius = 10;
        private int tintColor = 0;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder<T> setContentView(int layout) {
            this.contentLayout = layout;
            return this;
        }

        public Builder<T> setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder<T> setScaleRatio(float scaleRatio) {
            this.scaleRatio = Math.max(0.01f, Math.min(1f, scaleRatio));
            return this;
        }

        public Builder<T> setBlurRadius(float blurRadius) {
            this.blurRadius = Math.max(0, blurRadius);
            return this;
        }

        public Builder<T> setTintColor(int tintColor) {
            this.tintColor = tintColor;
            return this;
        }

        @SuppressWarnings("unchecked")
        public T build() {
            BlurPopupWindow window = new BlurPopupWindow(context);
            window.gravity = gravity;
            window.scaleRatio = scaleRatio;
            window.blurRadius = blurRadius;
            window.tintColor = tintColor;
            if (contentLayout != 0) {
                window.contentView = LayoutInflater.from(context).inflate(contentLayout, window, false);
                // Taps on the content stay in it and do not close the popup.
                window.contentView.setClickable(true);
            }
            return (T) window;
        }
    }
}
