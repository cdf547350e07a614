/*
 * Entry that picks a public field of a given class by name: while unconnected it shows only a
 * variable-name input field after the icon, and once connected it shows only the title. The class
 * comes from the two-argument constructor and is handed to the field both there and in start.
 * getVariableField turns the chosen name into a reflective Field, caching it until the name
 * changes. The name itself is what is saved and emitted as code, with the text "null" standing for
 * no selection.
 */
package org.ValreRix.ThermalFlow.BlockEntry;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.ValreRix.ThermalFlow.BlockView.Input.TFClassVariableInputField;
import org.ValreRix.ThermalFlow.BlockView.Text.TFVerticalCenteredTextRender;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;
import org.ValreRix.ThermalFlow.Theme.ThermalFlowTheme;

public class InClassVariableEntry extends MidEntry {
    private OHString text = new OHString("name");
    private final TFVerticalCenteredTextRender tittle = new TFVerticalCenteredTextRender();
    private final TFClassVariableInputField inputField = new TFClassVariableInputField();
    private boolean showInput = true;
    /**
     * Cache for getVariableField; valid only while its name equals the field's current variable
     * name.
     */
    private Field variableField = null;
    /**
     * Must be non-null before getVariableField searches it; only the two-argument constructor sets
     * it.
     */
    private Class classType;

    public InClassVariableEntry() {
    }

    public InClassVariableEntry(OHString text, Class classType) {
        this.text = text;
        this.classType = classType;
        // Set on the field before start so it is known even before start runs; start sets it
        // again.
        inputField.setClassType(classType);
    }

    @Override
    public void start(EditorListener editor) {
        super.start(editor);
        super.setShowIcon(false);

        ThermalFlowTheme tft = editor.getTheme();

        inputField.start(editor);
        inputField.setFontResolution(12);
        inputField.setFontScale(2.8f);
        inputField.setBackgroundMaterial(tft.circleCian.getMaterial());
        inputField.setClassType(classType);

        super.setIcon(tft.circlePink);

        tittle.start(editor);
        tittle.setResolution(12);
        tittle.setFontScale(2.8f);
    }

    @Override
    public void parallelUpdate(EditorListener editor) {
        super.parallelUpdate(editor);

        // Title and field are mutually exclusive: the title shows only when the field is hidden.
        tittle.setVisible(!isInputFieldVisible());
        tittle.setX(rect.x + 5 + getIconWidth());
        tittle.setY(rect.y);
        tittle.setW(rect.w);
        tittle.setH(rect.h);
        tittle.setLayer(rect.layer);
        tittle.setText(text);
        tittle.parallelUpdate(editor);

        inputField.setVisible(isInputFieldVisible());
        // No width is passed here, unlike the other input entries; the field sizes itself, and
        // measureWidth reads that size back.
        inputField.parallelUpdate(rect.x + 5.0f + getIconWidth(), rect.y - rect.h, rect.layer, rect.h, editor);
    }

    public Field getVariableField(EditorListener editor){
        // Drops the cached Field when the selected name has been cleared or changed, e.g. from "x"
        // to "y".
        if(variableField != null){
            if(inputField.getVariableName() != null){
                if(!variableField.getName().equals(inputField.getVariableName().toString())){
                    variableField = null;
                }
            }else variableField = null;
        }

        if(variableField == null) {
            if(inputField.getVariableName() != null) {
                // getFields lists public fields including inherited ones; the loop does not stop
                // at the first match, so with two fields of the same name the last one listed
                // wins.
                Field[] fields = classType.getFields();
                for (int i = 0; i < fields.length; i++) {
                    Field f = fields[i];
                    if (Modifier.isPublic(f.getModifiers()) && f.getAnnotation(IgnoreAutoComplete.class) == null) //Somente variaveis publicas
                        if (inputField.getVariableName().equals(f.getName())) // Somente a variavel selecionada na entrada
                            variableField =f;
                }
            }
        }

        // Null when no name is selected or no public field of classType without IgnoreAutoComplete
        // has that name.
        return variableField;
    }

    public void setVariable(OHString variable){
        // Only the name changes here; the cached Field is refreshed lazily on the next
        // getVariableField call.
        inputField.setVariableName(variable);
    }

    @Override
    public int getTouchAreasCount(EditorListener editor) {
        // At most one touch area, the field, and none while the entry is connected.
        if(isInputFieldVisible())
            return 1;
        else return 0;
    }

    @Override
    public boolean getTouchArea(int index, MidEntryRect ret, EditorListener editor) {
        if(isInputFieldVisible()){
            ret.set(inputField.getLastRect());
            return true;
        }else return false;
    }

    @Override
    public boolean onTouchDown(Touch touch, Vector2 canvasPos, int index, EditorListener editor) {
        if(isInputFieldVisible()){
            inputField.dispatchTouch(editor);
            return true;
        }else return false;
    }

    private boolean isInputFieldVisible(){
        return showInput && !isConnected();
    }

    public OHString getText() {
        return text;
    }

    public void setText(OHString text) {
        this.text = text;
    }

    @Override
    public void destroy(EditorListener editor) {
        super.destroy(editor);
        inputField.destroy(editor);
        tittle.destroy(editor);
    }

    @Override
    public UnitType getWidthUnit() {
        return UnitType.Size;
    }

    @Override
    public void getExposeValue(OHString output) {
        // The text "null" marks no selection, which loadExposedValue turns back into a null name.
        if(inputField.getVariableName() != null) output.set(""+inputField.getVariableName());
        else output.set("null");
    }

    @Override
    public void loadExposedValue(OHString input) {

        // Any other text is cloned into the field as the variable name.
        if(input.equals("null")) inputField.setVariableName((OHString) null);
        else inputField.setVariableName(input.clone());
    }

    @Override
    public void getFinalCodeValue(OHString output) {
        // Emits the bare variable name, or null, as the code value.
        if(inputField.getVariableName() != null) output.set(""+inputField.getVariableName());
        else output.set("null");
    }

    @Override
    public float measureWidth() {
        float ret = 0;
        // Width follows whichever of field or title is currently shown.
        if(isInputFieldVisible()){
            ret = inputField.measureWidth();
        } else {
            ret = tittle.measureSizeX();
        }
        return ret + super.measureWidth();
    }

    public void setBackgroundMaterial(Material material){
        // Overrides the theme background applied in start; if called before start, start replaces
        // it.
        inputField.setBackgroundMaterial(material);
    }

    public Material getBackgroundMaterial(){
        return inputField.getBackgroundMaterial();
    }

    @Override
    public float measureHeight() {
        return 10;
    }
}
