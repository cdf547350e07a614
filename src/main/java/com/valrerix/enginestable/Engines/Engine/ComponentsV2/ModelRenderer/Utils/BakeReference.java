/*
 * Holds a guid and a vertex file, both Gson-exposed, plus a UV buffer with no Expose mark, which
 * Expose-only Gson output therefore leaves out.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Utils;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

public class BakeReference {
    @Expose
    public OHString guid;
    @Expose
    public OHString vertexFile;
    public NativeFloatBuffer uvBuffer;
}
