/*
 * A branch block with one incoming flow point, two outgoing flow points ("on true" and "on false")
 * and one boolean input entry with its own input point. start builds and registers every point and
 * entry, and must run before parallelUpdate, update or destroy, since those use the objects it
 * creates. parallelUpdate recomputes the block rectangle from the entries and the topbar each
 * time, then places the entries, the points and the background inside it. The boolean entry's
 * value is copied into exposedBooleanValue and finalCodeBooleanValue on each parallelUpdate, and
 * exposedBooleanValue is fed back into the entry on start.
 */
package org.ValreRix.ThermalFlow.Elements.EndPoints;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import org.ValreRix.ThermalFlow.BlockEntry.MidEntry;
import org.ValreRix.ThermalFlow.BlockEntry.RightTittledFlowEntry;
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
import org.ValreRix.ThermalFlow.Utils.GUIDUtils;

public class BranchElement extends FlowElement {
    /**
     * Name passed to the FlowElement constructor for this block type.
     */
    public static final String SERIALIZED_NAME = "BranchElement";
    /**
     * Border value handed to the background render on each parallelUpdate.
     */
    public static final int BORDER = 3;
    private InFlowPoint inFlowPoint;
    private OutFlowPoint outTrueFlowPoint;
    private OutFlowPoint outFalsFlowPoint;
    /**
     * These GUIDs are serialized, so a loaded element rebuilds its points with the same
     * identifiers in start, and links to them can match up again.
     */
    @Expose public OHString inFlowGUID = GUIDUtils.newGUID();
    @Expose public OHString outTrueFlowGUID = GUIDUtils.newGUID();
    @Expose public OHString outFalseFlowGUID = GUIDUtils.newGUID();

    /**
     * Display form of the boolean entry, rewritten on each parallelUpdate and loaded back into the
     * entry on start.
     */
    @Expose public OHString exposedBooleanValue;
    /**
     * Code form of the boolean entry, rewritten on each parallelUpdate.
     */
    @Expose public OHString finalCodeBooleanValue;

    private MidEntry booleanEntry = null;

    private final BlockTopbar blockTopbar = new BlockTopbar();
    @Expose public OHString booleanGUID = GUIDUtils.newGUID();
    private ConnectablePoint booleanIn = null;

    private final RightTittledFlowEntry flowEntry = new RightTittledFlowEntry(new OHString("on true"));
    private final RightTittledFlowEntry flowFalseEntry = new RightTittledFlowEntry(new OHString("on false"));

    private final TFBlockRender blockBackgroundView = new TFBlockRender();

    /**
     * Layout of the whole block, rebuilt on each parallelUpdate and read by hit tests, entry
     * placement and getMeasuredRect.
     */
    private final BlockRect measuredRect = new BlockRect();

    public BranchElement() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void start() {
        super.start();
        final EditorListener listener = getListener();

        // Both flow entries are only labels that the flow points are placed against; they get no
        // connectable point of their own.
        flowEntry.start(getListener());
        flowFalseEntry.start(getListener());

        blockBackgroundView.start(listener);

        setTopbarMaterial(listener.getTheme().blockTopbarYellow.getMaterial());
        blockTopbar.start(getListener());
        blockTopbar.setTittle("");
        blockTopbar.setSubTittle("Branch");

        // Each point is built from its serialized GUID, so the identity survives a save and
        // reload, then registered with the listener so it takes part in connections.
        inFlowPoint = new InFlowPoint(inFlowGUID,getListener(),new Vector2(-1,0),this);
        getListener().addConnectablePoint(inFlowPoint);

        outTrueFlowPoint = new OutFlowPoint(outTrueFlowGUID,getListener(),new Vector2(1,0),this);
        getListener().addConnectablePoint(outTrueFlowPoint);

        // The false output uses the same direction vector as the true output; only its placement
        // against flowFalseEntry in setOutFalseFlowPoint tells them apart.
        outFalsFlowPoint = new OutFlowPoint(outFalseFlowGUID,getListener(),new Vector2(1,0),this);
        getListener().addConnectablePoint(outFalsFlowPoint);

        // The entry has to exist before booleanIn is attached to it and before a saved value is
        // loaded into it below.
        booleanEntry = TFJavaEntryConstructor.newMidEntry(new OHString("value"), ConnectablePoint.Type.In,boolean.class);
        booleanEntry.start(getListener());

        booleanIn = TFJavaEntryConstructor.newConnectablePoint(booleanGUID, ConnectablePoint.Type.In, boolean.class, new Vector2(-1, 0), listener, this);
        booleanEntry.setConnectablePoint(booleanIn);

        getListener().addConnectablePoint(booleanIn);

        // A freshly created element has no saved value yet, so the entry keeps its own default.
        if(exposedBooleanValue != null){
            booleanEntry.loadExposedValue(exposedBooleanValue);
        }
    }

    @Override
    public void parallelUpdate() {
        super.parallelUpdate();
        // The flow points are placed from the entry rectangles before parallelUpdateEntries runs
        // later in this call, so they use the positions left by the previous parallelUpdate.
        setInFlowPoint();
        setOutTrueFlowPoint();
        setOutFalseFlowPoint();

        // Block height is topbar plus middle plus a fixed 5-unit bottom bar. With a 20-unit topbar
        // and a 90-unit middle, h is 20 + 90 + 5 = 115.
        measuredRect.topbar = (int) measureTopbarHeight();
        measuredRect.bottombar = 5;
        measuredRect.h = (int) (measureMiddleHeight() + measuredRect.topbar + measuredRect.bottombar);
        measuredRect.w = (int) measureWidth();

        // The block is anchored at the element's position. The topbar is drawn at y + h, so larger
        // y is the top of the block.
        measuredRect.setX(position.x);
        measuredRect.setY(position.y);

        blockBackgroundView.set(measuredRect,measuredRect.layer);
        blockBackgroundView.parallelUpdate(BORDER,getListener());

        blockTopbar.parallelUpdate(measuredRect.x,measuredRect.y + measuredRect.h,measuredRect.layer,measuredRect.w,getListener());

        parallelUpdateEntries();

        // The boolean point is placed from the entry rectangle set a moment ago by
        // parallelUpdateEntries, so unlike the flow points it is current.
        final MidEntryRect entryRect = booleanEntry.getRect();

        //IN POINT
        {
            MidEntryRect pointRect = booleanIn.getRect();
            pointRect.setW(10);
            pointRect.setH(10);
            // booleanIn is always created as In in start, so it sits 10 units left of the entry.
            // Any type other than In or Out throws.
            if(booleanIn.getType() == ConnectablePoint.Type.In){
                pointRect.setX(entryRect.x-10);
            }else if(booleanIn.getType() == ConnectablePoint.Type.Out){
                pointRect.setX(entryRect.x+getMeasuredW());
            }else{
                throw new RuntimeException("the type " + booleanIn.getType() +" was not registered here");
            }
            pointRect.setY(entryRect.y-entryRect.h);
            pointRect.setLayer(entryRect.layer+1);
        }

        booleanEntry.setConnectablePoint(booleanIn);

        // Both strings are created lazily and then filled in place, so the serialized fields
        // always hold the latest entry value.
        if (exposedBooleanValue == null) exposedBooleanValue = new OHString();
        booleanEntry.getExposeValue(exposedBooleanValue);

        if (finalCodeBooleanValue == null) finalCodeBooleanValue = new OHString();
        booleanEntry.getFinalCodeValue(finalCodeBooleanValue);
    }

    @Override
    public void update() {
        super.update();
        flowEntry.update(getListener());
        flowFalseEntry.update(getListener());
        booleanEntry.update(getListener());
    }

    /**
     * The incoming flow point is a 10 by 10 square just left of the "on true" entry, one layer
     * above it.
     */
    private void setInFlowPoint(){
        final MidEntryRect entryRect = flowEntry.getRect();
        MidEntryRect pointRect = inFlowPoint.getRect();
        pointRect.setW(10);
        pointRect.setH(10);
        pointRect.setX(entryRect.x-10);
        pointRect.setY(entryRect.y-entryRect.h);
        pointRect.setLayer(entryRect.layer+1);
    }

    /**
     * The true output sits at the right edge of the "on true" entry.
     */
    private void setOutTrueFlowPoint(){
        final MidEntryRect entryRect = flowEntry.getRect();
        MidEntryRect pointRect = outTrueFlowPoint.getRect();
        pointRect.setW(10);
        pointRect.setH(10);
        pointRect.setX(entryRect.x+entryRect.w);
        pointRect.setY(entryRect.y-entryRect.h);
        pointRect.setLayer(entryRect.layer+1);
    }

    /**
     * The false output sits at the right edge of the "on false" entry, so the two outputs are told
     * apart by vertical position.
     */
    private void setOutFalseFlowPoint(){
        final MidEntryRect entryRect = flowFalseEntry.getRect();
        MidEntryRect pointRect = outFalsFlowPoint.getRect();
        pointRect.setW(10);
        pointRect.setH(10);
        pointRect.setX(entryRect.x+entryRect.w);
        pointRect.setY(entryRect.y-entryRect.h);
        pointRect.setLayer(entryRect.layer+1);
    }

    @Override
    public void destroy() {
        super.destroy();

        blockBackgroundView.destroy(getListener());
        inFlowPoint.destroy(getListener());

        outTrueFlowPoint.destroy(getListener());
        outFalsFlowPoint.destroy(getListener());

        flowEntry.destroy(getListener());
        flowFalseEntry.destroy(getListener());
        booleanEntry.destroy(getListener());
        booleanIn.destroy(getListener());
        blockTopbar.destroy(getListener());
    }

    /**
     * Stacks the three entries downward from the bottom of the topbar with a 5-unit gap above
     * each. With entry heights of 20, the offsets below menuEntriesY are 5, then 5 + 5 + 20 = 30,
     * then 5 + 30 + 20 = 55.
     */
    private void parallelUpdateEntries(){
        final float menuEntriesYInc = 5;
        float menuEntriesY = measuredRect.y + measuredRect.h - measuredRect.topbar;
        {
            float nextEntriesYInc = menuEntriesYInc + parallelUpdateEntry(menuEntriesYInc,menuEntriesY,flowEntry);
            nextEntriesYInc = menuEntriesYInc + parallelUpdateEntry(nextEntriesYInc,menuEntriesY,flowFalseEntry);
            parallelUpdateEntry(nextEntriesYInc,menuEntriesY,booleanEntry);
        }
    }

    /**
     * Places one entry entriesYInc below menuEntriesY, full block width and one layer above the
     * block. It returns the offset just past the entry's bottom, to which the caller adds the next
     * gap.
     */
    private float parallelUpdateEntry(float entriesYInc, float menuEntriesY, MidEntry entry){
        entry.getRect().setX(measuredRect.x);
        entry.getRect().setY(menuEntriesY - entriesYInc);
        final float measuredH = entry.measureHeight();
        entry.getRect().setH((int) (measuredH));
        entry.getRect().setW(measuredRect.w);
        entry.getRect().setLayer(measuredRect.layer+1);

        entry.parallelUpdate(getListener());

        return entriesYInc + measuredH;
    }

    /**
     * Takes the width of the entries that report a Size width unit, plus 10 padding, and never
     * goes below the topbar width. For entry widths 40, 30 and 60: mVal becomes 50, skips 30, then
     * becomes 70.
     */
    private float measureWidth(){
        float mVal = 0;

        // An entry whose width unit is not Size is left out of the measurement and just gets the
        // block width in parallelUpdateEntry.
        if(flowEntry.getWidthUnit() == MidEntry.UnitType.Size){
            final float val = flowEntry.measureWidth();
            if(val >= mVal){
                mVal = val+10;
            }
        }

        if(flowFalseEntry.getWidthUnit() == MidEntry.UnitType.Size){
            final float val = flowFalseEntry.measureWidth();
            if(val >= mVal){
                mVal = val+10;
            }
        }

        if(booleanEntry.getWidthUnit() == MidEntry.UnitType.Size){
            final float val = booleanEntry.measureWidth();
            if(val >= mVal){
                mVal = val+10;
            }
        }

        return Mathf.max(measureTopbarWidth(),mVal);
    }

    private float measureMiddleHeight(){
        // Adds the three entry heights, the three 5-unit gaps and a final 5-unit margin. Heights
        // 20, 20 and 30 give 90. The result is never below 5.
        return Mathf.max(flowEntry.measureHeight() + 5 + flowFalseEntry.measureHeight() + 5 + booleanEntry.measureHeight() + 5 + 5,5);
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    private float measureTopbarHeight(){
        return blockTopbar.measureH();
    }

    private float measureTopbarWidth(){
        return blockTopbar.measureW();
    }

    @Override
    public boolean isCoordinateInside(float x, float y, float scaleIncrement) {
        // The block rectangle is widened by scaleIncrement on every side. For x = 100, w = 50 and
        // an increment of 4, any x from 96 to 154 counts as inside.
        if(x >= measuredRect.x - scaleIncrement && x <= measuredRect.x + measuredRect.w + scaleIncrement && y >= measuredRect.y - scaleIncrement && y <= measuredRect.y + measuredRect.h + scaleIncrement){
            return true;
        }
        return false;
    }

    @Override
    public boolean isCoordinateInsideSlideableArea(float x, float y, float scaleIncrement) {
        // Only the topbar can be dragged.
        return blockTopbar.isCoordinateInsideSlideableArea(x,y,scaleIncrement);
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

    public void setTopbarMaterial(Material material){
        blockBackgroundView.setTopbarMaterial(material);
    }

    public void setMiddleMaterial(Material material){
        blockBackgroundView.setMiddleMaterial(material);
    }

    public void setBottombarMaterial(Material material){
        blockBackgroundView.setBottombarMaterial(material);
    }

    /**
     * Matches the two outputs that getOutFlowPoint returns for indices 0 and 1.
     */
    @Override
    public int outFlowPointCount() {
        return 2;
    }

    @Override
    public int outFlowPointGUIDCount() {
        return 2;
    }

    @Override
    public int getTouchAreasCount() {
        // Touch areas are numbered with the topbar's first and the boolean entry's after them. The
        // flow entries add none.
        int base = 0;

        base += blockTopbar.getTouchAreasCount();

        base += booleanEntry.getTouchAreasCount(getListener());

        return base;
    }

    @Override
    public boolean getTouchArea(int index, MidEntryRect result) {
        // Indices that belong to the topbar are answered by the topbar itself.
        if(blockTopbar.getTouchArea(index,result)){
            return true;
        }

        // rI starts just past the topbar's areas, so index topbarCount + k maps to the boolean
        // entry's area k.
        int rI = 0 + blockTopbar.getTouchAreasCount();
        for (int ee0 = 0; ee0 < booleanEntry.getTouchAreasCount(getListener()); ee0++) {
            if(rI == index){
                if(booleanEntry.getTouchArea(ee0,result,getListener())){
                    return true;
                }
            }else {
                rI++;
            }
        }

        return false;
    }

    @Override
    public boolean onTouchDown(Touch touch, Vector2 canvasMouse, int index) {

        if(blockTopbar.onTouchDown(getListener(),this,touch,canvasMouse,index)){
            return true;
        }

        int rI = 0 + blockTopbar.getTouchAreasCount();
        for (int ee0 = 0; ee0 < booleanEntry.getTouchAreasCount(getListener()); ee0++) {
            if(rI == index){
                return booleanEntry.onTouchDown(touch,canvasMouse,ee0,getListener());
            }else {
                rI++;
            }
        }

        return false;
    }

    @Override
    public ConnectablePoint getInFlowPoint() {
        return inFlowPoint;
    }

    @Override
    public ConnectablePoint getOutFlowPoint(int index) {
        // Index 0 is the true output and 1 the false output; any other index yields null.
        if(index == 0){
            return outTrueFlowPoint;
        }else if(index == 1){
            return outFalsFlowPoint;
        }
        return null;
    }

    @Override
    public OHString getInFlowPointGUID() {
        return inFlowGUID;
    }

    @Override
    public OHString getOutFlowPointGUID(int index) {
        if(index == 0){
            return outTrueFlowGUID;
        }else if(index == 1){
            return outFalseFlowGUID;
        }
        return null;
    }

    @Override
    public boolean containsConnectionPointWithGUID(OHString guid) {
        // Only the three flow-point GUIDs are compared here.
        if(inFlowGUID.equals(guid)) return true;
        if(outTrueFlowGUID.equals(guid)) return true;
        if(outFalseFlowGUID.equals(guid)) return true;

        return false;
    }

    @Override
    public FlowElement clone() {
        return new BranchElement();
    }
}
