/*
 * Describes one typed output of a code method: a random identifier, a data type, a name and a
 * precision qualifier. Unlike an input, it carries a precision, which starts at Highp and has its
 * own getter and setter.
 */
package com.valrerix.enginestable.Engines.Graphics.CodeBlock;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;

public class MethodOut {

    @Expose
    public final OHString GUID =new OHString(StringUtils.randomUUID());

    @Expose
    public Precision precision = Precision.Highp;

    @Expose
    public DataType dataType = DataType.Float;

    @Expose
    public final OHString name = new OHString();

    /**
     * Only the type is set here, so precision stays Highp and the name keeps its initial value.
     */
    public MethodOut(DataType dataType){this.dataType = dataType;}
    public MethodOut(DataType dataType, OHString name){
        this.dataType = dataType;
        this.name.set(name);
    }

    public MethodOut(DataType dataType, String name){
        this.dataType = dataType;
        this.name.set(name);
    }

    public Precision getPrecision() {
        return precision;
    }

    public void setPrecision(Precision precision) {
        this.precision = precision;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    /**
     * Returns the field's own holder, so a caller that calls set on it changes this output's name.
     */
    public OHString getName() {
        return name;
    }

    public void setNaME(OHString name){
        this.name.set(name);
    }

    public void setNaME(String name){
        this.name.set(name);
    }

}
