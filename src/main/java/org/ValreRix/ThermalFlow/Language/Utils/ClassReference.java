/*
 * Pairs a Class with an optional category path and a display name for the editor's class listing.
 * The single-category constructors wrap a non-null category in a one-element array and leave a
 * null category as a null array. The constructors without realName use the class's simple name as
 * the display name.
 */
package org.ValreRix.ThermalFlow.Language.Utils;

import com.valrerix.enginestable.Engines.Native.OHString.OHString;

public class ClassReference {

    public Class cls;

    public String[] categories = null;

    public OHString displayName = null;

    public ClassReference(Class cls, String category) {
        this.cls = cls;
        if (category != null) {
            categories = new String[]{category};
        }
        // The display name comes from getSimpleName, so a nested class shows only its own name,
        // without its outer class.
        this.displayName = new OHString(cls.getSimpleName());
    }

    public ClassReference(Class cls, String category, OHString realName) {
        this.cls = cls;
        if (category != null) {
            categories = new String[]{category};
        }
        this.displayName = realName;
    }

    public ClassReference(Class cls, String[] categories) {
        this.cls = cls;
        // The array is stored as passed in, so changes the caller later makes to it show up in
        // this reference.
        this.categories = categories;
        this.displayName = new OHString(cls.getSimpleName());
    }

    public ClassReference(Class cls, String[] categories, OHString realName) {
        this.cls = cls;
        this.categories = categories;
        this.displayName = realName;
    }

    public Class getCls() {
        return cls;
    }

    public void setCls(Class cls) {
        this.cls = cls;
    }

    public String[] getCategories() {
        return categories;
    }

    public void setCategories(String[] categories) {
        this.categories = categories;
    }

    public OHString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(OHString displayName) {
        this.displayName = displayName;
    }
}
