/*
 * Implements a flow-editor block that reads a named field from an object of a chosen class and
 * exposes it as an output point. start() builds the flow points and the class and variable
 * entries, then restores state from the serialized OHString fields. Each parallelUpdate() lays out
 * the block, positions entries and points, and calls updateReturnEntry(). That method rebuilds the
 * instance input when the chosen class changes and the output when the resolved field changes,
 * moving existing connections onto each new point. The touch methods share one flat index running
 * across the topbar, variable, class and instance entries.
 */
package org.ValreRix.ThermalFlow.Elements.EndPoints;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;

import java.lang.reflect.Field;

import org.ValreRix.ThermalFlow.BlockEntry.FlowEntry;
import org.ValreRix.ThermalFlow.BlockEntry.InClassEntry;
import org.ValreRix.ThermalFlow.BlockEntry.InClassVariableEntry;
import org.ValreRix.ThermalFlow.BlockEntry.InObjectEntry;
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

public class GetExternalVariableElement extends FlowElement {
    /**
     * Border width passed to blockBackgroundView.parallelUpdate on every layout pass.
     */
    public static final int BORDER = 3;
    /**
     * Passed to the superclass constructor; clone() reuses it through the no-arg constructor.
     */
    public static final String SERIALIZED_NAME = "GetExternalVariableElement";

    @Expose
    public OHString instanceInGUID = new OHString(StringUtils.randomUUID());

    public GetExternalVariableElement() {
        super(SERIALIZED_NAME);
    }

    private BlockTopbar blockTopbar = new BlockTopbar();

    /**
     * Class the instance and variable entries were last built for; updateReturnEntry compares it
     * by identity to rebuild only when the selection changes.
     */
    private Class lastSelectedCls;

    @Expose
    public OHString exposedClassInput;

    private ConnectablePoint instanceIn;

    @Expose
    public OHString exposedinstanceInput;
    @Expose
    public OHString finalCodeinstanceInput;

    private int topbarLeftPadding = 4, topbarRightPadding = 4, topbarTopPadding = 4, topbarBottomPadding = 4, topbarMiddlePadding = 2;
    private InFlowPoint inFlowPoint;
    private OutFlowPoint outFlowPoint;
    private ConnectablePoint returnOut;
    /**
     * Field resolved on the last rebuild; together with returnClassType it decides whether the
     * output must be rebuilt.
     */
    private Field returnVariableField;

    @Expose
    public OHString classTypeName;

    @Expose
    public OHString variableName;

    @Expose
    public OHString returnOutClassType;

    @Expose
    public OHString inFlowGUID = new OHString(StringUtils.randomUUID());
    @Expose
    public OHString outFlowGUID = new OHString(StringUtils.randomUUID());
    @Expose
    public OHString returnOutGUID = new OHString(StringUtils.randomUUID());

    @Expose
    public OHString exposedVarInput;

    private final FlowEntry flowEntry = new FlowEntry();
    private final TFBlockRender blockBackgroundView = new TFBlockRender();
    private final BlockRect measuredRect = new BlockRect();

    /**
     * Runtime entries; instance and return entries stay null until a class or field is known, and
     * instanceEntry/instanceIn and returnEntry/returnOut are always created and cleared together.
     */
    private InClassEntry classTypeEntry = null;
    private InClassVariableEntry variableEntry = null;
    private InObjectEntry instanceEntry = null;
    private MidEntry returnEntry = null;
    private Class returnClassType = null;

    @Override
    public void start() {
        super.start();

        flowEntry.start(getListener());

        blockTopbar.start(getListener());

        blockTopbar.setTittle("");
        blockTopbar.setSubTittle("get External Variable");

        // Input flow point on the left, direction (-1, 0); registering it with the listener makes
        // it available for connections.
        inFlowPoint = new InFlowPoint(inFlowGUID, getListener(), new Vector2(-1, 0), this);
        getListener().addConnectablePoint(inFlowPoint);

        outFlowPoint = new OutFlowPoint(outFlowGUID, getListener(), new Vector2(1, 0), this);
        getListener().addConnectablePoint(outFlowPoint);

        final EditorListener listener = getListener();

        blockBackgroundView.start(listener);

        setTopbarMaterial(listener.getTheme().blockTopbarCian.getMaterial());

        // Built against Object.class because no class is known yet; updateReturnEntry replaces it
        // once a real class is selected.
        this.variableEntry = new InClassVariableEntry(new OHString("variable name"), Object.class);
        this.variableEntry.start(getListener());

        if (exposedVarInput != null) {
            this.variableEntry.loadExposedValue(exposedVarInput);
        }

        classTypeEntry = new InClassEntry(new OHString("Class"), Object.class);
        classTypeEntry.start(getListener());

        // With a saved class entry, updateReturnEntry rebuilds the instance and output points from
        // the class itself, provided it is not Object; otherwise the points are recreated from the
        // saved type names only.
        if (exposedClassInput != null) {
            classTypeEntry.loadExposedValue(exposedClassInput);
            updateReturnEntry();
        } else {
            createConnectionsBasedOnExposedValues();
        }
    }

    /**
     * Restores the output and instance input points from the saved names returnOutClassType and
     * classTypeName, each handled only when non-null. A name the provider cannot resolve falls
     * back to Object.class, so a point is still created and links to it survive.
     */
    private void createConnectionsBasedOnExposedValues() {
        if (returnOutClassType != null) {

            // Kept so its connections can be moved onto the replacement after it is unregistered.
            final ConnectablePoint previousPoint = returnOut;
            if(returnOut != null){
                getListener().removeConnectablePoint(returnOut);
                returnOut = null;
            }
            final Class cls = getListener().getProvider().find(returnOutClassType);

            if (cls != null) {
                this.returnEntry = TFJavaEntryConstructor.newMidEntry(new OHString("output"), ConnectablePoint.Type.Out, cls);
                this.returnEntry.start(getListener());

                // Reuses the saved output GUID so connections stored against that id match the new
                // point.
                this.returnOut = TFJavaEntryConstructor.newConnectablePoint(returnOutGUID.clone(), ConnectablePoint.Type.Out, cls, new Vector2(1, 0), getListener(), this);
                getListener().addConnectablePoint(returnOut);

                this.returnEntry.setConnectablePoint(this.returnOut);

                if(previousPoint != null){
                    // Moves the links of the old output onto the new one so rebuilding does not
                    // drop wires.
                    getListener().getScript().replaceConnections(previousPoint, returnOut);
                }
            }else{
                returnEntry = TFJavaEntryConstructor.newMidEntry(new OHString("output"), ConnectablePoint.Type.Out, Object.class);
                returnEntry.start(getListener());

                returnOut = TFJavaEntryConstructor.newConnectablePoint(returnOutGUID.clone(), ConnectablePoint.Type.Out, Object.class, new Vector2(1, 0), getListener(), this);
                getListener().addConnectablePoint(returnOut);

                returnEntry.setConnectablePoint(returnOut);

                if(previousPoint != null){
                    getListener().getScript().replaceConnections(previousPoint, returnOut);
                }
            }
        }
        if (classTypeName != null) {

            // Same rebuild for the instance input: keep the old point, remove it, create a typed
            // replacement and move its connections.
            final ConnectablePoint previousPoint = instanceIn;

            if(instanceIn != null){
                instanceIn.destroy(getListener());

                getListener().removeConnectablePoint(instanceIn);
                instanceIn = null;
            }

            final Class cls = getListener().getProvider().find(classTypeName);

            if (cls != null) {
                instanceEntry = new InObjectEntry(new OHString("Instance"), cls, new OHString(cls.getName()));
                instanceEntry.start(getListener());

                // Restores the entry's saved text before it is attached to the point.
                if (exposedinstanceInput != null) {
                    instanceEntry.loadExposedValue(exposedinstanceInput);
                }

                final ConnectablePoint point = TFJavaEntryConstructor.newConnectablePoint(instanceInGUID.clone(), ConnectablePoint.Type.In, cls, new Vector2(-1, 0), getListener(), this);
                instanceEntry.setConnectablePoint(point);

                instanceIn = point;
                getListener().addConnectablePoint(instanceIn);

                if(previousPoint != null){
                    getListener().getScript().replaceConnections(previousPoint, instanceIn);
                }
            }else {
                instanceEntry = new InObjectEntry(new OHString("Instance"), Object.class, new OHString(Object.class.getName()));
                instanceEntry.start(getListener());

                if (exposedinstanceInput != null) {
                    instanceEntry.loadExposedValue(exposedinstanceInput);
                }

                final ConnectablePoint point = TFJavaEntryConstructor.newConnectablePoint(instanceInGUID.clone(), ConnectablePoint.Type.In, Object.class, new Vector2(-1, 0), getListener(), this);

                instanceEntry.setConnectablePoint(point);

                instanceIn = point;
                getListener().addConnectablePoint(instanceIn);

                if(previousPoint != null){
                    getListener().getScript().replaceConnections(previousPoint, instanceIn);
                }
            }
        }
    }

    @Override
    public void parallelUpdate() {
        super.parallelUpdate();
        // Flow points are placed from flowEntry's rect as parallelUpdateEntries left it, which is
        // the previous pass, because entries are laid out further down.
        setInFlowPoint();
        setOutTrueFlowPoint();

        // Height is the middle plus topbar plus a fixed 5-unit bottom bar; for a topbar of 20 and
        // a middle of 60, h is 85.
        measuredRect.topbar = (int) measureTopbarHeight();
        measuredRect.bottombar = 5;
        measuredRect.h = (int) (measureMiddleHeight() + measuredRect.topbar + measuredRect.bottombar);
        measuredRect.w = (int) measureWidth();
        measuredRect.setX(position.x);
        measuredRect.setY(position.y);

        blockBackgroundView.set(measuredRect, measuredRect.layer);
        blockBackgroundView.parallelUpdate(BORDER, getListener());

        // The topbar is placed at y + h, and entry rows are stacked downward from startY, so y
        // grows toward the top of the block.
        blockTopbar.parallelUpdate(measuredRect.x, measuredRect.y + measuredRect.h,
                measuredRect.layer, measuredRect.w, getListener());

        parallelUpdateEntries();

        // Called every frame, but it rebuilds only when the class or the resolved field changes.
        updateReturnEntry();

        // Puts a 10x10 point beside its entry: Out points start at entry x plus block width, In
        // points end at entry x. With an entry x of 100 and a width of 120, an Out point sits at
        // 220 and an In point at 90.
        if (returnEntry != null) {
            final MidEntryRect rect = returnEntry.getRect();
            final MidEntryRect toRect = returnOut.getRect();

            toRect.setW(10);
            toRect.setH(10);

            if (returnOut.getType() == ConnectablePoint.Type.In) {
                toRect.setX(rect.x - toRect.w);
            } else if (returnOut.getType() == ConnectablePoint.Type.Out) {
                toRect.setX(rect.x + getMeasuredW());
            } else {
                throw new RuntimeException("the type " + returnOut.getType() + " was not registered here");
            }
            toRect.setY(rect.y - rect.h);
            // One layer above the entry so the point draws over it.
            toRect.setLayer(rect.layer + 1);

            returnEntry.setConnectablePoint(returnOut);
        }

        // instanceIn is non-null here because it is always assigned together with instanceEntry.
        if(instanceEntry != null){
            final MidEntryRect rect = instanceEntry.getRect();
            final MidEntryRect toRect = instanceIn.getRect();

            toRect.setW(10);
            toRect.setH(10);

            if (instanceIn.getType() == ConnectablePoint.Type.In) {
                toRect.setX(rect.x - toRect.w);
            } else if (instanceIn.getType() == ConnectablePoint.Type.Out) {
                toRect.setX(rect.x + getMeasuredW());
            } else {
                throw new RuntimeException("the type " + instanceIn.getType() + " was not registered here");
            }
            toRect.setY(rect.y - rect.h);
            toRect.setLayer(rect.layer + 1);

            instanceEntry.setConnectablePoint(instanceIn);

            if(finalCodeinstanceInput == null){
                finalCodeinstanceInput = new OHString();
            }
            // Refreshes the generated-code value of the instance input every frame.
            instanceEntry.getFinalCodeValue(finalCodeinstanceInput);
        }
    }

    /**
     * Syncs the entries with the user's choices. A new non-Object class rebuilds the instance and
     * variable entries and the instance input. The typed variable is then resolved to a Field, and
     * the output is rebuilt unless the same Field with the same type is still resolved. Finally,
     * the current entry values are written back to their exposed strings.
     */
    private void updateReturnEntry(){

        // Null or Object.class means no usable class is chosen, so only the exposed values at the
        // end are refreshed.
        final Class cls = classTypeEntry.getCls();
        if(cls != null && cls != Object.class){
            if(lastSelectedCls != cls){
                System.out.println("creating connections based on CLS " + cls.getName());

                if(exposedClassInput == null){
                    exposedClassInput = new OHString();
                }
                // Saves the newly chosen class before the dependent entries are rebuilt.
                classTypeEntry.getExposeValue(exposedClassInput);

                lastSelectedCls = cls;

                if(instanceEntry != null){
                    instanceEntry.destroy(getListener());
                    instanceEntry = null;
                }
                // Held so connections to the old instance input can be moved onto the new one.
                final ConnectablePoint previousPoint = instanceIn;
                if(instanceIn != null){
                    instanceIn.destroy(getListener());
                    getListener().removeConnectablePoint(instanceIn);
                    instanceIn = null;
                }
                if(variableEntry != null){
                    variableEntry.destroy(getListener());
                    variableEntry = null;
                }

                if(classTypeName == null){
                    classTypeName = new OHString();
                }
                classTypeName.set(cls.getName());

                // Recreated for the new class and refilled from exposedVarInput, so the typed name
                // carries over to the new class.
                variableEntry = new InClassVariableEntry(new OHString("variable name"), cls);
                variableEntry.start(getListener());

                if (exposedVarInput != null) {
                    variableEntry.loadExposedValue(exposedVarInput);
                }

                instanceEntry = new InObjectEntry(new OHString("Instance"), cls, new OHString(cls.getName()));
                instanceEntry.start(getListener());

                if (exposedinstanceInput != null) {
                    instanceEntry.loadExposedValue(exposedinstanceInput);
                }

                // New instance point typed with the selected class, reusing instanceInGUID.
                final ConnectablePoint point = TFJavaEntryConstructor.newConnectablePoint(instanceInGUID.clone(), ConnectablePoint.Type.In, cls, new Vector2(-1, 0), getListener(), this);
                instanceEntry.setConnectablePoint(point);

                instanceIn = point;
                getListener().addConnectablePoint(instanceIn);

                if(previousPoint != null){
                    getListener().getScript().replaceConnections(previousPoint, instanceIn);
                }
            }

            if(variableEntry != null) {

                // Stays true unless this is the Field object recorded last time and its type
                // matches returnClassType; an unresolved name (field null) therefore rebuilds on
                // every call and leaves no output.
                boolean rebuild = true;
                final Field field = variableEntry.getVariableField(getListener());

                if (field != null) {
                    // Cyan background when the name resolves to a field, red when it does not.
                    variableEntry.setBackgroundMaterial(getListener().getTheme().circleCian.getMaterial());
                    if (returnVariableField != null && field != null) {
                        if (field == returnVariableField) {
                            if (returnClassType != null) {
                                if (returnClassType == field.getType()) {
                                    rebuild = false;
                                }
                            }
                        }
                    }
                } else {
                    variableEntry.setBackgroundMaterial(getListener().getTheme().circleRed.getMaterial());
                }

                if (rebuild) {
                    returnClassType = null;
                    returnVariableField = null;

                    variableName = null;

                    if (returnEntry != null) {
                        returnEntry.destroy(getListener());
                        returnEntry = null;
                    }

                    // Old output is unregistered before the replacement is built, and its links
                    // are moved only if a field resolves.
                    final ConnectablePoint previousPoint = returnOut;
                    if (returnOut != null) {
                        getListener().removeConnectablePoint(returnOut);
                        returnOut = null;
                    }

                    if (field != null) {
                        variableName = new OHString(field.getName());

                        returnClassType = field.getType();
                        returnVariableField = field;

                        returnEntry = TFJavaEntryConstructor.newMidEntry(new OHString("output"), ConnectablePoint.Type.Out, field.getType());
                        returnEntry.start(getListener());

                        returnOut = TFJavaEntryConstructor.newConnectablePoint(returnOutGUID.clone(), ConnectablePoint.Type.Out, field.getType(), new Vector2(1, 0), getListener(), this);
                        getListener().addConnectablePoint(returnOut);

                        returnEntry.setConnectablePoint(returnOut);

                        // Records the field's type name so the output can be recreated on load.
                        if (returnOutClassType == null) {
                            returnOutClassType = new OHString();
                        }
                        returnOutClassType.set(field.getType().getName());

                        if (previousPoint != null) {
                            getListener().getScript().replaceConnections(previousPoint, returnOut);
                        }
                    }
                }
            }
        }

        // Written on every call so the serialized strings always match what the entries currently
        // show.
        if(variableEntry != null){
            if(exposedVarInput == null){
                exposedVarInput = new OHString();
            }
            variableEntry.getExposeValue(exposedVarInput);
        }
        if(instanceEntry != null){
            if(exposedinstanceInput == null){
                exposedinstanceInput = new OHString();
            }
            instanceEntry.getExposeValue(exposedinstanceInput);
        }
    }

    /**
     * Returns the field behind the output, or null while the typed name resolves to none.
     */
    public Field getReturnVariableField(){
        return returnVariableField;
    }

    @Override
    public void update() {
        super.update();

        flowEntry.update(getListener());
        if(returnEntry != null) {
            returnEntry.update(getListener());
        }
        variableEntry.update(getListener());
        classTypeEntry.update(getListener());

        if(instanceEntry != null){
            instanceEntry.update(getListener());
        }
    }

    /**
     * Places a 10x10 point just left of the flow entry; for an entry x of 50 the point x is 40.
     */
    private void setInFlowPoint() {
        final MidEntryRect fromRect = flowEntry.getRect();
        final MidEntryRect toRect = inFlowPoint.getRect();

        toRect.setW(10);
        toRect.setH(10);

        toRect.setX(fromRect.x - toRect.w);
        toRect.setY(fromRect.y - fromRect.h);
        toRect.setLayer(fromRect.layer + 1);
    }

    /**
     * Places the outgoing flow point at the flow entry's right edge, x + w.
     */
    private void setOutTrueFlowPoint() {
        final MidEntryRect fromRect = flowEntry.getRect();
        final MidEntryRect toRect = outFlowPoint.getRect();

        toRect.setW(10);
        toRect.setH(10);

        toRect.setX(fromRect.x + fromRect.w);
        toRect.setY(fromRect.y - fromRect.h);
        toRect.setLayer(fromRect.layer + 1);
    }

    @Override
    public void destroy() {
        super.destroy();

        blockBackgroundView.destroy(getListener());
        flowEntry.destroy(getListener());
        inFlowPoint.destroy(getListener());

        outFlowPoint.destroy(getListener());

        variableEntry.destroy(getListener());

        if(returnEntry != null) {
            returnEntry.destroy(getListener());
        }

        blockTopbar.destroy(getListener());
        if (returnOut != null) {
            returnOut.destroy(getListener());
        }

        if(instanceEntry != null){
            instanceEntry.destroy(getListener());
        }
        if(instanceIn != null){
            instanceIn.destroy(getListener());
        }

        if(classTypeEntry != null){
            classTypeEntry.destroy(getListener());
        }
    }

    /**
     * Stacks the entry rows downward from the bottom of the topbar, adding each row height plus a
     * 5-unit gap to offsetY. For class and variable rows 20 high: class at 5, variable at 30,
     * instance at 55.
     */
    private void parallelUpdateEntries(){
        float offsetY = 5;
        //the offset should be the topbar total height
        float startY = measuredRect.y + measuredRect.h - measuredRect.topbar;

        // the flow entry shares its row with the class entry
        parallelUpdateEntry(offsetY, startY, flowEntry);

        // The flow entry's height is not added above, so the class entry lands on the same offset.
        offsetY += parallelUpdateEntry(offsetY, startY, classTypeEntry);
        offsetY += 5;

        offsetY += parallelUpdateEntry(offsetY, startY, variableEntry);
        offsetY += 5;


        if(instanceEntry != null){
            offsetY += parallelUpdateEntry(offsetY, startY, instanceEntry);
        }

        if(returnEntry != null){
            offsetY += 5;
            parallelUpdateEntry(offsetY, startY, returnEntry);
        }
    }

    /**
     * Positions one entry row across the full block width at startY - offsetY, one layer above the
     * block, runs its layout, and returns the measured height so the caller can advance.
     */
    private float parallelUpdateEntry(float offsetY, float startY, MidEntry entry){
        entry.getRect().setX(measuredRect.x);
        entry.getRect().setY(startY - offsetY);
        float entryH = entry.measureHeight();
        entry.getRect().setH((int) entryH);
        entry.getRect().setW(measuredRect.w);
        entry.getRect().setLayer(measuredRect.layer + 1);

        entry.parallelUpdate(getListener());
        return entryH;
    }

    /**
     * Takes the widest Size-unit entry plus 10, but never less than the topbar width. Each test
     * compares a raw width against a value that already includes the 10: with a flow width of 50,
     * valueW becomes 60; a return width of 55 leaves it at 60, while 60 raises it to 70.
     */
    private float measureWidth() {
        float valueW = 0;
        if(flowEntry.getWidthUnit() == MidEntry.UnitType.Size){
            final float flowWidth = flowEntry.measureWidth();
            if(flowWidth >= 0){
                valueW = flowWidth + 10;
            }
        }

        if(returnEntry != null) {
            if(returnEntry.getWidthUnit() == MidEntry.UnitType.Size){
                final float returnWidth = returnEntry.measureWidth();
                if(returnWidth >= valueW){
                    valueW = returnWidth + 10;
                }
            }
        }

        if(instanceEntry != null){
            if(instanceEntry.getWidthUnit() == MidEntry.UnitType.Size){
                final float instanceWidth = instanceEntry.measureWidth();
                if(instanceWidth >= valueW){
                    valueW = instanceWidth + 10;
                }
            }
        }

        if(variableEntry.getWidthUnit() == MidEntry.UnitType.Size){
            final float variableWidth = variableEntry.measureWidth();
            if(variableWidth >= valueW){
                valueW = variableWidth + 10;
            }
        }

        if(classTypeEntry.getWidthUnit() == MidEntry.UnitType.Size){
            final float classTypeWidth = classTypeEntry.measureWidth();
            if(classTypeWidth >= valueW){
                valueW = classTypeWidth + 10;
            }
        }
        return Mathf.max(measureTopbarWidth(), valueW);
    }

    /**
     * Sums the entry heights and the 5-unit gaps, with a minimum of 5. For four entries 20 high:
     * 20+20, +5+20 for return, +5, +5+20 for instance, +5+5, giving 105.
     */
    private float measureMiddleHeight() {
        float valueH = 0;

        valueH+= classTypeEntry.measureHeight();
        valueH+= variableEntry.measureHeight();

        if(returnEntry != null) {
            valueH+= 5;
            valueH+= returnEntry.measureHeight();
        }

        //offset
        valueH+= 5;

        if(instanceEntry != null){
            valueH+= 5;
            valueH+= instanceEntry.measureHeight();
        }

        //offset
        valueH+= 5;

        //bottom padding
        valueH+= 5;

        return Mathf.max(valueH, 5);
    }

    private float measureTopbarHeight() {
        return blockTopbar.measureH();
    }

    private float measureTopbarWidth() {
        return blockTopbar.measureW();
    }

    @Override
    public boolean isCoordinateInside(float x, float y, float margin) {
        if (x >= measuredRect.x - margin && x <= measuredRect.x + measuredRect.w + margin) {
            return y >= measuredRect.y - margin && y <= measuredRect.y + measuredRect.h + margin;
        }
        return false;
    }

    @Override
    public boolean isCoordinateInsideSlideableArea(float x, float y, float margin) {
        return blockTopbar.isCoordinateInsideSlideableArea(x, y, margin);
    }

    @Override
    public void getMeasuredRect(BlockRect outRect) {
        outRect.set(measuredRect);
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
        int count = 0;
        count+= blockTopbar.getTouchAreasCount();
        count+= variableEntry.getTouchAreasCount(getListener());
        count+= classTypeEntry.getTouchAreasCount(getListener());

        if(instanceEntry != null){
            count+= instanceEntry.getTouchAreasCount(getListener());
        }

        return count;
    }

    @Override
    public boolean getTouchArea(int index, MidEntryRect outRect) {
        if (blockTopbar.getTouchArea(index, outRect)) {
            return true;
        }

        int tmpIndex = 0;
        tmpIndex+= blockTopbar.getTouchAreasCount();

        for (int i = 0; i < variableEntry.getTouchAreasCount(getListener()); i++) {
            if (tmpIndex == index) {
                if (variableEntry.getTouchArea(i, outRect, getListener())) {
                    return true;
                }
            } else {
                tmpIndex++;
            }
        }


        for (int i = 0; i < classTypeEntry.getTouchAreasCount(getListener()); i++) {
            if (tmpIndex == index) {
                if (classTypeEntry.getTouchArea(i, outRect, getListener())) {
                    return true;
                }
            } else {
                tmpIndex++;
            }
        }


        if(instanceEntry != null){
            for (int i = 0; i < instanceEntry.getTouchAreasCount(getListener()); i++) {
                if (tmpIndex == index) {
                    if (instanceEntry.getTouchArea(i, outRect, getListener())) {
                        return true;
                    }
                } else {
                    tmpIndex++;
                }
            }
        }


        return false;
    }

    @Override
    public boolean onTouchDown(Touch touch, Vector2 absolutePosition, int index) {
        if (blockTopbar.onTouchDown(getListener(), this, touch, absolutePosition, index)) {
            return true;
        }

        int tmpIndex = 0;
        tmpIndex+= blockTopbar.getTouchAreasCount();

        for (int i = 0; i < variableEntry.getTouchAreasCount(getListener()); i++) {
            if (tmpIndex == index) {
                return variableEntry.onTouchDown(touch, absolutePosition, i, getListener());
            } else {
                tmpIndex++;
            }
        }

        for (int i = 0; i < classTypeEntry.getTouchAreasCount(getListener()); i++) {
            if (tmpIndex == index) {
                return classTypeEntry.onTouchDown(touch, absolutePosition, i, getListener());
            } else {
                tmpIndex++;
            }
        }
        if(instanceEntry != null){
            for (int i = 0; i < instanceEntry.getTouchAreasCount(getListener()); i++) {
                if (tmpIndex == index) {
                    return instanceEntry.onTouchDown(touch, absolutePosition, i, getListener());
                } else {
                    tmpIndex++;
                }
            }
        }
        return false;
    }

    @Override
    public ConnectablePoint getInFlowPoint() {
        return this.inFlowPoint;
    }

    @Override
    public ConnectablePoint getOutFlowPoint(int index) {
        return this.outFlowPoint;
    }

    @Override
    public OHString getInFlowPointGUID() {
        return inFlowGUID;
    }

    @Override
    public OHString getOutFlowPointGUID(int index) {
        return outFlowGUID;
    }

    @Override
    public int outFlowPointCount() {
        return 1;
    }

    @Override
    public int outFlowPointGUIDCount() {
        return 1;
    }

    @Override
    public boolean containsConnectionPointWithGUID(OHString guid) {
        if (inFlowGUID.equals(guid)) {
            return true;
        }
        if (outFlowGUID.equals(guid)) {
            return true;
        }
        if (instanceInGUID.equals(guid)) {
            return true;
        }
        if (returnOutGUID.equals(guid)) {
            return true;
        }
        return false;
    }

    @Override
    public FlowElement clone() {
        return new GetExternalVariableElement();
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }
}
