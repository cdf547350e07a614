/*
 * Backs the new-project grid: each row shows a template's title and a thumbnail fetched for its
 * pack id, and a tap passes the template to an AdapterToFragment listener. The list passed in is
 * kept by reference, so appending through addPosts also grows the caller's list;
 * NewProjectActivity counts that list to work out its next request offset.
 */
package com.valrerix.enginestable.Activities.Utils.NewProject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class Adapter extends ArrayAdapter {
    private Context context;
    private int layout;
    private List<ProjectTemplate> itens = new ArrayList<>();
    private AdapterToFragment listener;

    public Adapter(final Context context, final int layout, final List<ProjectTemplate> itens, final AdapterToFragment listener) {
        super(context, layout, (List) itens);
        this.context = context;
        this.itens = itens;
        this.listener = listener;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        // Counts itens rather than the list held by ArrayAdapter, so the count follows setList.
        return this.itens.size();
    }

    public View getView(final int position, final View view, final ViewGroup viewGroup) {
        final LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; the recycled view argument is not used.
        View inflate = layoutInflater.inflate(layout, (ViewGroup) null);
        if (inflate == null) {
            return inflate;
        }
        // A position past the end yields a row with no title, image or click handler.
        if (this.itens.size() <= position) {
            return inflate;
        }
        final ProjectTemplate projectTemplate = this.itens.get(position);
        ((TextView) inflate.findViewById(R.id.tittle)).setText(projectTemplate.getTittle());

        ImageView imageView = inflate.findViewById(R.id.thumb);


        RequestOptions requestOptions = new RequestOptions().centerCrop().error(R.drawable.package_failedload);

        // The image location comes from the server preferences for this pack id; a failed load
        // shows the package_failedload drawable, and images are centre-cropped.
        ImageUtils.setFromFile(imageView, Core.settingsController.serverPreferences.getPackageImage(projectTemplate.getPackID(), "THUMB"), context, requestOptions, DiskCacheStrategy.ALL);

        inflate.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // The listener is null after destroy(), so taps on rows still on screen then do
                // nothing.
                if (Adapter.this.listener != null) {
                    Adapter.this.listener.open(projectTemplate);
                }
            }
        });
        return inflate;
    }

    public void addPosts(final List<ProjectTemplate> list) {
        this.itens.size();
        list.size();
        // Appends without checking for duplicates; NewProjectActivity filters those out before
        // calling.
        this.itens.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ProjectTemplate> getItens() {
        return this.itens;
    }

    public void destroy() {
        this.listener = null;
        this.context = null;
    }

    public void setList(final List<ProjectTemplate> itens) {
        this.itens = itens;
        this.notifyDataSetChanged();
    }
}
