/*
 * Setters record size, colours, connector and listener, and each can be called before or after
 * draw. Before draw they only store values, which draw then reads. After draw they change the
 * existing ImageView and GradientDrawable in place. During a press, the touch listener swaps in
 * the clicked colour and brings back the resting colour on release or cancel. It leaves the event
 * unconsumed so the click listener still runs.
 */
package com.valrerix.enginestable.Activities.Editor.InterfaceComponents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;

/**
 * Tool bar button: an icon on a coloured background whose rounded corners follow its Connector,
 * so neighbouring buttons (Left, Middle..., Right or Top, Middle..., Bottom) draw as one joined
 * strip. While pressed it shows the clicked colour, unless the touch animation is off.
 */
public class TBButton extends TBElement {

    public enum Connector {
        Disconnected, Left, Middle, Right, Top, Bottom
    }

    /**
     * Corner radius and icon padding in dp, turned into pixels by Mathf.dpToPx for the context the
     * button is drawn in.
     */
    private static final int CORNER_DP = 4;
    private static final int PADDING_DP = 4;

    protected Context context;
    private final int resource;
    private TBButtonListener listener;
    private Connector connector = Connector.Disconnected;

    /**
     * These are colour resource ids, not colour values; applyColor resolves them through
     * ContextCompat.getColor.
     */
    private int defaultColor = R.color.editor3d_v2_panel_tittle;
    private int clickedColor = R.color.editor3d_v2_primary;
    /**
     * The resting colour, shown whenever the button is not pressed; it starts as the default
     * colour.
     */
    private int color = defaultColor;
    private boolean enableTouchAnimation = true;
    /**
     * -1 means no size was set; draw and resize only use values above 0.
     */
    private int width = -1, height = -1;

    private ImageView imageView;
    private GradientDrawable background;

    public TBButton(int resource, Context context) {
        this.resource = resource;
        this.context = context;
    }

    public TBButton(int resource, Connector connector, Context context) {
        this(resource, context);
        this.connector = connector;
    }

    public TBButton(int resource, TBButtonListener listener, Context context) {
        this(resource, context);
        this.listener = listener;
    }

    public TBButton(int resource, TBButtonListener listener, Connector connector, Context context) {
        this(resource, context);
        this.listener = listener;
        this.connector = connector;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void draw(LinearLayout linear, Context context, LayoutInflater layoutInflater) {
        // Replaces the constructor context, so colour lookups and the click listener use the
        // context the button is drawn with.
        this.context = context;

        // Falls back to the tb_button_size dimension per side. A width of 120 with height left at
        // -1 gives a button 120 px wide with the default height.
        int w = width > 0 ? width : (int) context.getResources().getDimension(R.dimen.tb_button_size);
        int h = height > 0 ? height : (int) context.getResources().getDimension(R.dimen.tb_button_size);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int padding = Mathf.dpToPx(PADDING_DP, context);
        imageView.setPadding(padding, padding, padding, padding);
        // A resource of 0 leaves the view with no image and no content description.
        if (resource != 0) {
            imageView.setImageResource(resource);
            imageView.setContentDescription(context.getResources().getResourceEntryName(resource));
        }

        background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        // Corners follow the connector as it is at draw time; setConnector redoes them later.
        background.setCornerRadii(cornerRadii(Mathf.dpToPx(CORNER_DP, context)));
        imageView.setBackground(background);
        // Applies any colour set before draw, when the background was still null and applyColor
        // did nothing.
        applyColor(color);

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (enableTouchAnimation) {
                    int action = event.getActionMasked();
                    if (action == MotionEvent.ACTION_DOWN) {
                        // Shows the pressed colour without changing color, so the release can
                        // restore the toggle or default colour.
                        applyColor(clickedColor);
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        applyColor(color);
                    }
                }
                // Not consumed, so the click below still fires.
                return false;
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the button itself, so one listener can serve several buttons.
                if (listener != null) listener.onClick(v, TBButton.this.context, TBButton.this);
            }
        });

        linear.addView(imageView, new LinearLayout.LayoutParams(w, h));
        setRootView(imageView);
    }

    /**
     * Corner radii (top-left, top-right, bottom-right, bottom-left pairs): only the outer corners
     * of a joined strip are rounded.
     */
    private float[] cornerRadii(float r) {
        // All four start at 0, so Middle keeps square corners. Each value is written twice below
        // because GradientDrawable takes an x and a y radius per corner. For Left with r = 8, the
        // array is {8,8,0,0,0,0,8,8}.
        float tl = 0, tr = 0, br = 0, bl = 0;
        switch (connector) {
            case Disconnected:
                tl = tr = br = bl = r;
                break;
            case Left:
                tl = bl = r;
                break;
            case Right:
                tr = br = r;
                break;
            case Top:
                tl = tr = r;
                break;
            case Bottom:
                bl = br = r;
                break;
            case Middle:
                break;
        }
        return new float[]{tl, tl, tr, tr, br, br, bl, bl};
    }

    private void applyColor(int colorRes) {
        // Before draw there is no background, so the colour is only stored by the caller and
        // applied at draw.
        if (background != null && context != null) {
            background.setColor(ContextCompat.getColor(context, colorRes));
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    public int getResource() {
        return resource;
    }

    /**
     * Colour resource shown from now on (a toggle sets its checked or unchecked colour here).
     */
    public TBButton setColor(int colorRes) {
        // This is also the colour a press returns to, since the touch listener restores color on
        // release.
        this.color = colorRes;
        applyColor(colorRes);
        return this;
    }

    public int getColor() {
        return color;
    }

    public TBButton setDefaultColor(int defaultColor) {
        // Also sets the resting colour, so the button shows the new default at once.
        this.defaultColor = defaultColor;
        return setColor(defaultColor);
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    public TBButton setClickedColor(int clickedColor) {
        // Not shown until the next press.
        this.clickedColor = clickedColor;
        return this;
    }

    public int getClickedColor() {
        return clickedColor;
    }

    public TBButton setEnableTouchAnimation(boolean enableTouchAnimation) {
        this.enableTouchAnimation = enableTouchAnimation;
        return this;
    }

    public boolean isEnableTouchAnimation() {
        return enableTouchAnimation;
    }

    public TBButton setListener(TBButtonListener listener) {
        this.listener = listener;
        return this;
    }

    public TBButtonListener getListener() {
        return listener;
    }

    /**
     * Applies to the background drawn from now on, and to the current one.
     */
    public TBButton setConnector(Connector connector) {
        this.connector = connector;
        if (background != null && context != null) {
            background.setCornerRadii(cornerRadii(Mathf.dpToPx(CORNER_DP, context)));
        }
        return this;
    }

    public Connector getConnector() {
        return connector;
    }

    /**
     * Size in pixels; values of 0 or less keep the default button size.
     */
    public TBButton setWidth(int width) {
        this.width = width;
        resize();
        return this;
    }

    public TBButton setHeight(int height) {
        this.height = height;
        resize();
        return this;
    }

    /**
     * Only touches a drawn view. A value of 0 or less leaves that side of the drawn view as it is
     * rather than restoring the default size.
     */
    private void resize() {
        if (imageView != null && imageView.getLayoutParams() != null) {
            if (width > 0) imageView.getLayoutParams().width = width;
            if (height > 0) imageView.getLayoutParams().height = height;
            imageView.requestLayout();
        }
    }
}
