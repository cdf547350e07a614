/*
 * Draws one square ImageView per draw call into the row's LinearLayout and keeps its image, tint
 * and selected state in step with the ToggleListener. The setters take effect through apply, which
 * reads the fields when the view is drawn and again on each tap. A tap hands the listener the
 * flipped state, then asks it for its state again, so the icon shows what the listener kept.
 */
package com.valrerix.enginestable.Activities.Editor.Utils.TreeList.Extras;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

/**
 * Row extra drawn as a square icon: a tap flips the listener's state, and the icon shows the on
 * or off image, tinted with the on or off colour.
 */
public class ImageToggleEntry extends ExtraEntry {

    private final ToggleListener toggleListener;
    /**
     * Drawable resource ids; 0 means unset, and apply then leaves the current image in place.
     */
    private int onImage, offImage;
    /**
     * Colour resource ids, resolved through ContextCompat when applied; 0 means unset and leaves
     * the current tint.
     */
    private int onColor, offColor;
    /**
     * Converted to pixels on each draw and applied on all four sides; the default of 0 gives no
     * padding.
     */
    private int paddingDp = 0;

    public ImageToggleEntry(ToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    public ImageToggleEntry setOnImage(int onImage) {
        this.onImage = onImage;
        return this;
    }

    public ImageToggleEntry setOffImage(int offImage) {
        this.offImage = offImage;
        return this;
    }

    public ImageToggleEntry setOnColor(int onColor) {
        this.onColor = onColor;
        return this;
    }

    public ImageToggleEntry setOffColor(int offColor) {
        this.offColor = offColor;
        return this;
    }

    /**
     * Padding around the image, in dp.
     */
    public ImageToggleEntry setPadding(int paddingDp) {
        this.paddingDp = paddingDp;
        return this;
    }

    @Override
    public void draw(LayoutInflater layoutInflater, Context context, LinearLayout linearLayout, int itemSize) {
        final ImageView imageView = new ImageView(context);
        int padding = Mathf.dpToPx(paddingDp, context);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // itemSize is used for both width and height, so the icon cell is always square.
        linearLayout.addView(imageView, new LinearLayout.LayoutParams(itemSize, itemSize));

        apply(imageView, context, toggleListener.isChecked());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean newState = !toggleListener.isChecked();
                toggleListener.onChange(newState);
                // Reads isChecked again instead of using newState, so a listener that refuses the
                // change leaves the icon matching its real state.
                apply(imageView, v.getContext(), toggleListener.isChecked());
            }
        });
    }

    private void apply(ImageView imageView, Context context, boolean checked) {
        int image = checked ? onImage : offImage;
        int color = checked ? onColor : offColor;
        // With only onImage set, turning off keeps showing the on image, because a 0 id skips the
        // call.
        if (image != 0) imageView.setImageResource(image);
        if (color != 0) imageView.setColorFilter(ContextCompat.getColor(context, color));
        // Selected state mirrors checked, so state-dependent drawables or backgrounds follow the
        // toggle.
        imageView.setSelected(checked);
    }
}
