package com.valrerix.enginestable.Engines.Engine.ClassInspector;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.JCompiler.GhostList;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.lang.reflect.Field;

/**
 * What the inspector needs to know about one script-visible type (ClassInspectorDic lists one per
 * type): whether a field's class is it, how to show a field, an array slot or a list slot of it,
 * and how to save it into a Variable and restore it.
 */
public interface ClassInterface {

    boolean match(String classname, UserPointer userPointer);

    String getSimpleName(UserPointer userPointer);

    InsEntry getInspector(Context context, Field field, Object classinstance, String fname, GetSetterListener getSetterListener, UserPointer userPointer);

    InsEntry getInspectorForArray(Context context, Object[] data, int pos, Object userObject, String elementName, GetSetterListener getSetterListener, UserPointer userPointer);

    InsEntry getInspectorForList(Context context, GhostList data, int pos, Object userObject, String elementName, GetSetterListener getSetterListener, UserPointer userPointer);

    Variable save(String name, Object object, UserPointer userPointer);

    Object restore(Variable val, UserPointer userPointer);

    Object newInstance(UserPointer userPointer);

    boolean isRestorable();
}
