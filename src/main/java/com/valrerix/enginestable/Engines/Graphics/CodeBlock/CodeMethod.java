/*
 * Holds one code block for serialization: a random identifier, lists of typed inputs and outputs,
 * and source text. The setters call set on the final code holder instead of replacing the field.
 */
package com.valrerix.enginestable.Engines.Graphics.CodeBlock;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CodeMethod {

    /**
     * Prefixed with "S:", unlike the identifiers of inputs and outputs.
     */
    @Expose
    public final OHString GUID = new OHString("S:"+ StringUtils.randomUUID());

    @Expose
    public final List<MethodOut> outs = new ArrayList<>();
    @Expose
    public final List<MethodIn> ins = new ArrayList<>();

    @Expose
    public final OHString code = new OHString();

    public void setCode(OHString code){
        this.code.set(code);
    }

    public void setCode(String code){
        this.code.set(code);
    }

}
