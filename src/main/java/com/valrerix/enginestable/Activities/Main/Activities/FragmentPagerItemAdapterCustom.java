/*
 * Adapts a FragmentPagerItems list to a ViewPager through FragmentStatePagerAdapter, building each
 * page's fragment on demand from its item and remembering live fragments by position.
 * instantiateItem records a weak reference to whatever fragment the base class hands back,
 * destroyItem drops it, and getPage reads it back. getPage therefore yields null for positions
 * that are not instantiated or whose fragment has been collected.
 */
package com.valrerix.enginestable.Activities.Main.Activities;

import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.lang.ref.WeakReference;

public class FragmentPagerItemAdapterCustom extends FragmentStatePagerAdapter {

    /**
     * Position-to-fragment map, filled only by instantiateItem and emptied only by destroyItem.
     */
    private final SparseArrayCompat<WeakReference<Fragment>> holder;
    private FragmentPagerItems pages;
    private long baseId = 0;

    public FragmentPagerItemAdapterCustom(FragmentManager fm,  FragmentPagerItems _pages) {
        super(fm);
        pages = _pages;
        holder = new SparseArrayCompat<>(pages.size());
    }

    @Override
    @SuppressWarnings("unchecked")
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Called by the base class only when it has no saved or existing fragment for the
        // position, so each call builds a new instance from the item.
        return getPagerItem(position).instantiate(pages.getContext(), position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            // A weak reference keeps this map from holding a fragment alive after the fragment
            // manager has let it go.
            holder.put(position, new WeakReference<>((Fragment) item));
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the entry before the base class tears the fragment down stops getPage from
        // returning a page that is being destroyed.
        holder.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getPagerItem(position).getTitle();
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    public Fragment getPage(int position) {
        WeakReference<Fragment> ref = holder.get(position);
        // Null means either that nothing was instantiated at this position or that the fragment
        // has been garbage collected.
        return ref != null ? ref.get() : null;
    }

    protected FragmentPagerItem getPagerItem(int position) {
        return (FragmentPagerItem) pages.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Answering POSITION_NONE for every object makes each notifyDataSetChanged discard and
        // rebuild all pages, not just the ones that changed.
        return POSITION_NONE;
    }
}
