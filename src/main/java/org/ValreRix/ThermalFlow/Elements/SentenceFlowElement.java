/*
 * Adds a single incoming and a single outgoing flow connection to a flow element, both anchored to
 * the element's own flow entry. start registers the two points with the editor listener,
 * parallelUpdate places them as 10 by 10 squares on the left and right sides of the flow entry's
 * rect and applies their visibility flags, and destroy releases the entry and both points. The
 * points' GUIDs are created with the element and exposed for serialization, so other code can
 * match connections to this element by GUID.
 */
package org.ValreRix.ThermalFlow.Elements;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;

import org.ValreRix.ThermalFlow.BlockEntry.FlowEntry;
import org.ValreRix.ThermalFlow.BlockEntry.MidEntry;
import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.Connections.Types.InFlowPoint;
import org.ValreRix.ThermalFlow.Connections.Types.OutFlowPoint;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;

public class SentenceFlowElement extends FlowElement {

    /**
     * The entry whose rect the flow points are placed against; BlockElement lays it out above its
     * mid entries.
     */
    private final MidEntry flowEntry = new FlowEntry();
    private InFlowPoint inFlowPoint;
    private OutFlowPoint outFlowPoint;
    private boolean showInFlow = true;
    private boolean showOutFlow = true;

    /**
     * A fresh random GUID is made for each point when the element is constructed.
     */
    @Expose
    public OHString inFlowGUID = new OHString(StringUtils.randomUUID()), outFlowGUID = new OHString(StringUtils.randomUUID());

    public SentenceFlowElement(String serializedName) {
        super(serializedName);
    }

    @Override
    public void start() {
        // A listener must already be set, as both points are registered through it here.
        flowEntry.start(getListener());

        // The vector (-1, 0) marks the in-flow point as facing left and (1, 0) the out-flow point
        // as facing right.
        inFlowPoint = new InFlowPoint(inFlowGUID, getListener(), new Vector2(-1, 0), this);
        getListener().addConnectablePoint(inFlowPoint);

        outFlowPoint = new OutFlowPoint(outFlowGUID, getListener(), new Vector2(1, 0), this);
        getListener().addConnectablePoint(outFlowPoint);
    }

    @Override
    public void preUpdate() {
        super.preUpdate();
    }

    @Override
    public void parallelUpdate() {
        super.parallelUpdate();
        // Points are placed from the flow entry's rect as it stands when this runs.
        setInFlowPoint();
        setOutFlowPoint();

        // Visibility is applied on every pass, so setShowInFlow and setShowOutFlow take effect on
        // the next parallelUpdate.
        inFlowPoint.setVisible(showInFlow);
        outFlowPoint.setVisible(showOutFlow);
    }

    @Override
    public void posUpdate() {
        super.posUpdate();
    }

    @Override
    public void update() {
        super.update();
        flowEntry.update(getListener());
    }

    @Override
    public void destroy() {
        // Needs start to have run, since both points are created there.
        super.destroy();
        flowEntry.destroy(getListener());
        inFlowPoint.destroy(getListener());
        outFlowPoint.destroy(getListener());
    }

    @Override
    public int getTouchAreasCount() {
        return 0;
    }

    @Override
    public boolean getTouchArea(int i, MidEntryRect out) {
        throw new RuntimeException("override this method!");
    }

    @Override
    public boolean onTouchDown(Touch touch, Vector2 pos, int i) {
        return false;
    }

    private void setInFlowPoint() {
        MidEntryRect rect = flowEntry.getRect();
        MidEntryRect inFlowPointRect = inFlowPoint.getRect();

        inFlowPointRect.setW(10);
        inFlowPointRect.setH(10);

        // Placed just left of the entry; for an entry at x = 100, y = 200, w = 80, h = 20 the
        // in-point lands at (90, 180) and the out-point at (180, 180), one layer above the entry.
        inFlowPointRect.setX(rect.x - 10);
        inFlowPointRect.setY(rect.y - rect.h);

        inFlowPointRect.setLayer(rect.layer + 1);
    }

    private void setOutFlowPoint() {
        MidEntryRect rect = flowEntry.getRect();
        MidEntryRect outFlowPointRect = outFlowPoint.getRect();

        outFlowPointRect.setW(10);
        outFlowPointRect.setH(10);

        outFlowPointRect.setX(rect.x + rect.w);
        outFlowPointRect.setY(rect.y - rect.h);

        outFlowPointRect.setLayer(rect.layer + 1);
    }

    public MidEntry getFlowEntry() {
        return flowEntry;
    }


    @Override
    public boolean isCoordinateInside(float x, float y, float tolerance) {
        throw new RuntimeException("override this method!");
    }

    public boolean isShowInFlow() {
        return showInFlow;
    }

    public void setShowInFlow(boolean showInFlow) {
        this.showInFlow = showInFlow;
    }

    public boolean isShowOutFlow() {
        return showOutFlow;
    }

    public void setShowOutFlow(boolean showOutFlow) {
        this.showOutFlow = showOutFlow;
    }

    public OHString getInFlowGUID() {
        return inFlowGUID;
    }

    public OHString getOutFlowGUID() {
        return outFlowGUID;
    }

    @Override
    public ConnectablePoint getInFlowPoint() {
        return inFlowPoint;
    }

    /**
     * There is only one out point, so the index is not used.
     */
    @Override
    public ConnectablePoint getOutFlowPoint(int i) {
        return outFlowPoint;
    }

    @Override
    public int outFlowPointCount() {
        return 1;
    }

    @Override
    public OHString getInFlowPointGUID() {
        return inFlowGUID;
    }

    @Override
    public OHString getOutFlowPointGUID(int i) {
        return outFlowGUID;
    }

    @Override
    public int outFlowPointGUIDCount() {
        return 1;
    }

    /**
     * True when the GUID matches either of this element's two flow points.
     */
    @Override
    public boolean containsConnectionPointWithGUID(OHString guid) {

        if (inFlowGUID.equals(guid)) return true;
        if (outFlowGUID.equals(guid)) return true;

        return false;
    }

    @Override
    public FlowElement clone(){
        throw new RuntimeException("Override this method!");
    }
}
