/*
 * A visual flow-editor block that assigns a value to a chosen variable. It has one incoming and
 * one outgoing flow point, a variable-name entry, and a value entry whose input type follows the
 * chosen variable. `start` builds the fixed parts and must run before `update` and
 * `parallelUpdate`, which use the points and entries it creates. Each `parallelUpdate` measures
 * and lays out the block, then calls `updateValueEntry`. That method rebuilds the value entry and
 * its connection point whenever the selected variable or its type changes. It also copies the
 * entries' current state into the `@Expose` fields that Gson serializes.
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

public class SetVariableElement extends FlowElement {

    public static final String SERIALIZED_NAME = "SetVariableElement";
    /**
     * Border thickness passed to the background renderer on every `parallelUpdate`.
     */
    public final static int BORDER = 3;

    private BlockTopbar blockTopbar = new BlockTopbar();
    /**
     * Each new instance gets a random GUID for each connection point, so points of different
     * blocks can be told apart by GUID.
     */
    @Expose
    public OHString inFlowGUID = new OHString(StringUtils.randomUUID());
    @Expose
    public OHString outFlowGUID = new OHString(StringUtils.randomUUID());
    @Expose
    public OHString valueInGUID = new OHString(StringUtils.randomUUID());

    /**
     * Set to true when the chosen variable's class is not a primitive, and false for primitives
     * such as `int`.
     */
    @Expose
    public boolean useConditionValidation = false;
    private final FlowEntry flowEntry = new FlowEntry();
    private final TFBlockRender blockBackgroundView = new TFBlockRender();
    private final BlockRect measuredRect = new BlockRect();
    private InVariableEntry variableEntry = null;
    private MidEntry valueEntry = null;
    /**
     * `returnClassType` and `returnVariable` record which variable and type the current value
     * entry was built for; `updateValueEntry` compares against them to decide whether to rebuild.
     */
    private Class returnClassType = null;
    private ThermalFlowVariable returnVariable = null;
    private InFlowPoint inFlowPoint;
    private OutFlowPoint outFlowPoint;
    /**
     * Exists only while a variable is selected; `updateValueEntry` creates and removes it together
     * with `valueEntry`.
     */
    private ConnectablePoint valueIn;

    @Expose
    public OHString variableName;

    @Expose
    public OHString exposedVarInput;

    @Expose
    public OHString exposedValueInput;

    /**
     * `finalVarCode`, `finalVarTypeCode` and `finalValueCode` hold the code text produced by the
     * entries, refreshed by `updateValueEntry`.
     */
    @Expose
    public OHString finalVarCode;

    @Expose
    public OHString finalVarTypeCode;

    @Expose
    public OHString finalValueCode;

    public SetVariableElement() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void start() {
        super.start();
        flowEntry.start(getListener());

        blockTopbar.start(getListener());
        blockTopbar.setTittle("");
        blockTopbar.setSubTittle("Set Variable");

        inFlowPoint = new InFlowPoint(inFlowGUID, getListener(), new Vector2(-1, 0), this);
        getListener().addConnectablePoint(inFlowPoint);
        outFlowPoint = new OutFlowPoint(outFlowGUID, getListener(), new Vector2(1, 0), this);
        getListener().addConnectablePoint(outFlowPoint);

        EditorListener listener = getListener();

        blockBackgroundView.start(listener);
        this.setTopbarMaterial(listener.getTheme().blockTopbarCian.getMaterial());

        variableEntry = new InVariableEntry(new OHString("variable name"));
        variableEntry.start(getListener());

        // A saved variable input is restored here, and the value entry is built at once instead of
        // waiting for the first `parallelUpdate`.
        if (exposedVarInput != null) {
            variableEntry.loadExposedValue(exposedVarInput);
            updateValueEntry();
        }
    }

    @Override
    public void parallelUpdate() {
        super.parallelUpdate();

        setInFlowPoint();
        setOutTrueFlowPoint();

        // Height is the topbar, plus the middle section, plus a fixed 5-unit bottom bar; width is
        // the widest of the topbar and the entries.
        measuredRect.topbar = (int) measureTopbarHeight();
        measuredRect.bottombar = 5;
        measuredRect.h = (int) (measureMiddleHeight() + measuredRect.topbar + measuredRect.bottombar);
        measuredRect.w = (int) measureWidth();
        measuredRect.setX(this.position.x);
        measuredRect.setY(this.position.y);

        blockBackgroundView.set(measuredRect, measuredRect.layer);
        blockBackgroundView.parallelUpdate(BORDER, getListener());

        // The topbar is anchored at `y + h`, the block's top edge; entries are stacked downward
        // from below it.
        blockTopbar.parallelUpdate(measuredRect.x, measuredRect.y + measuredRect.h, measuredRect.layer, measuredRect.w, getListener());

        parallelUpdateEntries();


        // Runs after the entries are laid out, so a change of variable this frame rebuilds the
        // value entry before its point is positioned.
        updateValueEntry();

        if (valueEntry != null) {
            MidEntryRect rect = valueEntry.getRect();
            MidEntryRect point = valueIn.getRect();

            point.setW(10);
            point.setH(10);

            // An input point sits as a 10×10 square just left of the entry. An output point sits
            // at the block's measured width from the entry's x. Any other type stops with an
            // exception.
            if (valueIn.getType() == ConnectablePoint.Type.In) {
                point.setX(rect.x - 10);
            } else if (valueIn.getType() == ConnectablePoint.Type.Out) {
                point.setX(rect.x + getMeasuredW());
            } else throw new RuntimeException("the type " + valueIn.getType() + " was not registered here");

            point.setY(rect.y - rect.h);
            point.setLayer(rect.layer + 1);

            valueEntry.setConnectablePoint(valueIn);
        }
    }

    private void updateValueEntry() {
        ThermalFlowVariable variable = variableEntry.getVariable(getListener());
        // The value entry is rebuilt when there is no cached variable, no current variable, a
        // different variable object, or a variable whose type class no longer matches the cached
        // one. Otherwise the existing entry is kept.
        boolean requestRestart = returnVariable == null || variable == null || variable != returnVariable || returnClassType == null || returnClassType != variable.getTypeClass(getListener());
        if (requestRestart) {
            returnClassType = null;
            returnVariable = null;
            // Clearing `variableName` here means it stays null until a variable is selected again.
            variableName = null;
            if (valueEntry != null) {
                valueEntry.destroy(getListener());
                valueEntry = null;
            }
            if (valueIn != null) {
                getListener().removeConnectablePoint(valueIn);
                valueIn = null;
            }


            if (variable != null) {
                Class clazz = variable.getTypeClass(getListener());
                if (clazz != null) {
                    useConditionValidation = !clazz.isPrimitive();
                }

                if (finalVarTypeCode == null) {
                    finalVarTypeCode = new OHString();
                }
                finalVarTypeCode.set(variable.getTypeClassName());

                if (finalVarCode == null)
                    finalVarCode = new OHString();
                variableEntry.getFinalCodeValue(finalVarCode);
                variableName = variable.getName();

                returnClassType = clazz;
                returnVariable = variable;
                valueEntry = TFJavaEntryConstructor.newMidEntry(new OHString("Value"), ConnectablePoint.Type.In, variable.getTypeClass(getListener()));
                valueEntry.start(getListener());
                // The connection point gets a clone of `valueInGUID`, so every rebuild reuses the
                // same GUID, not a fresh one.
                valueIn = TFJavaEntryConstructor.newConnectablePoint(valueInGUID.clone(), ConnectablePoint.Type.In, variable.getTypeClass(getListener()), new Vector2(-1, 0), getListener(), this);
                getListener().addConnectablePoint(valueIn);

                valueEntry.setConnectablePoint(valueIn);

                // Reloads the value typed before the rebuild, so switching back to a variable
                // keeps the saved input.
                if (exposedValueInput != null) {
                    valueEntry.loadExposedValue(exposedValueInput);
                }
            } else {
                finalVarCode = null;
            }
        }

        // The `OHString` fields are created once and then filled in place on every call, so they
        // always mirror the live entries.
        if (valueEntry != null) {
            if (exposedValueInput == null)
                exposedValueInput = new OHString();
            valueEntry.getExposeValue(exposedValueInput);

            if (finalValueCode == null)
                finalValueCode = new OHString();
            valueEntry.getFinalCodeValue(finalValueCode);
        }
        if (variableEntry != null) {
            ThermalFlowVariable var = variableEntry.getVariable(getListener());
            if (var != null) {
                if (exposedVarInput == null) exposedVarInput = new OHString();
                variableEntry.getExposeValue(exposedVarInput);

                Class clazz = var.getTypeClass(getListener());
                if (clazz != null) {
                    useConditionValidation = !clazz.isPrimitive();
                }
            }
        }
    }

    public ThermalFlowVariable getReturnVariable() {
        return returnVariable;
    }

    @Override
    public void onVariableRename(EditorListener listener, ThermalFlowVariable variable, OHString oldName, OHString newName) {
        if (variableEntry != null) {
            ThermalFlowVariable var = variableEntry.getVariable(listener);
            if (var != null) {
                if (var == variable) {
                    variableEntry.setVariable(newName);
                }
            }
        }


        if (variableName != null && variableName.equals(oldName)) {
            variableName.set(newName);
        }

        if (exposedVarInput != null && exposedVarInput.equals(oldName)) {
            exposedVarInput.set(newName);
        }
    }

    @Override
    public void update() {
        super.update();
        flowEntry.update(getListener());
        if (valueEntry != null) {
            valueEntry.update(getListener());
        }
        // `variableEntry` is used without a null check; it is created in `start`.
        variableEntry.update(getListener());
    }

    /**
     * Places the incoming flow point as a 10×10 square just left of the flow entry, one layer
     * above it so it draws on top.
     */
    private void setInFlowPoint() {
        MidEntryRect rect = flowEntry.getRect();
        MidEntryRect point = inFlowPoint.getRect();

        point.setW(10);
        point.setH(10);

        point.setX(rect.x - 10);
        point.setY(rect.y - rect.h);
        point.setLayer(rect.layer + 1);
    }

    /**
     * Mirror of `setInFlowPoint`: the outgoing point starts at the flow entry's right edge (`x +
     * w`).
     */
    private void setOutTrueFlowPoint() {
        MidEntryRect rect = flowEntry.getRect();
        MidEntryRect point = outFlowPoint.getRect();

        point.setW(10);
        point.setH(10);

        point.setX(rect.x + rect.w);
        point.setY(rect.y - rect.h);
        point.setLayer(rect.layer + 1);
    }

    @Override
    public void destroy() {
        super.destroy();
        blockBackgroundView.destroy(getListener());
        flowEntry.destroy(getListener());
        inFlowPoint.destroy(getListener());
        outFlowPoint.destroy(getListener());

        if (variableEntry != null) {
            variableEntry.destroy(getListener());
        }
        blockTopbar.destroy(getListener());

        // `valueIn` and `valueEntry` exist only while a variable is selected, hence the null
        // checks.
        if (valueIn != null) {
            valueIn.destroy(getListener());
        }

        if (valueEntry != null) {
            valueEntry.destroy(getListener());
        }
    }

    private void parallelUpdateEntries() {
        // `middleY` is the top of the middle section, just below the topbar. Entries are placed at
        // decreasing y from it.
        float middleY = (measuredRect.y + measuredRect.h) - measuredRect.topbar;

        // The flow entry and the variable entry are both placed at offset 5. The value entry goes
        // below the variable entry: with a variable entry 20 high, `mid` is 25 and the value entry
        // sits 30 below `middleY`.
        parallelUpdateEntry(5, middleY, flowEntry);
        float mid = parallelUpdateEntry(5, middleY, variableEntry);

        if (valueEntry != null) {
            parallelUpdateEntry(mid + 5, middleY, valueEntry);
        }
    }

    /**
     * Sets the entry's rect to full block width, one layer above the block. Returns the offset
     * plus this entry's height, so the caller can stack the next entry below it.
     */
    private float parallelUpdateEntry(float acumulated, float middleY, MidEntry midEntry) {
        midEntry.getRect().setX(measuredRect.x);
        midEntry.getRect().setY(middleY - acumulated);
        float midEntryH = midEntry.measureHeight();
        midEntry.getRect().setH((int) midEntryH);
        midEntry.getRect().setW(measuredRect.w);
        midEntry.getRect().setLayer(measuredRect.layer + 1);
        midEntry.parallelUpdate(getListener());
        return acumulated + midEntryH;
    }

    private float measureWidth() {
        float midWidthLarger = 0;

        // Only entries whose width unit is `Size` report a width. Each accepted width adds 10 of
        // padding. Example: flow 40 gives 50; value 60 ≥ 50 gives 70; variable 55 < 70 leaves 70;
        // result is `max(topbarWidth, 70)`.
        if (flowEntry.getWidthUnit() == MidEntry.UnitType.Size) {
            float midWidth = flowEntry.measureWidth();
            if (midWidth >= 0) {
                midWidthLarger = midWidth + 10;
            }
        }

        if (valueEntry != null) {
            if (valueEntry.getWidthUnit() == MidEntry.UnitType.Size) {
                float midWidth = valueEntry.measureWidth();
                if (midWidth >= midWidthLarger) {
                    midWidthLarger = midWidth + 10;
                }
            }
        }


        if (variableEntry.getWidthUnit() == MidEntry.UnitType.Size) {
            float midWidth = variableEntry.measureWidth();
            if (midWidth >= midWidthLarger) {
                midWidthLarger = midWidth + 10;
            }
        }

        return Mathf.max(measureTopbarWidth(), midWidthLarger);
    }

    private float measureMiddleHeight() {
        // Example: variable entry 20 high and value entry 30 high gives 20 + 5 + 30 + 10 = 65. The
        // result is never below 5.
        float mid = variableEntry.measureHeight() + 0;
        if (valueEntry != null) {
            mid += 5 + valueEntry.measureHeight();
        }

        mid += 5 + 5;
        return Mathf.max(mid, 5);
    }

    private float measureTopbarHeight() {
        return blockTopbar.measureH();
    }

    private float measureTopbarWidth() {
        return blockTopbar.measureW();
    }

    @Override
    public boolean isCoordinateInside(float x, float y, float z) {
        // `z` widens the hit box on every side. With `x = 100`, `w = 50` and `z = 4`, any x from
        // 96 to 154 counts as inside.
        return x >= (measuredRect.x - z) && x <= (measuredRect.x + measuredRect.w + z) && y >= (measuredRect.y - z) && y <= (measuredRect.y + measuredRect.h + z);
    }

    @Override
    public boolean isCoordinateInsideSlideableArea(float x, float y, float z) {
        // Only the topbar area can be used to drag the block.
        if (blockTopbar.isCoordinateInsideSlideableArea(x, y, z)) {
            return true;
        }
        return false;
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
        int amount = 0;
        amount += blockTopbar.getTouchAreasCount();
        amount += variableEntry.getTouchAreasCount(getListener());
        if (valueEntry != null) {
            amount += valueEntry.getTouchAreasCount(getListener());
        }
        return amount;

    }

    @Override
    public boolean getTouchArea(int index, MidEntryRect rect) {
        //if contains topbar
        if (blockTopbar.getTouchArea(index, rect)) {
            return true;
        }

        //entry areas come after the topbar areas
        int current = blockTopbar.getTouchAreasCount();

        for (int id = 0; id < variableEntry.getTouchAreasCount(getListener()); id++) {
            if (current == index) {
                if (variableEntry.getTouchArea(id, rect, getListener())) {
                    return true;
                }
            } else {
                current++;
            }
        }

        if (valueEntry != null) {
            for (int id = 0; id < valueEntry.getTouchAreasCount(getListener()); id++) {
                if (current == index) {
                    if (valueEntry.getTouchArea(id, rect, getListener())) {
                        return true;
                    }
                } else {
                    current++;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchDown(Touch touch, Vector2 touchCoordinate, int index) {
        //if contains topbar
        if (blockTopbar.onTouchDown(getListener(), this, touch, touchCoordinate, index)) {
            return true;
        }

        //entry areas come after the topbar areas
        int current = blockTopbar.getTouchAreasCount();

        for (int id = 0; id < variableEntry.getTouchAreasCount(getListener()); id++) {
            if (current == index) {
                return variableEntry.onTouchDown(touch, touchCoordinate, id, getListener());
            }
            current++;
        }

        if (valueEntry != null) {
            for (int id = 0; id < valueEntry.getTouchAreasCount(getListener()); id++) {
                if (current == index) {
                    return valueEntry.onTouchDown(touch, touchCoordinate, id, getListener());
                }
                current++;
            }
        }
        return false;
    }

    @Override
    public ConnectablePoint getInFlowPoint() {
        return inFlowPoint;
    }

    /**
     * There is a single outgoing flow point, so `index` is not used; the same holds for
     * `getOutFlowPointGUID`.
     */
    @Override
    public ConnectablePoint getOutFlowPoint(int index) {
        return outFlowPoint;
    }

    @Override
    public int outFlowPointCount() {
        return 1;
    }

    @Override
    public boolean hasTopBar() {
        return true;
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
    public int outFlowPointGUIDCount() {
        return 1;
    }

    @Override
    public boolean containsConnectionPointWithGUID(OHString guid) {
        if (inFlowGUID.equals(guid))
            return true;
        if (outFlowGUID.equals(guid))
            return true;


        return false;
    }


    @Override
    public FlowElement clone() {
        return new SetVariableElement();
    }
}
