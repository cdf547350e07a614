/*
 * Keeps a display name and the view returned by inflating a layout into a container; UserProfile
 * calls show or hide on each one as tabs change, and GONE removes it from layout space.
 */
package com.valrerix.enginestable.Activities.Utils.UserProfile;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class Fragment {

    private View view;
    private String name;

    public Fragment(String name, LinearLayout layout, LayoutInflater inflater, int layoutID) {
        view = inflater.inflate(layoutID, layout);
        this.name = name;
    }

    public void show(){
        this.view.setVisibility(View.VISIBLE);
    }

    public void hide(){
        this.view.setVisibility(View.GONE);
    }

    public String getName(){
        return name;
    }

    public View getView() {
        return view;
    }
}
