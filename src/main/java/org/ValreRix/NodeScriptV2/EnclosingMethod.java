/*
 * Represents the end-marker row for the element passed as closing, labelled with END_OF followed
 * by that element's title. Like the other rows, it is appended through generateNonParental and
 * drawn with an EnclosingHolder built from the nse_method_enclosing layout. Its position is the
 * index of closing within the parent script's methods. None of its fields is marked @Expose; all
 * instance fields are transient.
 */
package org.ValreRix.NodeScriptV2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders.EnclosingHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.NS2AdapterHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.NS2NonParentalGenerator;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;

import java.io.Serializable;
import java.util.List;

public class EnclosingMethod implements Serializable, NS2NonParentalGenerator, NS2AdapterHolder {

    /**
     * Set by generateNonParental; getParentType dereferences it, so it must be set before that
     * call.
     */
    public transient NS2AdapterHolder parent;
    public transient int depth = 0;
    public transient NS2AdapterHolder closing;
    private transient NS2AdapterHolder fixedTo;

    /**
     * Built once at class initialisation, so the label stays the same for the life of the process.
     */
    public static final String END_OF = new MLString("End of", "Fim de").toString();

    public EnclosingMethod(NS2AdapterHolder closing) {
        this.closing = closing;
    }

    @Override
    public void generateNonParental(List<NS2AdapterHolder> list, int depth, NS2AdapterHolder parent, Context context) {
        this.parent = parent;
        list.add(this);

        setDepth(depth);
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, LayoutInflater inflater, Context context) {
        EnclosingHolder enclosingHolder = (EnclosingHolder) holder;
        // closing must be non-null; its getTittle supplies the text after the label.
        enclosingHolder.textView.setText(END_OF+" "+ closing.getTittle());
    }

    @Override
    public RecyclerView.ViewHolder newHolder(Context context, ViewGroup parent) {
        return new EnclosingHolder(LayoutInflater.from(context), R.layout.nse_method_enclosing, context, parent);
    }

    @Override
    public int getParentType() {
        return parent.getType();
    }

    @Override
    public int getDepth() {
        return depth;
    }

    @Override
    public void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * Reuses the index of closing, so the marker reports the same position as its method: -1 if
     * closing is not in methods, and 0 when the parent is null or is not a NodeScriptV2.
     */
    @Override
    public int getIndexInParent() {
        try {
            return ((NodeScriptV2) parent).methods.indexOf(closing);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public NS2AdapterHolder getParent() {
        return parent;
    }

    @Override
    public NS2AdapterHolder fixedTo() {
        return fixedTo;
    }

    @Override
    public void setFixedTo(NS2AdapterHolder attribute) {
        fixedTo = attribute;
    }

    @Override
    public boolean countHasJavaLine() {
        return true;
    }

    @Override
    public int getColor() {
        return R.color.nse2_method_dark;
    }

    /**
     * Returns null, so this row supplies no title of its own.
     */
    @Override
    public String getTittle() {
        return null;
    }

    @Override
    public int getType() {
        return TYPE_ENCLOSING_METHOD;
    }
}
