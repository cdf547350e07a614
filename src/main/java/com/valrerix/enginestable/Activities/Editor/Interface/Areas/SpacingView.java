/*
 * Places and eases an arrow-style bar view inside a split area, with the same update, inflate and
 * easing steps as DivisionArea but no touch handling. Each frame the owner calls update with the
 * rectangle as fractions of the editor screen. The first call, or one with a new direction,
 * inflates the arrow layout for that direction into the panels layout. updatePosition then moves
 * the view a step toward the rectangle.
 */
package com.valrerix.enginestable.Activities.Editor.Interface.Areas;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.valrerix.enginestable.Activities.Editor.Interface.Editor3DScreen;
import com.valrerix.enginestable.Activities.Editor.Interface.Panel.DivisionAreaToSplitArea;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;

public class SpacingView {

    public enum Direction {
        Horizontal, Vertical
    }

    private DivisionAreaToSplitArea divisionAreaToSplitArea;
    private Direction direction = null;
    private View divisionView = null;
    /**
     * Rectangle from the latest update, as fractions of the editor screen's width and height.
     */
    public float x,y,width,height;
    /**
     * Eased values start at zero, so the view grows in from the corner unless stepLerp snaps them.
     */
    private float targetX,targetY,targetWidth,targetHeight,animatedX,animatedY,animatedWidth,animatedHeight;
    private int screenWidth,screenHeight;

    public SpacingView(DivisionAreaToSplitArea divisionAreaToSplitArea) {
        this.divisionAreaToSplitArea = divisionAreaToSplitArea;
    }

    public void update(FrameLayout panelsLayout, Activity activity, Context context, LayoutInflater layoutInflater, float x, float y, float width, float height, Direction direction, Editor3DScreen editor3DScreen) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // Each direction has its own arrow layout, so a change removes the old view and inflates a
        // new one.
        if(divisionView == null || this.direction != direction) {
            if(divisionView != null) {
                panelsLayout.removeView(divisionView);
                divisionView = null;
            }
            this.direction = direction;
            inflate(panelsLayout,activity,context,layoutInflater,editor3DScreen);
        }

        updatePosition(editor3DScreen);
    }

    /**
     * The view is inflated without a parent; addView assigns default FrameLayout layout params,
     * which updatePosition later casts and sizes.
     */
    private void inflate(FrameLayout panelsLayout, Activity activity, Context context, LayoutInflater layoutInflater,Editor3DScreen editor3DScreen) {
        if(direction == Direction.Horizontal) {
            divisionView = layoutInflater.inflate(R.layout.editor_split_division_horizontal_arrow,null);
        } else {
            divisionView = layoutInflater.inflate(R.layout.editor_split_division_vertical_arrow,null);
        }
        panelsLayout.addView(divisionView);

        updatePosition(editor3DScreen);
    }

    public void destroy(FrameLayout panelsLayout) {
        if(divisionView != null) {
            panelsLayout.removeView(divisionView);
            divisionView = null;
        }
    }

    /**
     * Each call moves by 15 times frame time times the remaining gap plus 0.01: a gap of 0.5 at
     * 0.016 s per frame gives 15 * 0.016 * 0.51 ≈ 0.12.
     */
    private void updatePosition(Editor3DScreen editor3DScreen) {
        targetX = x;
        targetY = y;
        targetWidth = width;
        targetHeight = height;

        float speed = 15f * Time.getUnscaledDeltaTime();

        animatedX = Mathf.lerp(animatedX,targetX,speed * (Mathf.abs(targetX - animatedX) + .01f));
        animatedY = Mathf.lerp(animatedY,targetY,speed * (Mathf.abs(targetY - animatedY) + .01f));
        animatedWidth = Mathf.lerp(animatedWidth,targetWidth,speed * (Mathf.abs(targetWidth - animatedWidth) + .01f));
        animatedHeight = Mathf.lerp(animatedHeight,targetHeight,speed * (Mathf.abs(targetHeight - animatedHeight) + .01f));

        FrameLayout.LayoutParams rlp = (FrameLayout.LayoutParams) divisionView.getLayoutParams();
        boolean hasUpdate = false;
        if(rlp.width != animatedWidth ||
                rlp.height != animatedHeight ||
                rlp.leftMargin  != animatedX ||
                rlp.topMargin != animatedY) {
            hasUpdate = true;
        }

        // Pixel values are truncated, so 0.1 of a 1920 px tall screen gives 192.
        rlp.width = (int) (animatedWidth * editor3DScreen.width);
        rlp.height = (int) (animatedHeight * editor3DScreen.height);

        rlp.leftMargin = (int) (animatedX * editor3DScreen.width);
        rlp.topMargin = (int) (animatedY * editor3DScreen.height);

        if(hasUpdate) {
            divisionView.setLayoutParams(rlp);
        }
    }

    public void reOrderViews(ReOrderListener reOrderListener) {
        reOrderListener.reOrder(divisionView);
    }

    /**
     * hide, show and reOrderViews dereference divisionView, so update must run first and destroy
     * must not have run since.
     */
    public void hide() {
        divisionView.setVisibility(View.GONE);
    }

    public void show() {
        divisionView.setVisibility(View.VISIBLE);
    }

    /**
     * Snaps the rectangle to its final place so the next updatePosition applies it without easing.
     */
    public void stepLerp() {
        animatedX = x;
        animatedY = y;
        animatedWidth = width;
        animatedHeight = height;
        targetX = x;
        targetY = y;
        targetWidth = width;
        targetHeight = height;
    }
}
