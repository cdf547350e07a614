/*
 * Wraps a Profile as a tree-list element so a profiler tree row leads back to its Profile via
 * getProfile.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Profiler.TreeListViews;

import com.valrerix.enginestable.Activities.Editor.Panels.Profiler.Profile;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeElement;
import com.valrerix.enginestable.Utils.FileExplorer.IconDrawers.HideIconDrawer;

public class ProfileElement extends TreeElement {

    public String text;
    private Profile profile;

    public ProfileElement(String text, Profile profile) {
        super(text, new HideIconDrawer());
        this.text = text;
        this.profile = profile;
    }

    @Override
    public String getDisplayName() {
        // Reads the public field, so reassigning text later changes the displayed name.
        return text;
    }

    public Profile getProfile() {
        return profile;
    }
}
