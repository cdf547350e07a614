package org.ValreRix.ThermalFlow.Language.Utils;

/**
 * An event a script can handle (a method of its superclass), with the categories of the add-block
 * menu it is listed under.
 */
public class EventReference {
    public final String name;
    private final String[] categories;

    public EventReference(String name, String... categories) {
        this.name = name;
        this.categories = categories;
    }

    public String[] getCategories() {
        return categories;
    }
}
