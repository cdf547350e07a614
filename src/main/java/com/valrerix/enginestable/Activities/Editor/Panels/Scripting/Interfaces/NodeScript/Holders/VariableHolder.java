/*
 * Shows a variable result by name and chooses what a click opens from the result's position. In
 * the main scope, a top-level variable opens the first-level result picker, and a variable with a
 * parent opens the middle-level picker seeded with the result itself. Picker choices and deletions
 * go to the owning ResultInterface. Outside the main scope the view only forwards clicks to the
 * caller's listener.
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

public class VariableHolder extends ViewHolder {
    private LinearLayout parent;
    private TextView name;

    public VariableHolder(LayoutInflater inflater, Context context, LinearLayout parent, boolean isStatic){
        // The static flag picks between two layouts; both must contain a view with id name.
        super(inflater.inflate(isStatic ? R.layout.nse_variable_static : R.layout.nse_variable, null));
        this.parent = parent;

        // The holder appends its own root, so building it already places the variable in the row.
        parent.addView(getRoot());

        name = getRoot().findViewById(R.id.name);
    }

    public void bind(final Result result, LayoutInflater inflater, final Context context, final boolean allowDelete, boolean mainScope, final ResultInterface resultInterface, final View.OnClickListener clickListener) {
        name.setText(result.name);

        if(mainScope){
            // getParent() decides the level: null means the variable starts an expression,
            // otherwise it follows another result.
            if(resultInterface.getParent()==null) {
                getRoot().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The caller's listener runs before either picker opens.
                        if (clickListener != null)
                            clickListener.onClick(v);
                        NS2ClassDisassembly.showFirstLevelResult(context, getRoot(), resultInterface.getScript(), allowDelete, new SimpleResultReplace() {
                            @Override
                            public void replace(Result result) {
                                resultInterface.replace(result);
                            }

                            @Override
                            public void delete() {
                                resultInterface.delete();
                            }
                        });
                    }
                });
            }
            else{
                getRoot().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null)
                            clickListener.onClick(v);
                        // The middle-level picker also receives the current result, unlike the
                        // first-level one.
                        NS2ClassDisassembly.showMiddleLevelResult(result, context, getRoot(), resultInterface.getScript(), allowDelete, new SimpleResultReplace() {
                            @Override
                            public void replace(Result result) {
                                resultInterface.replace(result);
                            }

                            @Override
                            public void delete() {
                                resultInterface.delete();
                            }
                        });
                    }
                });
            }
        }
        else{
            // With no listener, the view stays without a click handler from this bind.
            if(clickListener!=null)
                getRoot().setOnClickListener(clickListener);
        }
    }

    public void unbind(Result result, LayoutInflater inflater, Context context) {

    }
}
