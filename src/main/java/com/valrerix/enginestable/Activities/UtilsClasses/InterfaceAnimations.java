package com.valrerix.enginestable.Activities.UtilsClasses;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ScrollView;

/**
 * Animates a view's layout height over a fixed duration (milliseconds), optionally scrolling a
 * ScrollView along with the change so the resized view stays in sight.
 */
public class InterfaceAnimations {

    public enum Interpolator {
        Linear, Accelerate, Decelerate, AccelerateDecelerate
    }

    private final int duration;
    private final Interpolator interpolator;

    public InterfaceAnimations(int duration, Interpolator interpolator) {
        this.duration = duration;
        this.interpolator = interpolator;
    }

    private TimeInterpolator timeInterpolator() {
        switch (interpolator) {
            case Accelerate:
                return new AccelerateInterpolator();
            case Decelerate:
                return new DecelerateInterpolator();
            case AccelerateDecelerate:
                return new AccelerateDecelerateInterpolator();
            default:
                return new LinearInterpolator();
        }
    }

    public ValueAnimator scaleHeight(View view, int from, int to) {
        return scaleHeight(view, from, to, null, 1f);
    }

    public ValueAnimator scaleHeight(View view, int from, int to, ScrollView scrollView) {
        return scaleHeight(view, from, to, scrollView, 1f);
    }

    /**
     * Height goes from 'from' to 'to' pixels. Each step scrolls the ScrollView (if any) by the
     * height change times scrollDirection: 1 follows the view as it grows, -1 moves the other way.
     */
    public ValueAnimator scaleHeight(final View view, int from, final int to, final ScrollView scrollView, final float scrollDirection) {
        // A height of WRAP_CONTENT or MATCH_PARENT (negative) starts from the measured height.
        final int start = from >= 0 ? from : view.getHeight();
        ValueAnimator animator = ValueAnimator.ofInt(start, to);
        animator.setDuration(duration);
        animator.setInterpolator(timeInterpolator());
        final int[] last = {start};
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                setHeight(view, value);
                if (scrollView != null) {
                    scrollView.scrollBy(0, (int) ((value - last[0]) * scrollDirection));
                }
                last[0] = value;
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setHeight(view, to);
            }
        });
        animator.start();
        return animator;
    }

    /**
     * Grows (or shrinks) from 'from' to the view's wrap-content height, then leaves the height as
     * WRAP_CONTENT so later content changes resize it.
     */
    public ValueAnimator scaleHeightToWrapContent(final View view, int from) {
        int width = view.getWidth() > 0 ? view.getWidth() : (view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : 0);
        int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int target = view.getMeasuredHeight();

        ValueAnimator animator = scaleHeight(view, from, target);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setHeight(view, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        return animator;
    }

    private static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) return;
        params.height = height;
        view.setLayoutParams(params);
    }

    public int getDuration() {
        return duration;
    }
}
