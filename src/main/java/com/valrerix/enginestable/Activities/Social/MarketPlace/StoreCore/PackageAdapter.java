/*
 * Fills store package rows from the mp_single_pack layout: each row shows title, uploader, coin
 * price, a minimum-version badge when the package needs a newer app, and a thumbnail loaded with
 * Glide options, and a tap reports the package id to a StoreAdapterListener. The rows are read
 * from the itens field, not the superclass's list. setList swaps that reference and refreshes,
 * while deletList and destroy empty the list object itself.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.StorePackage;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class PackageAdapter extends ArrayAdapter {

    private Context context;
    StoreAdapterListener listener;
    /**
     * Holds a reference to the caller's list, not a copy, so clearing it here also empties the
     * caller's list.
     */
    List<StorePackage> itens = new ArrayList<>();

    public PackageAdapter(Context context, int resourceId, List<StorePackage> itens, StoreAdapterListener listener) {
        super(context, resourceId, itens);
        this.itens = itens;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Returns 0 when the list is null, so the adapter shows nothing after destroy.
     */
    public int getCount() {
        return itens == null ? 0 : itens.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        StorePackage finalPack;

        // Inflated without a parent, and a new row is built on every call.
        View v = mInflater.inflate(R.layout.mp_single_pack, null);

        if (v != null) {

            LinearLayout toucharea = v.findViewById(R.id.toucharea);
            TextView tittle = v.findViewById(R.id.tittle);
            TextView price = v.findViewById(R.id.price);
            TextView username = v.findViewById(R.id.username);
            TextView minimalVersion = v.findViewById(R.id.minimalVersion);
            ImageView thumb = v.findViewById(R.id.thumb);

            StorePackage pack = null;
            try {
                // An index outside the list leaves pack null, and the row is then returned without
                // data.
                pack = itens.get(position);
            } catch (Exception e) {

            }

            // Binds data only when the package and every expected view are present; otherwise the
            // empty inflated row is returned.
            if (pack != null && tittle != null && price != null && username != null && thumb != null && toucharea != null && minimalVersion != null) {

                // Effectively-final copy so that the click listener can capture the package.
                finalPack = pack;

                toucharea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.selectPackage(finalPack.id);
                        }
                    }
                });


                tittle.setText(pack.name);
                username.setText(pack.sent_by_username);
                price.setText("" + pack.costMC);

                // Shows the required version only when it is newer than the installed app
                if (!pack.minimalVersion.equals("0")) {
                    float minimalVersionFloat = Mathf.stringToFloat(pack.minimalVersion);
                    if (minimalVersionFloat > Mathf.stringToFloat(Core.settingsController.getAppVersion(context), 1)) {
                        minimalVersion.setVisibility(View.VISIBLE);
                        minimalVersion.setText("V" + minimalVersionFloat);
                    } else {
                        minimalVersion.setVisibility(View.GONE);
                    }
                } else {
                    minimalVersion.setVisibility(View.GONE);
                }


                // Crops to fill the thumbnail and falls back to package_failedload if loading
                // fails.
                RequestOptions requestOptions = new RequestOptions()
                        .centerCrop()
                        .error(R.drawable.package_failedload);


                // The thumbnail address comes from server preferences for this package id and the
                // "THUMB" kind. DiskCacheStrategy.ALL keeps it on disk for later rows.
                ImageUtils.setFromFile(thumb, Core.settingsController.serverPreferences.getPackageImage(pack.id, "THUMB"), context, requestOptions, DiskCacheStrategy.ALL);

            }
        }


        return v;

    }

    public void destroy() {
        // Clears the shared list object before dropping the reference, then drops the listener so
        // that row taps do nothing.
        itens.clear();
        itens = null;
        listener = null;
    }


    public void deletList() {
        // Empties the shared list without calling notifyDataSetChanged.
        itens.clear();
    }


    public void setList(List<StorePackage> packs) {
        // Replaces the reference instead of copying, then asks the list view to redraw.
        itens = packs;
        notifyDataSetChanged();
    }
}
