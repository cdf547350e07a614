/*
 * Draws and handles the header bar of a flow block: a title and a subtitle stacked on the left and
 * an options icon on the right. start must run first to set up the renders. Each parallelUpdate
 * then measures the bar, lays the parts out from the block's top-left corner with y growing
 * upward, and records the bar bounds in lastRect. Those bounds drive the drag hit test and place
 * the options menu, whose Delete entry asks for confirmation before removing the block from the
 * script.
 */
package org.ValreRix.ThermalFlow.Elements.Utils;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.util.ArrayList;
import java.util.List;

import org.ValreRix.ThermalFlow.BlockView.Icon.TFIconRender;
import org.ValreRix.ThermalFlow.BlockView.Text.TFTextRender;
import org.ValreRix.ThermalFlow.Dropdowns.OptionsDropDown;
import org.ValreRix.ThermalFlow.Dropdowns.PopupDialogDropDown;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Elements.FlowElement;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;
import org.ValreRix.ThermalFlow.Utils.RectUtils;

public class BlockTopbar {

    /**
     * The open options menu, if any; onTouchDown destroys the old one before building a new one,
     * so at most one exists per topbar.
     */
    private OptionsDropDown optionsDropDown;

    /**
     * Paddings are in the same units as the measured text sizes; topbarMiddlePadding also
     * separates title from subtitle and the text column from the icon.
     */
    private int topbarLeftPadding = 4;
    private int topbarRightPadding = 4;
    private int topbarTopPadding = 4;
    private int topbarBottomPadding = 4;
    private int topbarMiddlePadding = 2;
    private int topbarIconPadding = 2;

    private OHString tittle = new OHString("Tittle");
    private OHString subTittle = new OHString("Sub tittle");

    private final TFTextRender tittleText = new TFTextRender();
    private final TFTextRender subTittleText = new TFTextRender();

    private final TFIconRender optionsIcon = new TFIconRender();

    /**
     * Bar bounds from the latest parallelUpdate: x and y are the top-left corner and the bar
     * reaches down to y - h.
     */
    private final MidEntryRect lastRect = new MidEntryRect();

    /**
     * A part is drawn and measured only when its flag is set and its text is non-null and
     * non-empty.
     */
    private boolean tittleVisible = true;
    private boolean subTittleVisible = true;

    public void start(EditorListener editorListener) {

        this.tittleText.start(editorListener);
        this.tittleText.setResolution(12);
        this.tittleText.setFontScale(4);

        this.subTittleText.start(editorListener);
        this.subTittleText.setResolution(12);
        this.subTittleText.setFontScale(2.8f);

        this.optionsIcon.start(editorListener, editorListener.getTheme().options.getMaterial());

    }

    /**
     * topbarMaxSizeX sets where the icon goes at the right edge, while lastRect gets only the
     * measured content width. Example with a 10-high title, a 6-high subtitle and the default
     * paddings: measureH is 4+4+max(10+2+6, 12) = 26, so for blockY 100 the bottom is 74, the
     * subtitle y is 74+4+6 = 84 and the title y is 84+2+10 = 96.
     */
    public void parallelUpdate(
            float blockX,
            float blockY,
            int blockLayer,
            float topbarMaxSizeX,
            EditorListener editorListener) {

        float topbarSizeX = measureW();
        float topbarSizeY = measureH();

        // Texts are laid out upwards from the bottom edge of the topbar
        float topbarBottomY = blockY - topbarSizeY;

        this.lastRect.setX(blockX);
        this.lastRect.setY(blockY);
        this.lastRect.setW((int) topbarSizeX);
        this.lastRect.setH((int) topbarSizeY);

        this.tittleText.setResolution(12);
        this.tittleText.setFontScale(4);

        this.subTittleText.setResolution(12);
        this.subTittleText.setFontScale(2.8f);

        this.tittleText.setX(blockX + topbarLeftPadding);
        // Each text's y is its top edge, found by stacking upward from the bottom padding:
        // subtitle height, then the middle gap, then the title height.
        this.tittleText.setY(topbarBottomY + topbarBottomPadding + measureSubTittleSizeY() + topbarMiddlePadding + measureTittleSizeY());
        this.tittleText.setW((int) topbarSizeX);
        this.tittleText.setH((int) topbarSizeY);
        this.tittleText.setLayer(blockLayer + 1);

        // A null or empty title is forced hidden with its text cleared, yet the render is still
        // updated with that state.
        if (isTittleAllowed()) {

            this.tittleText.setText(tittle);
            this.tittleText.setVisibility(tittleVisible);
            this.tittleText.parallelUpdate(editorListener);

        } else {
            this.tittleText.setVisibility(false);
            this.tittleText.setText("");
            this.tittleText.parallelUpdate(editorListener);
        }

        this.subTittleText.setX(blockX + topbarLeftPadding);
        this.subTittleText.setY(topbarBottomY + topbarBottomPadding + measureSubTittleSizeY());
        this.subTittleText.setW((int) topbarSizeX);
        this.subTittleText.setH((int) topbarSizeY);
        this.subTittleText.setLayer(blockLayer + 1);

        if (isSubTittleAllowed()) {

            this.subTittleText.setText(subTittle);
            this.subTittleText.setVisibility(subTittleVisible);
            this.subTittleText.parallelUpdate(editorListener);

        } else {
            this.subTittleText.setVisibility(false);
            this.subTittleText.setText("");
            this.subTittleText.parallelUpdate(editorListener);
        }

        // With the default paddings this puts the 12 by 12 icon at x = blockX + topbarMaxSizeX -
        // 14 and y = blockY - 16.
        this.optionsIcon.parallelUpdate(
                blockX + topbarMaxSizeX - measureOptionsIconW() - topbarRightPadding + topbarMiddlePadding,
                blockY - measureOptionsIconH() - topbarBottomPadding,
                blockLayer + 1,
                (int) measureOptionsIconW(),
                (int) measureOptionsIconH(),
                topbarIconPadding);
    }

    /**
     * Covers the draggable part of the bar, from its left edge to the icon's left edge and across
     * its full height, widened by snap on every side. Example: lastRect at (0, 100) with h 26 and
     * the icon at x 60 accepts x from -snap to 60+snap and y from 74-snap to 100+snap.
     */
    public boolean isCoordinateInsideSlideableArea(float x, float y, float snap) {

        float colliderX = this.lastRect.x;
        float colliderY = this.lastRect.y - this.lastRect.h;
        float colliderW = this.optionsIcon.getBlockRect().x-this.lastRect.x;
        float colliderH = this.lastRect.h;

        return x >= colliderX - snap && x <= colliderX + colliderW + snap && y >= colliderY - snap && y <= colliderY + colliderH + snap;
    }

    private boolean isTittleAllowed() {
        return tittle != null && !tittle.isEmpty();
    }

    private boolean isSubTittleAllowed() {
        return subTittle != null && !subTittle.isEmpty();
    }

    private boolean isTittleVisible() {
        return isTittleAllowed() && tittleVisible;
    }

    private boolean isSubTittleVisible() {
        return isSubTittleAllowed() && subTittleVisible;
    }

    /**
     * Only area 0, the options icon, exists; this count must match the cases in getTouchArea and
     * onTouchDown.
     */
    public int getTouchAreasCount() {
        return 1;
    }

    /**
     * Copies the icon's current rect into the caller's touchRect, truncating width and height to
     * int; any other idx leaves touchRect untouched and returns false.
     */
    public boolean getTouchArea(int idx, MidEntryRect touchRect) {
        switch (idx) {

            case 0:
                float x = optionsIcon.getBlockRect().x;
                float y = optionsIcon.getBlockRect().y;
                float w = optionsIcon.getBlockRect().w;
                float h = optionsIcon.getBlockRect().h;

                touchRect.setX(x);
                touchRect.setY(y);
                touchRect.setW((int) w);
                touchRect.setH((int) h);
                return true;

            default:
                return false;

        }
    }

    /**
     * The menu is placed in screen coordinates at the bar's right edge, lastRect.x + w, and at
     * lastRect.y + 1.5 h.
     */
    public boolean onTouchDown(EditorListener editorListener, FlowElement blockReflection, Touch touch, Vector2 screen, int idx) {

        switch (idx) {
            case 0:

                if (optionsDropDown != null) {
                    optionsDropDown.destroy(editorListener.getActivity());
                    optionsDropDown = null;
                }

                optionsDropDown = new OptionsDropDown();

                List<OptionsDropDown.Option> options = new ArrayList<>();
                // Delete does not remove the block at once: only onConfirm of the popup removes
                // blockReflection from the script and closes this menu, and onCancel does nothing.
                options.add(new OptionsDropDown.Option("Delete", new OptionsDropDown.OptionListener() {
                    @Override
                    public void onClick() {
                        PopupDialogDropDown popupDialogDropDown = new PopupDialogDropDown();
                        popupDialogDropDown.inflateEditorPanel("Attention",
                                "Are you sure you would like to delete this block?",
                                "No",
                                "Yes",
                                editorListener.getActivity(),
                                new PopupDialogDropDown.Listener() {
                                    @Override
                                    public void onConfirm() {
                                        if (editorListener != null) {
                                            editorListener.getScript().removeElement(blockReflection);

                                            if (BlockTopbar.this.optionsDropDown != null) {
                                                BlockTopbar.this.optionsDropDown.destroy(editorListener.getActivity());
                                                BlockTopbar.this.optionsDropDown = null;
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }
                }));

                optionsDropDown.inflateEditorPanel(RectUtils.getScreenXCoordinateOf(editorListener.getCamera(), lastRect.x + lastRect.w),
                        RectUtils.getScreenYCoordinateOf(editorListener.getCamera(), lastRect.y + lastRect.h + (lastRect.h / 2.0f)),
                        "Options",
                        options,
                        editorListener.getActivity());

                return true;

            default:
                return false;

        }
    }

    private float measureTittleSizeX() {
        return isTittleVisible() ? tittleText.measureSizeX() : 0;
    }

    private float measureTittleSizeY() {
        return isTittleVisible() ? tittleText.measureSizeY() : 0;
    }

    private float measureSubTittleSizeX() {
        return isSubTittleVisible() ? subTittleText.measureSizeX() : 0;
    }

    private float measureSubTittleSizeY() {
        return isSubTittleVisible() ? subTittleText.measureSizeY() : 0;
    }

    private float measureOptionsIconW() {
        return 12;
    }

    private float measureOptionsIconH() {
        return 12;
    }

    /**
     * Example: a title 50 wide and a subtitle 30 wide give 4+4+2+12+50 = 72; hidden texts count as
     * 0.
     */
    public float measureW() {
        return topbarLeftPadding + topbarRightPadding + topbarMiddlePadding + measureOptionsIconW() + Mathf.max(measureTittleSizeX(), measureSubTittleSizeX());
    }

    /**
     * The middle gap counts only when the title is visible, and the height never drops below the
     * icon's 12. Example: with the title hidden and a subtitle 6 high, the height is 4+4+max(6,
     * 12) = 20.
     */
    public float measureH() {
        return topbarTopPadding + topbarBottomPadding + Mathf.max(isTittleVisible() ? (measureTittleSizeY() + topbarMiddlePadding + measureSubTittleSizeY()) : measureSubTittleSizeY(), measureOptionsIconH());
    }

    public void destroy(EditorListener editorListener) {
        this.tittleText.destroy(editorListener);
        this.subTittleText.destroy(editorListener);
        this.optionsIcon.destroy(editorListener);
    }

    public OHString getTittle() {
        return tittle;
    }

    /**
     * Keeps the passed reference, so later changes to that OHString show in the bar; after null is
     * set, setTittle(String) throws NullPointerException.
     */
    public void setTittle(OHString tittle) {
        this.tittle = tittle;
    }

    /**
     * Overwrites the current OHString in place, so any other holder of that same object sees the
     * change.
     */
    public void setTittle(String tittle) {
        this.tittle.set(tittle);
    }

    public void setTittleVisibility(boolean tittleVisible) {
        this.tittleVisible = tittleVisible;
    }

    public OHString getSubTittle() {
        return subTittle;
    }

    public void setSubTittle(OHString subTittle) {
        this.subTittle = subTittle;
    }

    public void setSubTittle(String subTittle) {
        this.subTittle.set(subTittle);
    }

    public void setSubTittleVisibility(boolean subTittleVisible) {
        this.subTittleVisible = subTittleVisible;
    }
}
