/*
 * Describes one typed input of a code method: a random identifier, a data type that defaults to
 * Float, and a name.
 */
package com.valrerix.enginestable.Engines.Graphics.CodeBlock;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;

public class MethodIn {

    @Expose
    public final OHString GUID = new OHString(StringUtils.randomUUID());

    @Expose
    public DataType dataType = DataType.Float;

    @Expose
    public final OHString name = new OHString();

    /**
     * Only the type is set here, so the name keeps the holder's initial value.
     */
    public MethodIn(DataType dataType){this.dataType = dataType;}
    public MethodIn(DataType dataType, OHString name){
        this.dataType = dataType;
        this.name.set(name);
    }

    public MethodIn(DataType dataType, String name){
        this.dataType = dataType;
        this.name.set(name);
    }
}
