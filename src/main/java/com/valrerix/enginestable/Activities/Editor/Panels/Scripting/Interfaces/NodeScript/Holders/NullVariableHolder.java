/*
 * Shows a null value as a label reading Null, appended to a row on construction. With details
 * allowed, bind makes a tap call the caller's listener and then have NS2ClassDisassembly show
 * either the constructors level for the given type or the first level result, with replace and
 * delete going back through the ResultInterface. Otherwise a tap goes only to the caller's
 * listener, if one is given.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.BaseHolders.ViewHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.ResultInterface;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler.NS2ClassDisassembly;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler.SimpleResultReplace;
import com.valrerix.enginestable.R;

import org.ValreRix.NodeScriptV2.Result;

public class NullVariableHolder extends ViewHolder {
    private LinearLayout parent;
    private TextView name;

    public NullVariableHolder(LayoutInflater inflater, Context context, LinearLayout parent) {
        super(inflater.inflate(R.layout.nse_variable_null, null));
        this.parent = parent;
        parent.addView(getRoot());
        this.name = (TextView) getRoot().findViewById(R.id.name);
        name.setText("Null");
    }

    /**
     * resultInterface must be non-null when allowDetails is true, since a tap calls its getScript;
     * type picks which level is shown.
     */
    public void bind(String type, Result thiz, LayoutInflater inflater, Context context, boolean allowDelete, boolean allowDetails, ResultInterface resultInterface, View.OnClickListener clickListener) {
        if (allowDetails) {
            getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The caller's listener runs before the disassembly view is opened.
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }


                    // A known type opens its constructors level, while a null or empty type falls
                    // back to the first level; for example, type "" goes to the else branch.
                    if (type != null && !type.isEmpty()) {
                        // Both callbacks forward to resultInterface, so the owner performs the
                        // replacement or deletion.
                        NS2ClassDisassembly.showConstructorsLevel(type, context, getRoot(), resultInterface.getScript(), allowDelete, new SimpleResultReplace() {
                            @Override
                            public void replace(Result r) {
                                resultInterface.replace(r);
                            }

                            @Override
                            public void delete() {
                                resultInterface.delete();
                            }
                        });
                    } else {

                        NS2ClassDisassembly.showFirstLevelResult(context, getRoot(), resultInterface.getScript(), allowDelete, new SimpleResultReplace() {
                            @Override
                            public void replace(Result r) {
                                resultInterface.replace(r);
                            }

                            @Override
                            public void delete() {
                                resultInterface.delete();
                            }
                        });
                    }
                }
            });
        } else if (clickListener != null) {
            // Without details the caller's listener is set directly; if it is null too, no
            // listener is set and one from an earlier bind is kept.
            getRoot().setOnClickListener(clickListener);
        }


    }

    public void unbind(Result entry, LayoutInflater inflater, Context context) {

    }
}
