/*
 * A flow-editor block that reads a variable. It has an incoming and an outgoing flow point, an
 * entry where the user picks a variable, and a typed "output" point that exists only while the
 * chosen variable resolves to a class. start builds the points and entries and restores the saved
 * selection. Each parallelUpdate measures the block, lays out entries and points, and rebuilds the
 * output when the variable or its type changes; update and destroy pass on to the parts. start
 * must run before update, destroy or the touch methods, because those use variableEntry without a
 * null check.
 */
package org.ValreRix.ThermalFlow.Elements.EndPoints;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;

import org.ValreRix.ThermalFlow.BlockEntry.FlowEntry;
import org.ValreRix.ThermalFlow.BlockEntry.InVariableEntry;
import org.ValreRix.ThermalFlow.BlockEntry.MidEntry;
import org.ValreRix.ThermalFlow.BlockView.SquareBlock.TFBlockRender;
import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.Connections.Types.InFlowPoint;
import org.ValreRix.ThermalFlow.Connections.Types.OutFlowPoint;
import org.ValreRix.ThermalFlow.Disassembler.TFJavaEntryConstructor;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Elements.FlowElement;
import org.ValreRix.ThermalFlow.Elements.Utils.BlockTopbar;
import org.ValreRix.ThermalFlow.Rect.BlockRect;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;
import org.ValreRix.ThermalFlow.Variable.ThermalFlowVariable;

public class GetVariableElement extends FlowElement {

    /**
     * Passed to the FlowElement constructor; clone creates instances with the same name.
     */
    public static final String SERIALIZED_NAME = "GetVariableElement";

    /**
     * Frame thickness passed to the background view; it also sets the bottom bar height to 3 + 3 -
     * 1 = 5.
     */
    public static final int BORDER = 3;

    private BlockTopbar blockTopbar = new BlockTopbar();


    /**
     * Saved copy of the variable entry's value, rewritten at the end of every updateReturnEntry
     * and loaded back into the entry in start.
     */
    @Expose
    public OHString exposedVarInput;

    @Expose
    public OHString variableName;

    @Expose
    public OHString inFlowGUID = new OHString(StringUtils.randomUUID());
    private InFlowPoint inFlowPoint;

    @Expose
    public OHString outFlowGUID = new OHString(StringUtils.randomUUID());
    private OutFlowPoint outFlowPoint;

    @Expose
    public OHString returnOutGUID = new OHString(StringUtils.randomUUID());
    private ConnectablePoint returnOut;

    /**
     * With returnClassType, caches what the output was last built for, so updateReturnEntry can
     * tell whether a rebuild is needed.
     */
    private ThermalFlowVariable returnVariable;

    private final FlowEntry mainEntry = new FlowEntry();
    private InVariableEntry variableEntry = null;
    private MidEntry returnEntry = null;
    private Class returnClassType = null;

    private int topbarLeftPadding = 4;
    private int topbarRightPadding = 4;
    private int topbarTopPadding = 4;
    private int topbarBottomPadding = 4;
    private int topbarMiddlePadding = 2;

    private final TFBlockRender blockBackgroundView = new TFBlockRender();
    /**
     * Recomputed on every parallelUpdate; layout, hit tests and getMeasuredRect all read it.
     */
    private final BlockRect measuredRect = new BlockRect();

    public GetVariableElement() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void start() {
        super.start();
        mainEntry.start(getListener());
        blockTopbar.start(getListener());
        blockTopbar.setTittle("");
        blockTopbar.setSubTittle("get Variable");
        // The direction vectors mark the in point as facing left and the out point as facing
        // right.
        inFlowPoint = new InFlowPoint(inFlowGUID, getListener(), new Vector2(-1, 0), this);
        getListener().addConnectablePoint(inFlowPoint);
        outFlowPoint = new OutFlowPoint(outFlowGUID, getListener(), new Vector2(1, 0), this);
        getListener().addConnectablePoint(outFlowPoint);

        EditorListener listener = getListener();

        blockBackgroundView.start(listener);
        setTopbarMaterial(listener.getTheme().blockTopbarCian.getMaterial());

        // The entry starts with its label only; a saved selection, if any, is applied just below.
        variableEntry = new InVariableEntry(new OHString("variable name"));
        variableEntry.start(getListener());
        if (exposedVarInput != null) {
            variableEntry.loadExposedValue(exposedVarInput);
            // Builds the typed output at once for a restored selection instead of waiting for the
            // first parallelUpdate.
            updateReturnEntry();
        }
    }

    @Override
    public void parallelUpdate() {
        super.parallelUpdate();
        // These read the main entry rect before parallelUpdateEntries runs below, so they use the
        // layout from the previous call.
        setInFlowPoint();
        setOutTrueFlowPoint();

        measuredRect.topbar = (int) measureTopbarHeight();
        measuredRect.bottombar = BORDER + BORDER - 1;
        // Total height is middle + topbar + bottom bar; for example, a middle of 30 and a topbar
        // of 16 give 30 + 16 + 5 = 51.
        measuredRect.h = (int) (measureMiddleHeight() + measuredRect.topbar + measuredRect.bottombar);
        measuredRect.w = (int) measureWidth();
        measuredRect.setX(position.x);
        measuredRect.setY(position.y);
        blockBackgroundView.set(measuredRect, measuredRect.layer);
        blockBackgroundView.parallelUpdate(BORDER, getListener());

        // The topbar is anchored at y + h, so y is the bottom edge and higher y lies further up
        // the block.
        blockTopbar.parallelUpdate(measuredRect.x, measuredRect.y + measuredRect.h, measuredRect.layer, measuredRect.w, getListener());

        parallelUpdateEntries();

        // Runs every frame, so returnEntry and returnOut may be destroyed and recreated here
        // before they are placed below.
        updateReturnEntry();

        if (this.returnEntry != null) {
            MidEntryRect returnEntryRect = returnEntry.getRect();

            MidEntryRect rect = returnOut.getRect();
            rect.setW(10);
            rect.setH(10);
            if (returnOut.getType() == ConnectablePoint.Type.In) {
                rect.setX(returnEntryRect.x - 10);
            } else if (returnOut.getType() == ConnectablePoint.Type.Out) {
                // An Out point sits just past the block's right edge; for example, an entry x of
                // 100 and a block width of 80 give 180.
                rect.setX(returnEntryRect.x + getMeasuredW());
            } else {
                // Only In and Out placements are defined; any other type stops the update.
                throw new RuntimeException("the type " + returnOut.getType() + " was not registered here");
            }
            // Uses the same 10 by 10 placement rule as the flow points: aligned to y - h of the
            // entry, one layer above it.
            rect.setY(returnEntryRect.y - returnEntryRect.h);
            rect.setLayer(returnEntryRect.layer + 1);

            this.returnEntry.setConnectablePoint(returnOut);
        }
    }

    private void updateReturnEntry() {
        ThermalFlowVariable returnVariable = variableEntry.getVariable(getListener());

        boolean update = true;
        // The rebuild is skipped only when the resolved variable is the same object as before and
        // its type class is the same Class instance as the cached one.
        if (this.returnVariable != null && returnVariable != null && returnVariable == this.returnVariable) {
            if (this.returnClassType != null && this.returnClassType == returnVariable.getTypeClass(getListener())) {
                update = false;
            }
        }

        if (update) {
            this.returnClassType = null;
            this.returnVariable = null;
            // Cleared before rebuilding, then set again below if the variable still resolves.
            variableName = null;

            if (this.returnEntry != null) {
                this.returnEntry.destroy(getListener());
                this.returnEntry = null;
            }

            if (this.returnOut != null) {
                getListener().removeConnectablePoint(returnOut);
                this.returnOut = null;
            }

            if (returnVariable != null) {
                this.variableName = returnVariable.getName();
                Class returnClassType = returnVariable.getTypeClass(getListener());
                // If the variable resolves but has no type class, returnVariable stays null, so
                // the next call rebuilds again and still shows no output.
                if (returnClassType != null) {
                    this.returnClassType = returnClassType;
                    this.returnVariable = returnVariable;
                    this.returnEntry = TFJavaEntryConstructor.newMidEntry(new OHString("output"), ConnectablePoint.Type.Out, returnClassType);
                    this.returnEntry.start(getListener());

                    // The output point faces right and is registered with the listener so it can
                    // take connections.
                    this.returnOut = TFJavaEntryConstructor.newConnectablePoint(returnOutGUID.clone(), ConnectablePoint.Type.Out, returnClassType, new Vector2(1, 0), getListener(), this);

                    getListener().addConnectablePoint(returnOut);
                    this.returnEntry.setConnectablePoint(returnOut);
                }
            }
        }

        if (variableEntry != null) {
            if (exposedVarInput == null) {
                exposedVarInput = new OHString();
            }
            // Runs whether or not a rebuild happened, so the saved field always mirrors the entry;
            // it is created on first use.
            variableEntry.getExposeValue(exposedVarInput);
        }
    }

    public ThermalFlowVariable getReturnVariable() {
        return returnVariable;
    }

    @Override
    public void onVariableRename(EditorListener listener, ThermalFlowVariable variable, OHString oldName, OHString newName) {
        if (variableEntry != null) {
            ThermalFlowVariable thermalFlowVariable = variableEntry.getVariable(listener);
            // The selection is renamed only when the entry currently resolves to the exact
            // variable object being renamed.
            if (thermalFlowVariable != null && thermalFlowVariable == variable) {
                variableEntry.setVariable(newName);
            }
        }
        if (variableName != null && variableName.equals(oldName)) {
            variableName.set(newName);
        }
        // Also patches the saved value directly, so a block whose entry did not resolve still
        // follows the rename.
        if (exposedVarInput != null && exposedVarInput.equals(oldName)) {
            exposedVarInput.set(newName);
        }
    }

    @Override
    public void update() {
        super.update();
        mainEntry.update(getListener());

        // returnEntry exists only while a typed output is built.
        if (returnEntry != null) {
            returnEntry.update(getListener());
        }
        variableEntry.update(getListener());
    }

    private void setInFlowPoint() {
        MidEntryRect entryRect = mainEntry.getRect();
        MidEntryRect inFlowPointRect = inFlowPoint.getRect();
        inFlowPointRect.setW(10);
        inFlowPointRect.setH(10);
        // A 10 by 10 square just left of the main entry, for example at x 90 for an entry at x
        // 100.
        inFlowPointRect.setX(entryRect.x - 10);
        inFlowPointRect.setY(entryRect.y - entryRect.h);
        inFlowPointRect.setLayer(entryRect.layer + 1);
    }

    private void setOutTrueFlowPoint() {
        MidEntryRect entryRect = mainEntry.getRect();
        MidEntryRect outFlowPointRect = outFlowPoint.getRect();
        outFlowPointRect.setW(10);
        outFlowPointRect.setH(10);
        // Placed just past the main entry's right edge (x + w), one layer above it.
        outFlowPointRect.setX(entryRect.x + entryRect.w);
        outFlowPointRect.setY(entryRect.y - entryRect.h);
        outFlowPointRect.setLayer(entryRect.layer + 1);
    }

    @Override
    public void destroy() {
        super.destroy();
        blockBackgroundView.destroy(getListener());
        mainEntry.destroy(getListener());
        inFlowPoint.destroy(getListener());
        outFlowPoint.destroy(getListener());
        variableEntry.destroy(getListener());

        // The return entry and output point exist only while the selected variable has a type
        // class.
        if (returnEntry != null) {
            returnEntry.destroy(getListener());
        }

        blockTopbar.destroy(getListener());

        if(returnOut != null){
            returnOut.destroy(getListener());
        }
    }

    private void parallelUpdateEntries() {
        // The top of the middle area, just under the topbar; entries are stacked downward from
        // here by offset.
        float y = (measuredRect.y + measuredRect.h) - measuredRect.topbar;
        float takedHeight = 0;

        float padding = 5;

        // The main entry's height is not added to takedHeight, so the variable entry is also
        // placed at offset 5.
        parallelUpdateEntry(padding, y, mainEntry);
        {
            // Example: a variable entry 20 high is placed at offset 5, returns 25, and the return
            // entry then goes at offset 30.
            float addEntryHeight = parallelUpdateEntry(takedHeight + padding, y, variableEntry);
            takedHeight += addEntryHeight;
        }

        if (this.returnEntry != null) {
            parallelUpdateEntry(takedHeight + padding, y, this.returnEntry);
        }
    }

    /**
     * Takes an offset below ry, sizes the entry to the block's width, places it one layer above
     * the block, and returns the offset of its bottom edge.
     */
    private float parallelUpdateEntry(float y, float ry, MidEntry entry) {
        entry.getRect().setX(measuredRect.x);
        entry.getRect().setY(ry - y);
        float h = entry.measureHeight();
        entry.getRect().setH((int) h);
        entry.getRect().setW(measuredRect.w);
        entry.getRect().setLayer(measuredRect.layer + 1);
        entry.parallelUpdate(getListener());
        return y + h;
    }

    private float measureWidth() {
        float modeW = 0;


        // Only entries sized in Size units affect the width; each adds a margin of 10, and a
        // negative main width is ignored.
        if (mainEntry.getWidthUnit() == MidEntry.UnitType.Size) {
            float w = mainEntry.measureWidth();
            if (w >= 0) {
                modeW = w + 10;
            }
        }

        if (this.returnEntry != null) {
            if (returnEntry.getWidthUnit() == MidEntry.UnitType.Size) {
                float w = returnEntry.measureWidth();
                // A later entry wins only if it is at least the current width, margin included;
                // for example, main 50 gives 60, return 55 is ignored, and variable 70 gives 80.
                if (w >= modeW) {
                    modeW = w + 10;
                }
            }
        }

        if (variableEntry.getWidthUnit() == MidEntry.UnitType.Size) {
            float w = variableEntry.measureWidth();
            if (w >= modeW) {
                modeW = w + 10;
            }
        }

        // The topbar's width is the lower bound.
        modeW = Mathf.max(measureTopbarWidth(), modeW);

        return modeW;
    }

    private float measureMiddleHeight() {
        float h = 0;

        // Matches the stacking in parallelUpdateEntries: for example, variable 20 and return 18
        // give 20 + 5 + 18 + 5 + 5 = 53, or 30 without a return entry.
        h += this.variableEntry.measureHeight();


        if (this.returnEntry != null) {
            h += 5;
            h += this.returnEntry.measureHeight();
        }

        h += 5;

        h += 5;

        // Keeps the middle at least 5 high.
        h = Mathf.max(h, 5);

        return h;
    }

    private float measureTopbarHeight() {
        return blockTopbar.measureH();
    }

    private float measureTopbarWidth() {
        return blockTopbar.measureW();
    }

    @Override
    public boolean isCoordinateInside(float x, float y, float zoom) {
        float xx = measuredRect.x;
        float yy = measuredRect.y;
        float ww = measuredRect.w;
        float hh = measuredRect.h;
        float zz = zoom;
        // The measured rect grows by the zoom value on every side; with x 100, w 80 and zoom 2,
        // any x from 98 to 182 counts as inside.
        return (x >= xx - zz)
                && (x <= xx + ww + zz)
                && (y >= yy - zz)
                && (y <= yy + hh + zz);
    }

    @Override
    public boolean isCoordinateInsideSlideableArea(float x, float y, float zoom) {
        // Dragging is limited to the topbar.
        return blockTopbar.isCoordinateInsideSlideableArea(x, y, zoom);
    }

    @Override
    public void getMeasuredRect(BlockRect r) {
        r.set(measuredRect);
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

    @Override
    public int getTouchAreasCount() {
        // Touch indices run through the topbar's areas first, then the variable entry's; the main
        // and return entries take no touches.
        int out = 0;

        out += blockTopbar.getTouchAreasCount();


        {
            out += variableEntry.getTouchAreasCount(getListener());
        }
        return out;
    }

    @Override
    public boolean getTouchArea(int index, MidEntryRect rect) {
        // The topbar is asked with the raw index, and the entry's local index is found by walking
        // from the topbar's count.
        if (blockTopbar.getTouchArea(index, rect)) return true;
        int addIdx = 0, count;

        {
            addIdx += blockTopbar.getTouchAreasCount();
        }

        count = variableEntry.getTouchAreasCount(getListener());
        for (int i = 0; i < count; i++) {
            // a matching index reports only that entry area, the same one onTouchDown dispatches to
            if (addIdx == index) {
                return variableEntry.getTouchArea(i, rect, getListener());
            }
            addIdx++;
        }

        return false;
    }

    @Override
    public boolean onTouchDown(Touch touch, Vector2 worldPoint, int index) {
        // Uses the same index mapping as getTouchArea; for example, with 2 topbar areas, index 3
        // goes to entry area 1.
        if (blockTopbar.onTouchDown(getListener(), this, touch, worldPoint, index)) return true;
        int addIdx = 0, count;

        {
            addIdx += blockTopbar.getTouchAreasCount();
        }

        count = variableEntry.getTouchAreasCount(getListener());
        for (int i = 0; i < count; i++) {
            if (addIdx == index) {
                return variableEntry.onTouchDown(touch, worldPoint, i, getListener());
            }
            addIdx++;
        }

        return false;
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public ConnectablePoint getInFlowPoint() {
        return inFlowPoint;
    }

    @Override
    public int outFlowPointCount() {
        // There is exactly one outgoing flow point, so idx is ignored by the getters below.
        return 1;
    }

    @Override
    public ConnectablePoint getOutFlowPoint(int idx) {
        return outFlowPoint;
    }

    @Override
    public OHString getInFlowPointGUID() {
        return inFlowGUID;
    }

    @Override
    public OHString getOutFlowPointGUID(int idx) {
        return outFlowGUID;
    }

    @Override
    public int outFlowPointGUIDCount() {
        return 1;
    }

    @Override
    public boolean containsConnectionPointWithGUID(OHString point) {
        if (inFlowGUID.equals(point)) {
            return true;
        }

        if (outFlowGUID.equals(point)) {
            return true;
        }

        // The output GUID counts even while no output point is built, because the GUID field
        // always exists.
        if (returnOutGUID.equals(point)) {
            return true;
        }
        return false;
    }

    @Override
    public FlowElement clone() {
        // Returns a fresh block with new random GUIDs; no selection or other field values are
        // carried over.
        return new GetVariableElement();
    }
}
