/*
 * Feeds a RecyclerView with StorePackage rows. Each row is inflated from a layout chosen by the
 * caller and filled by HomeListController.createPackageOnListEmbed, along with the touch, click
 * and long-click overrides given at construction. The package list is shared by reference:
 * addPosts appends to it, getItens exposes it, and removeAll and destroy stop each package's
 * imageAnimator before emptying it. Each holder remembers the package it last showed, so recycling
 * can stop that package's animation. destroy sets the list to null while getItemCount reads it
 * directly, so destroy belongs after the adapter stops being queried.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.Activities.Apdaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.StoreHome.HomeListController;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.StoreHome.OnLongClick;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.StoreHome.OnTouchListener;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.StorePackage;
import com.valrerix.enginestable.R;

import java.util.List;

public class SearchAdapterEmbedMP extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context context;
    private LayoutInflater mInflater;

    /**
     * Default row layout; the constructor always overwrites it with its layout argument.
     */
    private int layout = R.layout.mp_single_pack_v2;
    private OnTouchListener overrideTouch;
    private OnLongClick overrideLongClick;
    private View.OnClickListener overrideClick;

    private List<StorePackage> packages;
    public class PackageHolder extends RecyclerView.ViewHolder
    {
        /**
         * Package bound by the latest workPost, kept so onViewRecycled can stop its imageAnimator.
         */
        StorePackage lastUsedPackage;
        View rootView;

        PackageHolder(View itemView)
        {
            super(itemView);
            rootView = itemView;
        }
    }


    /**
     * The list is stored by reference, not copied, so later addPosts and removeAll also change the
     * caller's list.
     */
    public SearchAdapterEmbedMP(Context context, List<StorePackage> packages, int layout, OnTouchListener onTouchListener, View.OnClickListener overrideClick, OnLongClick overrideLongClick)
    {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.packages = packages;
        this.layout = layout;
        this.overrideTouch = onTouchListener;
        this.overrideClick = overrideClick;
        this.overrideLongClick = overrideLongClick;
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // getItemViewType always returns 0, so case 0 is the path every row takes; attachToRoot is
        // false so the RecyclerView attaches the row itself.
        switch (viewType)
        {
            case 0:
                return new PackageHolder(LayoutInflater.from(context).inflate(layout, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        if (holder.getItemViewType() == 0)
        {
            workPost((PackageHolder) holder, position);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder)
    {
        super.onViewRecycled(holder);
        // The cast holds because every holder this adapter creates is a PackageHolder.
        PackageHolder packageHolder = (PackageHolder) holder;
        // Stops the package's animation once its row is scrolled off and handed to another
        // position.
        if(packageHolder.lastUsedPackage != null && packageHolder.lastUsedPackage.imageAnimator != null)
        {
            packageHolder.lastUsedPackage.imageAnimator.stop();
            packageHolder.lastUsedPackage = null;
        }
    }

    private void workPost(final PackageHolder holder, final int position)
    {
        // position indexes packages directly; getItemCount reports the size of the same list,
        // which keeps position in range.
        holder.lastUsedPackage = packages.get(position);
        HomeListController.createPackageOnListEmbed(context, holder.lastUsedPackage, holder.rootView, overrideTouch, overrideClick, overrideLongClick);
    }

    public void addPosts(List<StorePackage> p)
    {
        // Capturing the old size before addAll makes the insert notice cover exactly the new
        // items. For example, 10 existing plus 5 new notifies positions 10 to 14.
        int old = packages.size();
        int n = p.size();
        packages.addAll(p);
        notifyItemRangeInserted(old, n);
    }

    public void removeAll()
    {
        // Animators are stopped and dropped before clear so no removed package keeps animating;
        // null entries are skipped.
        for(StorePackage pack: packages)
        {
            if(pack != null && pack.imageAnimator != null)
            {
                pack.imageAnimator.stop();
                pack.imageAnimator = null;
            }
        }
        packages.clear();
        // A full refresh is used because every position is removed at once.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return packages.size();
    }

    public List<StorePackage> getItens()
    {
        return packages;
    }

    public void destroy()
    {
        // The null check lets destroy run a second time without dereferencing the already cleared
        // list.
        if (packages != null)
        {
            for (StorePackage pack : packages)
            {
                if (pack != null && pack.imageAnimator != null)
                {
                    pack.imageAnimator.stop();
                    pack.imageAnimator = null;
                }
            }
            packages.clear();
            packages = null;
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }
}
