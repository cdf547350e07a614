package com.valrerix.enginestable.Utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;

/**
 * Image helpers for the app's views: images from files, URLs and resources (through Glide), tints
 * from colour resources or ColorINT, and background colours.
 */
public class ImageUtils {

    private static int toColor(ColorINT color) {
        return Color.argb(color.getAlpha(), color.getRed(), color.getGreen(), color.getBlue());
    }

    // Tints

    public static void setColorFilter(ImageView imageView, Context context, int colorRes) {
        imageView.setColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN);
    }

    public static void setColorFilter(ImageView imageView, Context context, ColorINT color) {
        imageView.setColorFilter(toColor(color), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Tints the check mark of a check box or radio button.
     */
    public static void setColorFilter(CompoundButton button, Context context, int colorRes) {
        button.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, colorRes)));
    }

    /**
     * Tints the view's background.
     */
    public static void setColorFilter(View view, Context context, int colorRes) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(ContextCompat.getColor(context, colorRes)));
    }

    public static void setColorFilter(View view, Context context, ColorINT color) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(toColor(color)));
    }

    public static void clearColor(ImageView imageView) {
        imageView.clearColorFilter();
    }

    public static void setBackgroundColorResource(View view, Context context, int colorRes) {
        view.setBackgroundColor(ContextCompat.getColor(context, colorRes));
    }

    public static void setSizeHeightDP(Context context, View view, int dp) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int px = Math.round(dp * context.getResources().getDisplayMetrics().density);
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px);
        } else {
            params.height = px;
        }
        view.setLayoutParams(params);
    }

    // Images

    public static void setFromResources(ImageView imageView, int drawableRes, Context context) {
        Glide.with(context).load(drawableRes).into(imageView);
    }

    /**
     * Sets the drawable directly (no Glide), on an ImageView as its image, on other views as
     * background.
     */
    public static void setFromResourcesWithoutGlide(View view, int drawableRes, Context context) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(drawableRes);
        } else {
            view.setBackground(ContextCompat.getDrawable(context, drawableRes));
        }
    }

    /**
     * Loads a local file path or an http(s) URL.
     */
    public static void setFromFile(ImageView imageView, String path, Context context) {
        Glide.with(context).load(path).into(imageView);
    }

    public static void setFromFile(ImageView imageView, String path, Context context, RequestOptions options, DiskCacheStrategy strategy) {
        Glide.with(context).load(path).apply(options.diskCacheStrategy(strategy)).into(imageView);
    }

    public static void setFromFile(ImageView imageView, String path, Context context, int errorDrawableRes, DiskCacheStrategy strategy) {
        setFromFile(imageView, path, context, new RequestOptions().error(errorDrawableRes), strategy);
    }
}
