/*
 * Places and animates the draggable bar between two halves of a split area, and turns a touch drag
 * on that bar into a new division percentage. Each frame the owner calls update with the bar's
 * rectangle as fractions of the editor screen. The first call, or one with a changed direction,
 * inflates the bar layout into the panels layout. updatePosition then eases the view toward that
 * rectangle. A touch-down inside the bar creates a DraggingDivisionArea and a release clears it;
 * the percentage is read and written through the DivisionAreaToSplitArea given to the constructor.
 */
package com.valrerix.enginestable.Activities.Editor.Interface.Areas;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.valrerix.enginestable.Activities.Editor.Interface.Editor3DScreen;
import com.valrerix.enginestable.Activities.Editor.Interface.Panel.DivisionAreaToSplitArea;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Input.Input;
import com.valrerix.enginestable.Engines.Input.VOS.FTouch;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;

public class DivisionArea {

    public enum Direction {
        Horizontal, Vertical
    }

    private DivisionAreaToSplitArea divisionAreaToSplitArea;
    private Direction direction = null;
    private View divisionView = null;
    /**
     * Bar rectangle from the latest update, in fractions of the editor screen; updatePosition
     * multiplies them by the screen's width and height to get pixels.
     */
    public float x,y,width,height;
    /**
     * Eased copies of the rectangle start at zero, so a new bar grows in from the top-left corner
     * unless stepLerp snaps them first.
     */
    private float targetX,targetY,targetWidth,targetHeight,animatedX,animatedY,animatedWidth,animatedHeight;
    private int screenWidth,screenHeight;

    private final Rect viewRect = new Rect();

    /**
     * Non-null only while a drag is in progress, holding the touch position and percentage from
     * when it began.
     */
    private DraggingDivisionArea draggingDivisionArea;

    public DivisionArea(DivisionAreaToSplitArea divisionAreaToSplitArea) {
        this.divisionAreaToSplitArea = divisionAreaToSplitArea;
    }

    public void update(FrameLayout panelsLayout, Activity activity, Context context, LayoutInflater layoutInflater, float x, float y, float width, float height, Direction direction, Editor3DScreen editor3DScreen) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // Each direction uses its own layout, so a change removes the old view from the panels
        // layout before inflating a new one.
        if(divisionView == null || this.direction != direction) {
            if(divisionView != null) {
                panelsLayout.removeView(divisionView);
                divisionView = null;
            }
            this.direction = direction;
            inflate(panelsLayout,activity,context,layoutInflater,editor3DScreen);
        }

        updatePosition(editor3DScreen);

        if(draggingDivisionArea != null) {

            // The drag follows front touch 0, and ends when that touch is released or absent.
            FTouch ftouch = Input.frontTouchs.get(0);
            if(ftouch != null) {
                if(ftouch.pressed) {
                    int mouseX = (int) ftouch.getPosition().x;
                    int mouseY = (int) ftouch.getPosition().y;

                    int xdif = mouseX - draggingDivisionArea.ix;
                    int ydif = mouseY - draggingDivisionArea.iy;

                    // A Horizontal bar follows x movement: in a split area 800 px wide, starting
                    // at 0.5 and dragging 80 px right gives 0.5 + 80 / 800 = 0.6, while dragging
                    // left gives a negative offset.
                    if(this.direction == Direction.Horizontal) {
                        float a = (float)xdif;
                        float b = divisionAreaToSplitArea.getSplitAreaSizeWidthInPixels();
                        float resultPercentage = a / b;

                        divisionAreaToSplitArea.setDivisionPercentage(draggingDivisionArea.ip + resultPercentage,context);
                    }

                    if(this.direction == Direction.Vertical) {
                        float a = (float)ydif;
                        float b = divisionAreaToSplitArea.getSplitAreaSizeHeightInPixels();
                        float resultPercentage = a / b;

                        divisionAreaToSplitArea.setDivisionPercentage(draggingDivisionArea.ip + resultPercentage,context);
                    }
                } else {
                    draggingDivisionArea = null;
                }
            } else {
                draggingDivisionArea = null;
            }

        }

        // A drag starts only from a touch-down inside the bar that is not over a floating panel,
        // so floating panels above the bar keep their touches.
        if(draggingDivisionArea == null) {
            Touch touch = Input.getTouch(0);
            if(touch != null) {
                if(touch.isDown() && !divisionAreaToSplitArea.getPanelsControllerListener().isTouchInsideAnyFloatingPanel(touch)) {
                    // getGlobalVisibleRect fills viewRect with the bar's visible bounds in screen
                    // coordinates; the test includes the edges.
                    divisionView.getGlobalVisibleRect(viewRect);
                    int mouseX = (int) touch.getPosition().x;
                    int mouseY = (int) touch.getPosition().y;
                    if(mouseX >= viewRect.left && mouseX <= viewRect.right && mouseY >= viewRect.top && mouseY <= viewRect.bottom) {
                        draggingDivisionArea = new DraggingDivisionArea();
                        draggingDivisionArea.ix = mouseX;
                        draggingDivisionArea.iy = mouseY;
                        // Start values are kept so each later frame measures total travel from
                        // here instead of adding per-frame deltas.
                        draggingDivisionArea.ip = divisionAreaToSplitArea.getDivisionPercentage();
                    }
                }

            }
        }
    }

    /**
     * The view is inflated without a parent; addView then gives it default FrameLayout layout
     * params, which updatePosition casts and sizes.
     */
    private void inflate(FrameLayout panelsLayout, Activity activity, Context context, LayoutInflater layoutInflater,Editor3DScreen editor3DScreen) {
        if(direction == Direction.Horizontal) {
            divisionView = layoutInflater.inflate(R.layout.editor_split_division_horizontal,null);
        } else {
            divisionView = layoutInflater.inflate(R.layout.editor_split_division_vertical,null);
        }
        panelsLayout.addView(divisionView);

        updatePosition(editor3DScreen);
    }

    /**
     * Removes the bar if present; a later update inflates a new one.
     */
    public void destroy(FrameLayout panelsLayout) {
        if(divisionView != null) {
            panelsLayout.removeView(divisionView);
            divisionView = null;
        }
    }

    /**
     * The easing factor is 15 times frame time times the remaining gap plus 0.01, so large gaps
     * close quickly and small ones still converge.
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

        // Fractions become pixels with truncation, so 0.25 of a 1080 px wide screen gives 270.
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
     * hide, show and reOrderViews use divisionView, so they need a prior update and no destroy
     * since.
     */
    public void hide() {
        divisionView.setVisibility(View.GONE);
    }

    public void show() {
        divisionView.setVisibility(View.VISIBLE);
    }

    /**
     * Snaps the animated and target values to the current rectangle, so the next updatePosition
     * places the bar there without easing.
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
