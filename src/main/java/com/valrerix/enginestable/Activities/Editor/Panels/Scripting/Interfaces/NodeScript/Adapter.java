/*
 * Feeds the node script editor's RecyclerView from a list of NS2AdapterHolder rows, each supplying
 * its own view type, creating its own view holder and binding its own content. Before a row binds,
 * onBindViewHolder draws the shared gutter. The gutter has one indentation strip per depth level,
 * colored after the nearest enclosing row. Rows that map to a generated Java line also get a
 * padded line number, tinted from the compiler outputs held by
 * NodeScriptV2Editor.staticController. The list can be replaced, appended to, swapped or
 * reordered; appending and replacing recompute the counter width, and full refreshes are retried
 * when RecyclerView refuses them.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.BaseHolders.ScopeHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.BaseHolders.ViewHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.NS2AdapterHolder;
import com.valrerix.enginestable.Core.Components.JCompiler.CompilerOutput;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ImageUtils;
import com.valrerix.enginestable.Utils.Task.DelayedRun;
import com.valrerix.enginestable.Utils.Task.DelayedRunListener;

import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.LinkedList;
import java.util.List;

public class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows in display order; an index here is the adapter position. The constructor and setJoints
     * keep the caller's list object itself, not a copy, so the caller's later edits change what
     * this adapter shows.
     */
    public List<NS2AdapterHolder> joints = new LinkedList<>();
    private Context context;
    private LayoutInflater layoutInflater;

    private int totalScriptLines;
    /**
     * Digit count of totalScriptLines, used as the fixed width of every row's line counter so
     * numbered and blank rows line up.
     */
    private int linesNumberLength;

    public Adapter(List<NS2AdapterHolder> joints, Context context, LayoutInflater ns2AdapterState) {
        this.joints = joints;
        this.context = context;
        this.layoutInflater = ns2AdapterState;

        generateLinesCount();
    }

    @Override
    public int getItemViewType(int position){
        // The row's own type doubles as the RecyclerView view type, which is how
        // onCreateViewHolder finds a row able to build the matching holder.
        return joints.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // The first row whose type equals the requested one builds the holder; rows sharing a type
        // are assumed to build interchangeable holders. Null is returned when no row has that
        // type.
        for (NS2AdapterHolder joint : joints)
            //Switch for holders types
            if (joint.getType() == type)
                return joint.newHolder(context, viewGroup);

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        NS2AdapterHolder currentHolder = joints.get(i);
        // Rebuilds the indentation strips on every bind because recycled holders may have served a
        // row of another depth. The cast requires every holder made by newHolder to be a
        // ScopeHolder.
        LinearLayout[] spaces = ((ScopeHolder) viewHolder).setSpace(currentHolder.getDepth(),layoutInflater);

        {
            if(currentHolder.countHasJavaLine()) {
                int lineCount = 0;
                // Counts numbered rows from this one back to index 1; index 0 is left out.
                // Example: rows 1, 2 and 4 numbered and row 3 not, row 4 shows 3.
                for (int i1 = i; i1 > 0; i1--) {
                    NS2AdapterHolder nS2AdapterHolder = joints.get(i1);
                    if(nS2AdapterHolder.countHasJavaLine())
                        lineCount++;
                }
                // Copied into a final local so the click listener below can capture it.
                final int finalLinesAbove = lineCount;

                ((ScopeHolder) viewHolder).setLineCounterText(StringUtils.addPaddingZerosToNumber(lineCount,linesNumberLength));

                // Line tips and error tinting only apply once compiled output exists; before that
                // the counter keeps whatever color it had.
                if(NodeScriptV2Editor.staticController.getJMT() != null) {
                    ((ScopeHolder) viewHolder).setLineClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int coords[] = new int[2];
                            v.getLocationOnScreen(coords);

                            NodeScriptV2Editor.staticController.getNS2ToJavaHeaderLineCount();
                            NodeScriptV2Editor.staticController.showLineTipsForLine(finalLinesAbove, coords[0], coords[1]);

                        }
                    });

                    try {
                        ((ScopeHolder) viewHolder).setLineColor(R.color.interface_text_color);

                        // Rows numbered 0 or 1 are tinted from the whole output list rather than
                        // from a matching line.
                        if (lineCount <= 1) {
                            // Non-blocking outputs seen before the first blocking one mark the line gold
                            boolean warning = false;
                            for (CompilerOutput output : NodeScriptV2Editor.staticController.getJMT().compilerOutputs) {
                                if (output.isBlockCompile()) {
                                    ((ScopeHolder) viewHolder).setLineColor(R.color.colorAccent);
                                    break;
                                }
                                warning = true;
                            }
                            if (warning)
                                ((ScopeHolder) viewHolder).setLineColor(R.color.gold);
                        } else {
                            // Outputs are scanned until one passes the java line this row maps to
                            boolean warning = false;
                            for (CompilerOutput output : NodeScriptV2Editor.staticController.getJMT().compilerOutputs) {
                                if (output.line == NodeScriptV2Editor.staticController.getNS2ToJavaHeaderLineCount() + finalLinesAbove) {
                                    if (!output.isBlockCompile()) {
                                        warning = true;
                                        continue;
                                    }
                                    ((ScopeHolder) viewHolder).setLineColor(R.color.colorAccent);
                                    break;
                                }else if(output.line > NodeScriptV2Editor.staticController.getNS2ToJavaHeaderLineCount() + finalLinesAbove)
                                    break;
                            }
                            // Applied last, so a non-blocking match seen before a blocking one
                            // ends as gold, not accent.
                            if (warning)
                                ((ScopeHolder) viewHolder).setLineColor(R.color.gold);
                        }
                    }catch (ConcurrentModificationException e){
                        e.printStackTrace();
                    }
                }
            }
            else{
                // Rows without a Java line get a blank counter of the same width, keeping their
                // content aligned with numbered rows.
                StringBuilder s = new StringBuilder();
                for (int i1 = 0; i1 < linesNumberLength ; i1++) {
                    s.append(" ");
                }
                ((ScopeHolder) viewHolder).setLineCounterText(s.toString());
            }
        }

        // Strip y-1 takes the color of the nearest row above at depth y-1, skipping class rows and
        // negative types. Example: at depth 2, strip 1 follows the closest depth-1 row and strip 0
        // the closest depth-0 row.
        for (int y = currentHolder.getDepth(); y > 0; y--) {
            for (int x = i; x >= 0; x--) {
                NS2AdapterHolder methodOrInstructionOrClassHolder = joints.get(x);
                if (methodOrInstructionOrClassHolder.getType() == NS2AdapterHolder.TYPE_CLASS || methodOrInstructionOrClassHolder.getType() < 0)
                    continue;

                if (methodOrInstructionOrClassHolder != currentHolder) {
                    if (methodOrInstructionOrClassHolder.getDepth() == y - 1) {
                        ImageUtils.setBackgroundColorResource(spaces[y - 1], context, methodOrInstructionOrClassHolder.getColor());
                        break;
                    }
                }
            }
        }


        // The row binds after the gutter is set, so it may still override gutter views it touches.
        currentHolder.bind(viewHolder, layoutInflater, context);

        // For a ScopeHolder getRoot is the inner row layout, so only that part is invalidated and
        // relaid out after binding.
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.getRoot().invalidate();
        holder.getRoot().requestLayout();
    }

    @Override
    public int getItemCount() {
        return joints.size();
    }

    public List<NS2AdapterHolder> getJoints() {
        return joints;
    }

    /**
     * Example: 120 numbered rows give a width of 3, 9 rows give 1, and an empty list gives 1,
     * since "0" has one digit.
     */
    private void generateLinesCount() {
        int summ = 0;
        for(NS2AdapterHolder nS2AdapterHolder : joints){
          if(nS2AdapterHolder.countHasJavaLine())
              summ++;
        }
        totalScriptLines = summ;
        linesNumberLength = (""+summ).length();
    }

    public void addItem(NS2AdapterHolder nS2AdapterHolder){
        joints.add(nS2AdapterHolder);
        // Rows bound earlier are not rebound here, so a width change from this append reaches them
        // only when they bind again.
        notifyItemInserted(joints.size()-1);
        generateLinesCount();
    }

    public void setJoints(List<NS2AdapterHolder> joints, boolean refresh) {
        setJoints(joints, refresh, 0);
    }

    /**
     * The retry count is accepted but not used; replacing the list only recomputes the counter
     * width and optionally refreshes.
     */
    private void setJoints(List<NS2AdapterHolder> joints, boolean refresh, int tries) {
            this.joints = joints;
            generateLinesCount();

            if (refresh)
                refreshAll();
    }

    public void swapItens(NS2AdapterHolder aNS2AdapterHolder, int b){
        swapItens(aNS2AdapterHolder,b,true);
    }

    public void swapItens(NS2AdapterHolder aNS2AdapterHolder, int b,boolean notify){
        swapItens(joints.indexOf(aNS2AdapterHolder),b,notify);
    }

    public void swapItens(int a, int b){
        swapItens(a,b,true);
    }

    /**
     * A true exchange is reported as two moves. Example: swapping 1 and 4 reports 1 to 4, which
     * shifts rows 2 to 4 up by one, then 3 to 1, which brings the old row 4 to the top; adjacent
     * swaps need only the first move.
     */
    public void swapItens(int a, int b,boolean notify) {
        if(a == b)
            return;

        // Targets past the end are clamped to the last row; negative or missing indices reach
        // Collections.swap and are caught and printed.
        if(b >= getItemCount())
            b = getItemCount() - 1 ;

        try {
            Collections.swap(this.joints, a, b);
            if(notify) {
                this.notifyItemMoved(a,b);
                if (Math.abs(a - b) > 1)
                    this.notifyItemMoved(b > a ? b - 1 : b + 1, a);
            }
        }catch (Exception E){
            E.printStackTrace();
        }
    }

    public void moveItem(int a, int b){
        moveItem(a,b,true);
    }

    public void moveItem(int a, int b,boolean notify) {
        if(a == b)
            return;

        if(b >= getItemCount())
            b = getItemCount() - 1 ;

        // Unlike a swap, rows in between shift by one. Example: moving 1 to 4 in [A,B,C,D,E] gives
        // [A,C,D,E,B].
        NS2AdapterHolder old = this.joints.remove(a);
        this.joints.add(b,old);

        if(notify) {
            try {
                this.notifyItemMoved(a, b);
            }catch (Exception | Error e){
                e.printStackTrace();
            }
        }
    }

    public void refreshAll() {
        refreshAll(0);
    }

    /**
     * notifyDataSetChanged throws IllegalStateException while RecyclerView is computing a layout
     * or scrolling. Each failure schedules another attempt after 500 through DelayedRun, giving up
     * to six attempts in all. A failure with tries at 5 shows a toast instead.
     */
    private void refreshAll(int tries) {
        try {
            this.notifyDataSetChanged();
        }catch (IllegalStateException e){
            if(tries < 5) {
                System.out.println("NS2 Editor adapter refresh failed, tries (" + tries + ")");

                new DelayedRun().exec(500, new DelayedRunListener() {
                    @Override
                    public void run() {
                        Adapter.this.refreshAll(tries + 1);
                    }
                });
            }else
                Toast.makeText(context,"List refresh failed " + e.toString(),Toast.LENGTH_SHORT).show();

        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }
}
