/*
 * Wrapper giving the library list a single exposed JSON field.
 */
package com.valrerix.enginestable.Core.Components.JCompiler.Libs;

import com.google.gson.annotations.Expose;

import java.util.List;

public class SerializedLibsClass {

    @Expose
    public List<JLib> libs;

}
