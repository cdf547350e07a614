/*
 * Contract for each row in the node script editor's RecyclerView list: a holder reports a type
 * code, builds and binds its own ViewHolder, and carries its depth, parent, index, title and
 * colour, plus an optional holder it is fixed to. The int constants are those type codes, and
 * typeName maps a code back to its constant's name.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

public interface NS2AdapterHolder {
    /**
     * All the codes are distinct, so any value matches at most one constant in typeName.
     */
    int TYPE_CREATE_GIZMO = -2;
    int TYPE_CREATE_SENTENCE = -3;
    int TYPE_ATTRIBUTE = 1;
    int TYPE_METHOD = 2;
    int TYPE_SENTENCE = 3;
    int TYPE_ENCLOSING_METHOD = 4;
    int TYPE_CLASS = 5;
    int TYPE_OPERATOR = 6;
    int TYPE_IF_BLOCK = 7;
    int TYPE_ENCLOSING_ON_TRUE_IF_BLOCK = 8;
    int TYPE_ENCLOSING_ON_FALSE_IF_BLOCK = 9;
    int TYPE_STARTING_ON_TRUE_IF_BLOCK = 10;
    int TYPE_STARTING_ON_FALSE_IF_BLOCK = 11;
    int TYPE_ENCLOSING_BLOCK_SENTENCE = 12;
    int TYPE_ATTRIBUTES_METHOD = 13;
    int TYPE_ENCLOSING_ATTRIBUTES_METHOD = 14;
    int TYPE_NONE = -1;

    /**
     * Scans this interface's public fields by reflection and returns the name of the int field
     * whose value equals type; for example, 7 gives TYPE_IF_BLOCK, and a value with no constant,
     * such as 0, gives the fallback string.
     */
    static String typeName(int type) {
        for(Field f : NS2AdapterHolder.class.getFields()) {
            if(f.getType() == int.class) {
                try {
                    // getInt(null) works because interface fields are static; an
                    // IllegalAccessException is printed and the scan moves on to the next field.
                    if (f.getInt(null) == type)
                        return f.getName();
                }
                catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return "Unknow type";
    }

    void bind(final RecyclerView.ViewHolder holder, final LayoutInflater inflater, Context context);
    boolean countHasJavaLine();
    int getType();
    int getParentType();
    NS2AdapterHolder getParent();
    int getIndexInParent();
    RecyclerView.ViewHolder newHolder(Context context, ViewGroup parent);
    String getTittle();
    int getColor();
    int getDepth();
    void setDepth(int depth);
    /**
     * NS2EditorUtils.isHierarchyFixed follows these links upward until it reaches a given holder
     * or null.
     */
    NS2AdapterHolder fixedTo();
    void setFixedTo(NS2AdapterHolder holder);
}
