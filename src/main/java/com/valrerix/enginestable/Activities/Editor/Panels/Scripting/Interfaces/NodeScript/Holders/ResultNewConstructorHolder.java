/*
 * Renders a constructor call result as one flat run of views appended in turn to a shared
 * LinearLayout: a start view reading "new" plus the class name, a connector, each argument bound
 * through Result.bind followed by its own connector, and an end view. In the main scope, clicking
 * the start view opens a constructor picker, and its choice or deletion is forwarded to the owning
 * ResultInterface. An argument edit is written into the constructor's arguments array before the
 * entry is asked to refresh.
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

public class ResultNewConstructorHolder extends ViewHolder {

    private LinearLayout parent;
    private TextView name;

    public ResultNewConstructorHolder(LayoutInflater inflater, Context context, LinearLayout parent) {
        // Inflated with no root, then appended to parent by hand below; this start view is the
        // holder's root and the only view the constructor itself adds.
        super(inflater.inflate(R.layout.nse_result_constructor_start,null));
        this.parent = parent;

        parent.addView(getRoot());

        name = getRoot().findViewById(R.id.name);
    }

    /**
     * Views appear in the order they are inflated, since all of them land in the same parent. With
     * two arguments the row reads start, connector, argument 0, call connector, argument 1, call
     * connector, end.
     */
    public void bind(final Result result, final LayoutInflater inflater, final Context context, final boolean allowDelete, boolean mainScope, final ResultInterface resultEntryInterface, final View.OnClickListener clickListener) {
        name.setText("new "+result.name);

        if(mainScope){
            // Only a constructor whose interface reports no parent gets the picker; any other
            // constructor bound in the main scope makes bind throw.
            if(resultEntryInterface.getParent()==null) {
                getRoot().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The caller's listener runs before the picker opens.
                        if (clickListener != null)
                            clickListener.onClick(v);
                        // The picker is seeded with the class name and the script; choosing a
                        // constructor replaces the whole entry and deleting removes it.
                        NS2ClassDisassembly.showConstructorsLevel(result.name, context, getRoot(), resultEntryInterface.getScript(), allowDelete, new SimpleResultReplace() {
                            @Override
                            public void replace(Result result) {
                                resultEntryInterface.replace(result);
                            }

                            @Override
                            public void delete() {
                                resultEntryInterface.delete();
                            }
                        });
                    }
                });
            }
            else{
                throw new IllegalArgumentException("Constructors calling can't be in a deep level!!");
            }
        }
        else{
            // Outside the main scope the start view offers no picker and only forwards clicks to
            // the caller's listener, if one was given.
            if(clickListener!=null)
                getRoot().setOnClickListener(clickListener);
        }

        final LayoutInflater tempInflater = inflater;

        tempInflater.inflate(R.layout.nse_result_method_call_connector,parent);

        // A null or empty arguments array skips straight from the connector to the end view.
        if(result.arguments!=null && result.arguments.length>0)
            for (int i = 0; i < result.arguments.length; i++) {
                // Copied into a final local so each anonymous callback writes back to its own
                // argument slot.
                final int finalI = i;
                Result.bind(result.arguments[i], inflater,context, parent,false, true, new ResultInterface() {
                    @Override
                    public void replace(Result newResult) {
                        // The new argument goes into the constructor's own array first, so the
                        // entry's refresh sees it.
                        result.arguments[finalI] = newResult;
                        resultEntryInterface.refresh();
                    }

                    @Override
                    public void refresh() {
                        resultEntryInterface.refresh();
                    }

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
                // Added after every argument including the last, so with arguments present the end
                // view always follows a call connector.
                inflater.inflate(R.layout.nse_result_constructor_call_connector,parent);
            }

        tempInflater.inflate(R.layout.nse_result_constructor_end,parent);
    }

    public void unbind(Result result, LayoutInflater inflater, Context context) {

    }
}
