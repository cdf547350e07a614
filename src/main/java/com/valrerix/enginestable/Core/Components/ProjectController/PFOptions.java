package com.valrerix.enginestable.Core.Components.ProjectController;

/**
 * How ProjectController lists a project's files: the order, and which entries it shows.
 */
public class PFOptions {

    public enum Order {
        Alphabetical,
        LastModified,
        Size
    }

    public Order order;
    /** Lists names starting with "." too. */
    public boolean showHidden;
    /** Lists the ".meta" folders that importers write next to models and scripts. */
    public boolean showMetaFolders;
    /** Lists the project's private editor folder (_EDITOR). */
    public boolean showEditorFolder;
    /** Reverses the order. */
    public boolean descending;
    /** Lists folders only. */
    public boolean onlyFolders;

    public PFOptions(Order order, boolean showHidden, boolean showMetaFolders, boolean showEditorFolder, boolean descending, boolean onlyFolders) {
        this.order = order;
        this.showHidden = showHidden;
        this.showMetaFolders = showMetaFolders;
        this.showEditorFolder = showEditorFolder;
        this.descending = descending;
        this.onlyFolders = onlyFolders;
    }

    public static PFOptions defaults() {
        return new PFOptions(Order.Alphabetical, false, true, false, false, false);
    }
}
