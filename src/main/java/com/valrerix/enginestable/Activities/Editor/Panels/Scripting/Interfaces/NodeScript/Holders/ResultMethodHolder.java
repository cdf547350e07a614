/*
 * Lays out a method call as sibling views in the given parent: a start view with the method name,
 * a connector, each argument bound through Result.bind followed by another connector, and an end
 * view. The constructor adds the start view and bind appends the rest, so each bind call appends a
 * further set after whatever the parent already holds. Tapping the start view can open a
 * disassembly view whose replace and delete go back through the ResultInterface.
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

import org.ValreRix.NodeScriptV2.NodeScriptV2;
import org.ValreRix.NodeScriptV2.Result;

public class ResultMethodHolder extends ViewHolder {
    private LinearLayout parent;
    private TextView name;

    public ResultMethodHolder(LayoutInflater inflater, Context context, LinearLayout parent) {
        super(inflater.inflate(R.layout.nse_result_method_start, null));
        this.parent = parent;
        parent.addView(getRoot());
        this.name = (TextView) getRoot().findViewById(R.id.name);
    }

    /**
     * resultEntryInterface must be non-null when allowDetails is true, since getParent is read
     * here and getScript on tap.
     */
    public void bind(Result result, LayoutInflater inflater, Context context, boolean allowDelete, boolean allowDetails, ResultInterface resultEntryInterface, View.OnClickListener clickListener) {
        name.setText(result.name);

        if (allowDetails) {
            // A null parent opens the first level view without this result; otherwise the middle
            // level view is opened for this result.
            if (resultEntryInterface.getParent() == null) {
                getRoot().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The caller's listener runs before the disassembly view opens, in both
                        // branches.
                        if (clickListener != null) {
                            clickListener.onClick(v);
                        }

                        NS2ClassDisassembly.showFirstLevelResult(context, getRoot(), resultEntryInterface.getScript(), allowDelete, new SimpleResultReplace() {
                            @Override
                            public void replace(Result r) {
                                resultEntryInterface.replace(r);
                            }

                            @Override
                            public void delete() {
                                resultEntryInterface.delete();
                            }
                        });
                    }
                });
            } else {
                getRoot().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onClick(v);
                        }

                        NS2ClassDisassembly.showMiddleLevelResult(result, context, getRoot(), resultEntryInterface.getScript(), allowDelete, new SimpleResultReplace() {
                            @Override
                            public void replace(Result r) {
                                resultEntryInterface.replace(r);
                            }

                            @Override
                            public void delete() {
                                resultEntryInterface.delete();
                            }
                        });
                    }
                });
            }
        } else if (clickListener != null) {
            // Without details the listener is set directly; if it is null too, no click handling
            // is set.
            getRoot().setOnClickListener(clickListener);
        }

        // With a non-null root, inflate attaches the connector to parent after the start view;
        // with no arguments the row is start, connector, end.
        inflater.inflate(R.layout.nse_result_method_call_connector, parent);

        if (result.arguments != null && result.arguments.length > 0) {
            for (int i = 0; i < result.arguments.length; i++) {
                // Copied into an effectively final local so the anonymous class can capture the
                // index.
                int finalI = i;
                // Each argument gets its own ResultInterface: replace writes into this result's
                // array at that index and refreshes the outer owner, so replacing argument 1 of 3
                // leaves 0 and 2 as they were.
                Result.bind(result.arguments[finalI], inflater, context, parent, false, true, new ResultInterface() {
                    @Override
                    public void replace(Result newResult) {
                        result.arguments[finalI] = newResult;
                        resultEntryInterface.refresh();
                    }

                    @Override
                    public void refresh() {
                        resultEntryInterface.refresh();
                    }

                    // Deleting an argument does nothing, and getParent and getScript return null
                    // for it.
                    @Override
                    public void delete() {

                    }

                    @Override
                    public Result getParent() {
                        return null;
                    }

                    @Override
                    public NodeScriptV2 getScript() {
                        return null;
                    }
                });

                // A connector follows every argument, so two arguments give start, connector, arg,
                // connector, arg, connector, end.
                inflater.inflate(R.layout.nse_result_method_call_connector, parent);
            }
        }

        // The end view closes the row after the last connector.
        inflater.inflate(R.layout.nse_result_method_end, parent);

    }

    public void unbind(Result entry, LayoutInflater inflater, Context context) {

    }
}
