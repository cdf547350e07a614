/*
 * Defines the Simple and Sliced image types, builds inspector dropdowns for choosing one, and
 * converts to and from the JAVARuntime SImageType. The two builders list every type in enum order
 * and differ only in dropdown style: SLDropdown or SLDropdownWrap. Because the list is unfiltered,
 * a selected index maps straight into Type.values(). Both conversions go through the constant's
 * name, so the two enums must share names, and valueOf throws IllegalArgumentException on any name
 * one side lacks.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Utils;

import JAVARuntime.SImageType;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.ArrayList;
import java.util.List;

public class SUIImageUtils {
    public enum Type {
        Simple,
        Sliced
    }

    /**
     * Builds the plain SLDropdown form, with one label per Type in declaration order.
     */
    public static InsEntry createImageTypeEntry(Context context, String entryName, Type currentType, final ImageTypeEntryListener imageTypeEntryListener) {
        List<String> types = new ArrayList<>();
        final Type[] typesEnum = Type.values();

        for (int i = 0; i < typesEnum.length; i++) {
            Type current = typesEnum[i];
            types.add(current.toString());
        }

        return new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                if (var != null) {
                    int index = var.int_value;
                    // Direct lookup is valid because types and typesEnum share order and length;
                    // for example, index 1 gives Sliced.
                    Type selectedName = typesEnum[index];

                    // onSelected runs before refresh, so the refresh sees the new type.
                    imageTypeEntryListener.onSelected(selectedName);
                    imageTypeEntryListener.refresh();
                }
            }

            @Override
            public Variable get() {
                // The shown selection comes from currentType given to the constructor.
                return null;
            }
        }, currentType.toString(), types, InsEntry.Type.SLDropdown, entryName);
    }

    /**
     * Same as createImageTypeEntry except that it uses the SLDropdownWrap style.
     */
    public static InsEntry createEmbedImageTypeEntry(Context context, String entryName, Type currentType, final ImageTypeEntryListener imageTypeEntryListener) {
        List<String> types = new ArrayList<>();
        final Type[] typesEnum = Type.values();

        for (int i = 0; i < typesEnum.length; i++) {
            Type current = typesEnum[i];
            types.add(current.toString());
        }

        return new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                if (var != null) {
                    int index = var.int_value;
                    Type selectedName = typesEnum[index];

                    imageTypeEntryListener.onSelected(selectedName);
                    imageTypeEntryListener.refresh();
                }
            }

            @Override
            public Variable get() {
                return null;
            }
        }, currentType.toString(), types, InsEntry.Type.SLDropdownWrap, entryName);
    }

    /**
     * For example, SImageType Sliced maps to Type.Sliced; a name not declared in Type throws
     * IllegalArgumentException.
     */
    public static Type convertFromJavaRuntime(SImageType type) {
        return Type.valueOf(type.toString());
    }

    public static SImageType convertToJavaRuntime(Type type) {
        return SImageType.valueOf(type.toString());
    }
}
