/*
 * A base list row tied to one NS2AdapterHolder, held in the sentence field, that gets its
 * rendering from an override. generateNonParental only records parent and depth and adds this
 * single row. getType, bind and newHolder throw IllegalArgumentException unless a subclass
 * overrides them, so a plain instance cannot be displayed. The row's index is looked up in the
 * parent script's methods list.
 */
package org.ValreRix.NodeScriptV2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.NS2AdapterHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.NS2NonParentalGenerator;
import com.valrerix.enginestable.R;

import java.io.Serializable;
import java.util.List;

public class StartingSubMethod implements Serializable, NS2NonParentalGenerator, NS2AdapterHolder {
    /**
     * The holder this row stands for. getIndexInParent searches the parent's methods for it rather
     * than for this row itself.
     */
    transient public NS2AdapterHolder sentence;
    transient public int depth = 0;
    transient public NS2AdapterHolder parent;
    transient private NS2AdapterHolder fixedTo;

    public StartingSubMethod(NS2AdapterHolder sentence) {
        this.sentence = sentence;
    }

    @Override
    public void generateNonParental(List<NS2AdapterHolder> adapterList, int depth, NS2AdapterHolder parent, Context context) {
        this.parent = parent;
        adapterList.add(this);
        setDepth(depth);
    }

    @Override
    public int getType() {
        throw new IllegalArgumentException("Override this function!!");
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, LayoutInflater layoutInflater, Context context) {
        throw new IllegalArgumentException("Override this function!!");
    }

    @Override
    public RecyclerView.ViewHolder newHolder(Context context, ViewGroup viewGroup) {
        throw new IllegalArgumentException("Override this function!!");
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
    public void setDepth(int i) {
        this.depth = i;
    }

    /**
     * Expects parent to be a NodeScriptV2. Any other parent, or a null one, throws inside the try
     * and yields 0, while a sentence absent from methods yields -1.
     */
    @Override
    public int getIndexInParent() {
        try {
            return ((NodeScriptV2) parent).methods.indexOf(sentence);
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
    public void setFixedTo(NS2AdapterHolder ns2AdapterHolder) {
        fixedTo = ns2AdapterHolder;
    }

    @Override
    public String getTittle() {
        return null;
    }

    /**
     * Returns true, whereas ScriptAttributes reports false.
     */
    @Override
    public boolean countHasJavaLine() {
        return true;
    }

    @Override
    public int getColor() {
        return R.color.nse2_method_dark;
    }
}
