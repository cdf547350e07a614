/*
 * Implements a loop block for the flow editor. It has flow-in and flow-out points, an int "Count"
 * input entry and an int "Index" output entry, drawn under a top bar by a background renderer.
 * start() builds the entries and connection points from the serialized GUIDs and registers each
 * point with the listener. Each parallelUpdate() then measures the block, stacks the entries
 * beneath the top bar and pins every 10x10 point beside its entry row. It also copies the count
 * entry's exposed and final-code values back into the serialized fields. update(), touch handling,
 * measuring and destroy() dereference objects created in start(), so start() must run first.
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

public class LoopElement extends FlowElement {

    /**
     * Border width passed to the background renderer on every parallelUpdate.
     */
    public static final int BORDER = 3;
    public static final String SERIALIZED_NAME = "LoopElement";

    /**
     * exposedCountInput is read once in start() to restore the count entry, then rewritten from
     * that entry on every parallelUpdate, as is finalCountCode; both are created there if still
     * null.
     */
    @Expose
    public OHString exposedCountInput, finalCountCode;

    //Connection Points
    private InFlowPoint inFlowPoint;
    private OutFlowPoint outFlowPoint;
    private ConnectablePoint returnOut;
    private ConnectablePoint countIn;

    private BlockTopbar blockTopbar = new BlockTopbar();

    /**
     * Each new instance gets random GUIDs. The flow points receive these fields directly while
     * countIn and returnOut receive clones, and containsConnectionPointWithGUID checks all four.
     */
    @Expose
    public OHString
            inFlowGUID = new OHString(StringUtils.randomUUID()),
            outFlowGUID = new OHString(StringUtils.randomUUID()),
            returnOutGUID = new OHString(StringUtils.randomUUID()),
            countInGUID = new OHString(StringUtils.randomUUID());


    /**
     * Recomputed on every parallelUpdate and read by hit tests, the measured getters and
     * getMeasuredRect.
     */
    private final BlockRect measuredRect = new BlockRect();
    private final FlowEntry flowEntry = new FlowEntry();
    private MidEntry returnEntry = null;
    private MidEntry countEntry = null;

    private Class returnClassType = null;
    private ThermalFlowVariable returnVariable = null;
    private final TFBlockRender blockBackgroundView = new TFBlockRender();

    public LoopElement() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void start() {
        super.start();

        flowEntry.start(getListener());

        blockTopbar.start(getListener());
        // The title is left empty, so the block is labelled only by its "Loop" subtitle.
        blockTopbar.setTittle("");
        blockTopbar.setSubTittle("Loop");

        //Create in Flow
        inFlowPoint = new InFlowPoint(inFlowGUID, getListener(), new Vector2(-1, 0), this);
        getListener().addConnectablePoint(inFlowPoint);

        //create out TrueFlow
        outFlowPoint = new OutFlowPoint(outFlowGUID, getListener(), new Vector2(1, 0), this);
        getListener().addConnectablePoint(outFlowPoint);

        //load other vars
        EditorListener editorListener = getListener();
        blockBackgroundView.start(editorListener);

        //Materials
        setTopbarMaterial(editorListener.getTheme().blockTopbarCian.getMaterial());

        //Start count entry (Always integer, so no need to change the type)
        countEntry = TFJavaEntryConstructor.newMidEntry(new OHString("Count"), ConnectablePoint.Type.In, int.class);
        countEntry.start(getListener());

        //attach count point
        countIn = TFJavaEntryConstructor.newConnectablePoint(countInGUID.clone(), ConnectablePoint.Type.In, int.class, new Vector2(-1, 0), getListener(), this);
        getListener().addConnectablePoint(countIn);
        // A null field means no saved value, so the entry keeps its default; otherwise the stored
        // text is applied before the point is bound.
        if (exposedCountInput != null)
            countEntry.loadExposedValue(exposedCountInput); //apply the exposed input

        countEntry.setConnectablePoint(countIn);

        //start return entry
        returnEntry = TFJavaEntryConstructor.newMidEntry(new OHString("Index"), ConnectablePoint.Type.Out, int.class);
        returnEntry.start(getListener());

        //attach returns point
        returnOut = TFJavaEntryConstructor.newConnectablePoint(returnOutGUID.clone(), ConnectablePoint.Type.Out, int.class, new Vector2(1, 0), getListener(), this);
        getListener().addConnectablePoint(returnOut);

        returnEntry.setConnectablePoint(returnOut);

    }

    @Override
    public void parallelUpdate() {
        super.parallelUpdate();

        // These read flowEntry's rect as last set by parallelUpdateEntries, which runs further
        // down in this method.
        setInFlowPoint();
        setOutTrueFlowPoint();

        //pre load the measure
        measuredRect.topbar = (int) measureTopbarHeight();
        measuredRect.bottombar = 5;
        measuredRect.h = (int) (measureMiddleHeight() + measuredRect.topbar + measuredRect.bottombar);
        measuredRect.w = (int) measureWidth();
        measuredRect.setX(position.x);
        measuredRect.setY(position.y);

        blockBackgroundView.set(measuredRect, measuredRect.layer);
        blockBackgroundView.parallelUpdate(BORDER, getListener());

        // y + h is the block's upper edge here, since entries are stacked downward by subtracting
        // from it.
        blockTopbar.parallelUpdate(measuredRect.x, measuredRect.y + measuredRect.h, measuredRect.layer, measuredRect.w, getListener());

        parallelUpdateEntries();

        if (returnEntry != null) {
            //Connections
            MidEntryRect rect = returnEntry.getRect();
            MidEntryRect rectReturn = returnOut.getRect();

            rectReturn.setW(10);
            rectReturn.setH(10);

            // In points sit 10 units left of the row; Out points sit at the row's right edge,
            // which equals the block width because each entry is given measuredRect.w. Any other
            // type throws.
            if (returnOut.getType() == ConnectablePoint.Type.In) {
                rectReturn.setX(rect.x - 10);

            } else if (returnOut.getType() == ConnectablePoint.Type.Out) {
                rectReturn.setX(rect.x + getMeasuredW());

            } else {
                throw new RuntimeException("the type " + returnOut.getType() + " was not registered here");
            }
            // Same vertical placement as the flow points: the entry's y minus its height, one
            // layer above the entry.
            rectReturn.setY(rect.y - rect.h);
            rectReturn.setLayer(rect.layer + 1);
            returnEntry.setConnectablePoint(returnOut);
        }

        if (countEntry != null) {
            //Connections
            MidEntryRect rect = countEntry.getRect();
            MidEntryRect rectCountIn = countIn.getRect();

            rectCountIn.setW(10);
            rectCountIn.setH(10);

            if (countIn.getType() == ConnectablePoint.Type.In) {
                rectCountIn.setX(rect.x - 10);

            } else if (countIn.getType() == ConnectablePoint.Type.Out) {
                rectCountIn.setX(rect.x + getMeasuredW());

            } else {
                throw new RuntimeException("the type " + countIn.getType() + " was not registered here");
            }
            rectCountIn.setY(rect.y - rect.h);
            rectCountIn.setLayer(rect.layer + 1);
            countEntry.setConnectablePoint(countIn);

            //update the values
            if (exposedCountInput == null) exposedCountInput = new OHString();
            countEntry.getExposeValue(exposedCountInput);

            if (finalCountCode == null) finalCountCode = new OHString();
            countEntry.getFinalCodeValue(finalCountCode);
        }

    }

    public ThermalFlowVariable getReturnVariable() {
        return returnVariable;
    }

    @Override
    public void update() {
        super.update();

        flowEntry.update(getListener());
        returnEntry.update(getListener());
        countEntry.update(getListener());
    }


    /**
     * Pins the 10x10 flow-in square just left of the flow entry row.
     */
    private void setInFlowPoint() {

        MidEntryRect rect = flowEntry.getRect();
        MidEntryRect rectPoint = inFlowPoint.getRect();

        rectPoint.setW(10);
        rectPoint.setH(10);
        rectPoint.setX(rect.x - 10);
        rectPoint.setY(rect.y - rect.h);
        rectPoint.setLayer(rect.layer + 1);
    }

    /**
     * Pins the 10x10 flow-out square at the flow entry row's right edge.
     */
    private void setOutTrueFlowPoint() {

        MidEntryRect rect = flowEntry.getRect();
        MidEntryRect rectPoint = outFlowPoint.getRect();

        rectPoint.setW(10);
        rectPoint.setH(10);
        rectPoint.setX(rect.x + rect.w);
        rectPoint.setY(rect.y - rect.h);
        rectPoint.setLayer(rect.layer + 1);
    }

    @Override
    public void destroy() {
        super.destroy();

        blockBackgroundView.destroy(getListener());
        flowEntry.destroy(getListener());
        inFlowPoint.destroy(getListener());
        outFlowPoint.destroy(getListener());
        countEntry.destroy(getListener());
        countIn.destroy(getListener());
        returnEntry.destroy(getListener());
        returnOut.destroy(getListener());
        blockTopbar.destroy(getListener());
    }

    /**
     * Stacks flow, return and count entries downward from just under the top bar, with 5 units
     * after the return entry. With heights of 20 each: flow at y, return at y-20, count at y-45.
     */
    private void parallelUpdateEntries() {
        final float innerPadding = 0;
        final float spacing = 5;
        final float y = measuredRect.y + measuredRect.h - measuredRect.topbar;
        float cY = innerPadding;

        cY = parallelUpdateEntry(cY, y, flowEntry);
        cY = parallelUpdateEntry(cY, y, returnEntry) + spacing;
        cY = parallelUpdateEntry(cY, y, countEntry);
    }

    /**
     * Sets the entry's rect to the full block width at y - cY, one layer above the block, and
     * returns cY advanced by the entry's measured height.
     */
    private float parallelUpdateEntry(float cY, float y, MidEntry midEntry) {
        midEntry.getRect().setX(measuredRect.x);
        midEntry.getRect().setY(y - cY);
        float h = midEntry.measureHeight();
        cY += h;
        midEntry.getRect().setH((int) h);
        midEntry.getRect().setW(measuredRect.w);
        midEntry.getRect().setLayer(measuredRect.layer + 1);
        // The layout rect is still set when there is no listener; only the entry's own update is
        // skipped.
        if (getListener() != null)
            midEntry.parallelUpdate(getListener());
        return cY;
    }

    /**
     * Only entries whose width unit is Size count, each padded by 10. A later entry replaces the
     * result only when its raw width is at least the padded current value. Example: flow 50 gives
     * 60, return 55 keeps 60, count 60 gives 70. The final result is never narrower than the top
     * bar.
     */
    private float measureWidth() {
        float out = 0;
        if (flowEntry.getWidthUnit() == MidEntry.UnitType.Size) {
            float measure = flowEntry.measureWidth();
            if (measure >= 0) out = measure + 10;
        }

        if (returnEntry.getWidthUnit() == MidEntry.UnitType.Size) {
            float measure = returnEntry.measureWidth();
            if (measure >= out)
                out = measure + 10;
        }

        if (countEntry.getWidthUnit() == MidEntry.UnitType.Size) {
            float measure = countEntry.measureWidth();
            if (measure >= out)
                out = measure + 10;
        }

        return Mathf.max(measureTopbarWidth(), out);
    }

    private float measureMiddleHeight() {
        final float spacing = 5;
        // Includes a trailing 5-unit spacing after the count entry that parallelUpdateEntries does
        // not use, and never returns less than 5.
        float out = 0 + flowEntry.measureHeight() + 0 + returnEntry.measureHeight() + spacing + countEntry.measureHeight() + spacing;
        return Mathf.max(out, 5);
    }

    private float measureTopbarHeight() {
        return blockTopbar.measureH();
    }

    private float measureTopbarWidth() {
        return blockTopbar.measureW();
    }

    @Override
    public boolean isCoordinateInside(float x, float y, float borderMagnet) {
        // Inclusive bounds test on the measured rect, widened by borderMagnet on every side.
        return x >= measuredRect.x - borderMagnet && x <= measuredRect.x + measuredRect.w + borderMagnet &&
                y >= measuredRect.y - borderMagnet && y <= measuredRect.y + measuredRect.h + borderMagnet;
    }

    @Override
    public boolean isCoordinateInsideSlideableArea(float x, float y, float zoom) {
        // Only the top bar acts as a drag handle.
        return blockTopbar.isCoordinateInsideSlideableArea(x, y, zoom);
    }

    @Override
    public void getMeasuredRect(BlockRect rect) {
        rect.set(measuredRect);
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

    public void setTopbarMaterial(Material topbarMaterial) {
        blockBackgroundView.setTopbarMaterial(topbarMaterial);
    }

    public void setMiddleMaterial(Material middleMaterial) {
        blockBackgroundView.setMiddleMaterial(middleMaterial);
    }

    public void setBottombarMaterial(Material bottombarMaterial) {
        blockBackgroundView.setBottombarMaterial(bottombarMaterial);
    }

    @Override
    public int getTouchAreasCount() {
        int out = 0;
        out += blockTopbar.getTouchAreasCount();
        out += returnEntry.getTouchAreasCount(getListener());
        out += countEntry.getTouchAreasCount(getListener());

        return out;
    }

    @Override
    public boolean getTouchArea(int i, MidEntryRect rect) {
        if (blockTopbar.getTouchArea(i, rect)) return true;
        i -= blockTopbar.getTouchAreasCount();

        for (int x = 0; x < returnEntry.getTouchAreasCount(getListener()); x++) {
            if (i == 0) {
                if (returnEntry.getTouchArea(x, rect, getListener())) return true;
            } else i--;
        }

        for (int x = 0; x < countEntry.getTouchAreasCount(getListener()); x++) {
            if (i == 0) {
                if (countEntry.getTouchArea(x, rect, getListener())) return true;
            } else i--;
        }

        return false;
    }

    @Override
    public boolean onTouchDown(Touch touch, Vector2 coordinate, int index) {
        EditorListener listener = getListener();
        if (blockTopbar.onTouchDown(listener, this, touch, coordinate, index)) return true;
        index -= blockTopbar.getTouchAreasCount();

        for (int x = 0; x < returnEntry.getTouchAreasCount(getListener()); x++) {
            if (index == 0) {
                return returnEntry.onTouchDown(touch, coordinate, x, getListener());
            } else index--;
        }

        for (int x = 0; x < countEntry.getTouchAreasCount(getListener()); x++) {
            if (index == 0) {
                return countEntry.onTouchDown(touch, coordinate, x, getListener());
            } else index--;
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
        return 1;
    }

    /**
     * There is a single out-flow point, so index is ignored.
     */
    @Override
    public ConnectablePoint getOutFlowPoint(int index) {
        return outFlowPoint;
    }

    @Override
    public OHString getInFlowPointGUID() {
        return inFlowGUID;
    }

    @Override
    public int outFlowPointGUIDCount() {
        return 1;
    }

    @Override
    public OHString getOutFlowPointGUID(int index) {
        return outFlowGUID;
    }

    @Override
    public boolean containsConnectionPointWithGUID(OHString GUID) {
        // Matches any of the four point GUIDs, flow or data.
        if (inFlowGUID.equals(GUID)) return true;

        if (outFlowGUID.equals(GUID)) return true;

        if (countInGUID.equals(GUID)) return true;

        if (returnOutGUID.equals(GUID)) return true;

        return false;
    }

    @Override
    public void onVariableRename(EditorListener listener, ThermalFlowVariable variable, OHString oldName, OHString newName) {

    }

    /**
     * Returns a fresh LoopElement with new random GUIDs; no state of this block is copied.
     */
    @Override
    public FlowElement clone() {
        return new LoopElement();
    }
}
