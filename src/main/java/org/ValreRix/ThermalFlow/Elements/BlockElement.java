/*
 * Lays out and drives a flow block made of a topbar, a background render, the inherited flow entry
 * and a list of mid entries stacked below it. On each parallelUpdate it first applies queued entry
 * additions and removals, then measures width and height from the entries and the topbar, fills
 * measuredRect, and positions the background, the topbar and every entry from it. Touch handling
 * gives the topbar's touch areas the first indices and the mid entries' areas the ones after, in
 * list order. Other threads may queue entries through addEntry and removeEntry, and the live list
 * changes only inside parallelUpdate.
 */
package org.ValreRix.ThermalFlow.Elements;

import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ValreRix.ThermalFlow.BlockEntry.MidEntry;
import org.ValreRix.ThermalFlow.BlockView.SquareBlock.TFBlockRender;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Elements.Utils.BlockTopbar;
import org.ValreRix.ThermalFlow.Rect.BlockRect;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;

public class BlockElement extends SentenceFlowElement {

    /**
     * Border width handed to the background render on every layout pass.
     */
    public static final int BORDER = 3;

    private BlockTopbar blockTopbar = new BlockTopbar();
    private final TFBlockRender blockBackgroundView = new TFBlockRender();
    private final BlockRect measuredRect = new BlockRect();

    /**
     * Live entries that are measured, laid out, updated and touched; only executeAppends adds to
     * or removes from it.
     */
    private final List<MidEntry> midEntryList = new ArrayList<>();

    /**
     * Synchronized queues filled by addEntry and removeEntry and drained at the start of
     * parallelUpdate, so callers never change midEntryList while it is being iterated.
     */
    private final List<MidEntry> appendMidEntryList = Collections.synchronizedList(new ArrayList<>());
    private final List<MidEntry> removeMidEntryList = Collections.synchronizedList(new ArrayList<>());

    public BlockElement(String serializedName) {
        super(serializedName);
    }

    @Override
    public void start() {
        super.start();

        EditorListener e = getListener();
        blockBackgroundView.start(e);
        blockTopbar.start(e);
    }

    @Override
    public void parallelUpdate() {
        super.parallelUpdate();

        // Pending entries are applied before measuring, so an entry added since the last pass is
        // already part of this pass's size and layout.
        executeAppends();

        measuredRect.topbar = (int) measureTopbarHeight();
        measuredRect.bottombar = 5;
        // Total height is middle plus topbar plus the fixed bottom bar of 5; for example a middle
        // of 70 and a topbar of 20 give 95.
        measuredRect.h = (int) (measureMiddleHeight() + measuredRect.topbar + measuredRect.bottombar);
        measuredRect.w = (int) measureWidth();

        // The rect's origin follows the element's position; the topbar is placed at y + h, so y is
        // the bottom edge and y + h the top.
        measuredRect.setX(position.x);
        measuredRect.setY(position.y);

        blockBackgroundView.set(measuredRect, measuredRect.layer);
        blockBackgroundView.parallelUpdate(BORDER, getListener());
        blockTopbar.parallelUpdate(measuredRect.x, measuredRect.y + measuredRect.h, measuredRect.layer, measuredRect.w, getListener());

        parallelUpdateEntries();
    }

    @Override
    public void update() {
        super.update();

        for (int i = 0; i < midEntryList.size(); i++) {
            midEntryList.get(i).update(getListener());
        }
    }

    @Override
    public void destroy() {
        blockBackgroundView.destroy(getListener());
        blockTopbar.destroy(getListener());

        super.destroy();

        for (int i = 0; i < midEntryList.size(); i++) {
            midEntryList.get(i).destroy(getListener());
        }
    }

    private void parallelUpdateEntries() {
        // Entries are stacked downwards from just under the topbar, starting at the top edge minus
        // the topbar height.
        float cursor = measuredRect.y + measuredRect.h - measuredRect.topbar;

        cursor -= parallelUpdateEntry(0, cursor, getFlowEntry());
        for (int i = 0; i < midEntryList.size(); i++) {
            MidEntry entry = midEntryList.get(i);
            // Adds a 5 unit gap between mid entries but not between the flow entry and the first
            // mid entry, matching measureMiddleHeight.
            if (i > 0) cursor -= 5;

            cursor -= parallelUpdateEntry(0, cursor, entry);
        }
    }

    /**
     * Sets the entry's rect to the given top position, the full block width and one layer above
     * the block, and returns its measured height so the caller can move the cursor down; the rect
     * is set even when no listener is attached.
     */
    private float parallelUpdateEntry(float x, float y, MidEntry entry) {

        entry.getRect().setX(measuredRect.x + x);
        entry.getRect().setY(y);
        float entryHeight = entry.measureHeight();
        entry.getRect().setH((int) entryHeight);
        entry.getRect().setW(measuredRect.w);
        entry.getRect().setLayer(measuredRect.layer + 1);

        if (getListener() != null) entry.parallelUpdate(getListener());
        return entryHeight;
    }

    private void executeAppends(){
        // Each pending entry is started and then appended; null entries are dropped.
        while(!appendMidEntryList.isEmpty()){
            MidEntry e = appendMidEntryList.remove(0);
            if(e == null) continue;

            e.start(getListener());
            midEntryList.add(e);
        }

        // Removals run after appends, so an entry added and removed in the same pass is started
        // and then destroyed; remove(Object) takes only the first occurrence.
        for(int i = 0; i < removeMidEntryList.size(); i++){
            MidEntry e = removeMidEntryList.get(i);
            if(e == null) continue;

            e.destroy(getListener());
            midEntryList.remove(e);
        }
        removeMidEntryList.clear();
    }

    public void addEntry(MidEntry entry) {
        appendMidEntryList.add(entry);
    }

    public void removeEntry(MidEntry entry) {
        removeMidEntryList.add(entry);
    }

    private float measureWidth() {
        float w = 0;
        // Only entries measured in Size units count towards the width; a negative flow entry width
        // leaves w at 0.
        if (getFlowEntry().getWidthUnit() == MidEntry.UnitType.Size) {
            float entryW = getFlowEntry().measureWidth();
            if (entryW >= 0) {
                w = entryW + 10;
            }
        }

        for (int i = 0; i < midEntryList.size(); i++) {
            MidEntry e = midEntryList.get(i);

            if (e.getWidthUnit() == MidEntry.UnitType.Size) {
                float length = e.measureWidth();

                // Keeps the widest entry plus 10 of padding; for example a flow entry of 40 gives
                // 50, a mid entry of 30 is skipped and one of 60 raises w to 70.
                if (length + 10 < w) continue;

                w = length + 10;
            }
        }

        // The block is never narrower than its topbar.
        return Mathf.max(measureTopbarWidth(), w);
    }

    private float measureMiddleHeight() {
        float h = 0;

        h += getFlowEntry().measureHeight();
        for (int i = 0; i < midEntryList.size(); i++) {
            MidEntry entry = midEntryList.get(i);
            if (i > 0) h += 5;

            h += entry.measureHeight();
        }

        // Trailing padding of 5; with a flow entry of 20 and mid entries of 15 and 25 the result
        // is 20 + 15 + 5 + 25 + 5 = 70, and the result is never below 5.
        h += 5;
        return Mathf.max(h, 5);
    }

    private float measureTopbarHeight() {
        return blockTopbar.measureH();
    }

    private float measureTopbarWidth() {
        return blockTopbar.measureW();
    }

    public OHString getTittle() {
        return blockTopbar.getTittle();
    }

    public void setTittle(OHString tittle) {
        blockTopbar.setTittle(tittle);
    }

    public void setTittle(String tittle) {
        blockTopbar.setTittle(tittle);
    }

    public void setTittleVisibility(boolean v) {
        blockTopbar.setTittleVisibility(v);
    }

    public OHString getSubTittle() {
        return blockTopbar.getSubTittle();
    }

    public void setSubTittle(OHString subTittle) {
        blockTopbar.setSubTittle(subTittle);
    }

    public void setSubTittle(String subTittle) {
        blockTopbar.setSubTittle(subTittle);
    }

    public void setSubTittleVisibility(boolean v) {
        blockTopbar.setSubTittleVisibility(v);
    }

    @Override
    public boolean isCoordinateInside(float x, float y, float tolerance) {
        // Inclusive bounds widened by tolerance on every side; with x = 100, w = 50 and tolerance
        // 5, any x from 95 to 155 matches.
        return (x >= measuredRect.x - tolerance && x <= measuredRect.x + measuredRect.w + tolerance) && (y >= measuredRect.y - tolerance && y <= measuredRect.y + measuredRect.h + tolerance);
    }

    @Override
    public boolean isCoordinateInsideSlideableArea(float x, float y, float tolerance) {
        return blockTopbar.isCoordinateInsideSlideableArea(x, y, tolerance);
    }

    @Override
    public void getMeasuredRect(BlockRect blockRect) {
        blockRect.set(measuredRect);
    }

    public float getMeasuredX() {
        return measuredRect.x;
    }

    public float getMeasuredY() {
        return measuredRect.y;
    }

    public float getMeasuredW() {
        return measuredRect.w;
    }

    public float getMeasuredH() {
        return measuredRect.h;
    }

    public void setTopbarMaterial(Material material) {
        blockBackgroundView.setTopbarMaterial(material);
    }

    public void setMiddleMaterial(Material material) {
        blockBackgroundView.setMiddleMaterial(material);
    }

    public void setBottombarMaterial(Material material) {
        blockBackgroundView.setBottombarMaterial(material);
    }

    /**
     * Sum of the topbar's touch areas and every mid entry's touch areas; this is the index range
     * getTouchArea and onTouchDown accept.
     */
    @Override
    public int getTouchAreasCount() {
        int count = 0;

        count += blockTopbar.getTouchAreasCount();

        for (int i = 0; i < midEntryList.size(); i++) {
            MidEntry e = midEntryList.get(i);
            count += e.getTouchAreasCount(getListener());
        }

        return count;
    }

    @Override
    public boolean getTouchArea(int i, MidEntryRect out) {
        // The topbar is tried with the raw index first, as its areas come first.
        if (blockTopbar.getTouchArea(i, out)) return true;

        // c starts after the topbar's areas and walks the mid entries' areas in list order to find
        // the one matching i.
        int c = 0;
        c += blockTopbar.getTouchAreasCount();

        for (int j = 0; j < midEntryList.size(); j++) {
            MidEntry e = midEntryList.get(j);

            for (int k = 0; k < e.getTouchAreasCount(getListener()); k++) {
                if (c == i) {
                    if (e.getTouchArea(k, out, getListener())) return true;
                } else {
                    c++;
                }
            }
        }

        return false;
    }

    @Override
    public boolean onTouchDown(Touch touch, Vector2 pos, int i) {

        // The topbar gets first chance at the touch and receives this block so it can act on it.
        if (blockTopbar.onTouchDown(getListener(), this, touch, pos, i)) {
            return true;
        }

        int c = 0;
        c += blockTopbar.getTouchAreasCount();

        for (int j = 0; j < midEntryList.size(); j++) {
            MidEntry e = midEntryList.get(j);

            for (int k = 0; k < e.getTouchAreasCount(getListener()); k++) {
                if (c == i) {
                    // The entry receives its local area index k, not the block-wide index.
                    return e.onTouchDown(touch, pos, k, getListener());
                } else {
                    c++;
                }
            }
        }

        return false;
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    /**
     * Blocks cannot be copied through this base; calling clone always throws.
     */
    @Override
    public FlowElement clone() {
        throw new RuntimeException("Override this method!");
    }

}
