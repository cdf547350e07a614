/*
 * Serializable list of ClassDic entries; @Expose marks the list for Gson when exposure filtering
 * is on.
 */
package com.valrerix.enginestable.Core.Components.JCompiler;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class CompiledDictionary implements Serializable {

    @Expose
    public ArrayList<ClassDic> javaScripts = new ArrayList<>();

}
