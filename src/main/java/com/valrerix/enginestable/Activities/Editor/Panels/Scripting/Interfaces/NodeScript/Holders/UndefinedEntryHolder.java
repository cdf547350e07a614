/*
 * Wraps a view inflated from a caller-chosen layout without attaching it anywhere, so the caller
 * must add getRoot() itself.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders;

import android.view.LayoutInflater;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.BaseHolders.ViewHolder;

public class UndefinedEntryHolder extends ViewHolder {

    public UndefinedEntryHolder(LayoutInflater inflater, int res){
        super(inflater.inflate(res,null));
    }

}
