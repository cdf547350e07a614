/*
 * Backs a ListView of store packages. getView inflates a fresh mp_single_pack_v2 row for each
 * position and hands it to HomeListController.createPackageOnList, whose selection callback
 * forwards to the AdapterToActivity given at construction. The item count comes from the local
 * itens list, which addPosts appends to and setList replaces; both call notifyDataSetChanged.
 * destroy drops the listener and context references held here.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.Activities.Apdaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.StoreHome.HomeListController;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.StoreHome.PackageInstanceListener;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.StorePackage;
import com.valrerix.enginestable.R;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapterListView extends ArrayAdapter
{
    private Context context;
    private List<StorePackage> itens = new ArrayList<>();
    private AdapterToActivity listener;

    public SearchAdapterListView(@NonNull Context context, int resource, @NonNull List<StorePackage> itens, AdapterToActivity adapterToActivity)
    {
        super(context, resource, itens);
        this.context = context;
        this.itens = itens;
        this.listener = adapterToActivity;
    }

    @Override
    public int getCount()
    {
        return itens.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated on each call rather than reusing convertView, and no parent is
        // passed to inflate.
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mp_single_pack_v2, null);

        if(view == null)
        {
            return view;
        }

        // A position past the end of itens returns the bare inflated row.
        if(itens.size() <= position)
        {
            return view;
        }

        StorePackage storePackage = itens.get(position);
        // The listener field is read when the row is selected, not when it is built, so whichever
        // listener is set at tap time receives the package.
        HomeListController.createPackageOnList(context, storePackage, view, new PackageInstanceListener()
        {
            @Override
            public void selectPackage(StorePackage storePackage)
            {
                listener.openPackage(storePackage);
            }
        });


        return view;
    }

    public void addPosts(List<StorePackage> p)
    {
        int old = itens.size();
        int n = p.size();
        // The constructor shares this list with super, so appending here also grows the
        // ArrayAdapter's own data until setList swaps the local list.
        itens.addAll(p);
        notifyDataSetChanged();
    }


    public List<StorePackage> getItens()
    {
        return itens;
    }

    public void destroy()
    {
        // Clearing these references leaves the adapter unable to forward selections or use the
        // stored context.
        listener = null;
        context = null;
    }

    /**
     * Replaces only the local itens, which getCount counts; super keeps the list passed to the
     * constructor.
     */
    public void setList(List<StorePackage> itens)
    {
        this.itens = itens;
        notifyDataSetChanged();
    }
}
