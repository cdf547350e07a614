/*
 * Lists MPBuild entries as rows inflated from mp_single_build, each showing the app name, the
 * local project name and a fixed thumbnail. Tapping a row's touch area passes that build's id to
 * the StoreAdapterListener's selectPackage. The adapter reads rows from its own itens reference.
 * setList replaces that reference and notifies, deletList clears it in place, and destroy clears
 * it and drops the context and listener.
 */
package com.valrerix.enginestable.Activities.Social.CloudBuild;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.StoreAdapterListener;
import com.valrerix.enginestable.Core.Components.PackageBuilder.MarketPlace.MPBuild;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class BuildAdapter extends ArrayAdapter {

    /**
     * The constructor replaces this empty list with the caller's list object, so deletList clears
     * the caller's list too.
     */
    List<MPBuild> itens = new ArrayList<>();

    StoreAdapterListener listener;
    private Context context;

    public BuildAdapter(Context context, int resource, List<MPBuild> objects, StoreAdapterListener _listener) {

        super(context, resource, objects);

        itens = objects;
        listener = _listener;
        this.context = context;

    }

    @Override
    public int getCount() {
        // The count comes from itens rather than the base adapter, so a list passed to setList
        // decides how many rows there are.
        return itens.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated on every call, with no parent attached.
        View v = inflater.inflate(R.layout.mp_single_build, null);

        if (v != null) {

            LinearLayout toucharea = (LinearLayout) v.findViewById(R.id.toucharea);
            TextView tittle = (TextView) v.findViewById(R.id.tittle);
            TextView username = (TextView) v.findViewById(R.id.username);
            ImageView thumb = (ImageView) v.findViewById(R.id.thumb);

            final MPBuild pack = itens.get(position);

            if (pack != null) {

                // If any of the four views is missing from the layout, the row is returned without
                // data or a click handler.
                if (tittle != null && username != null && thumb != null && toucharea != null) {

                    toucharea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // listener is checked when the click happens because destroy can null
                            // it after the row was bound.
                            if (listener != null) {
                                listener.selectPackage(pack.id);
                            }
                        }
                    });

                    tittle.setText(pack.appname);

                    username.setText(pack.local_project_name);

                    ImageUtils.setFromResources(thumb, R.drawable.pack_shadow, getContext());

                }
            }
        }

        return v;

    }

    public void deletList() {
        // Clears in place without calling notifyDataSetChanged, unlike setList.
        itens.clear();
    }

    public void setList(List<MPBuild> _itens) {
        itens = _itens;
        notifyDataSetChanged();
    }

    public void destroy() {
        deletList();
        context = null;
        listener = null;
    }

}
