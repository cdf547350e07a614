/*
 * Fragment page that shows a coins-only store list. onCreateView captures the context, activity,
 * inflater and content layout, then createList builds a HomeListController over that layout in
 * onlyCoinsMode. Visibility drives the controller's lifetime: becoming visible rebuilds it and
 * becoming hidden destroys it. getListController creates one on demand.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.StoreHome.HomeListController;
import com.valrerix.enginestable.R;

public class EarnFragment extends Fragment
{

    private HomeListController listController;
    private LinearLayout content;
    private LayoutInflater layoutInflater;
    private Context context;
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.mp_fragment_earn, container, false);
        context = getContext();
        content = rootView.findViewById(R.id.content);
        activity = getActivity();
        layoutInflater = getLayoutInflater();
        createList();

        return rootView;
    }

    private void createList()
    {
        // Any existing controller is destroyed first, so a rebuild never leaves two controllers
        // filling the same content layout.
        if (listController != null)
        {
            listController.destroy();
            listController = null;
        }
        // Uses the fields captured in onCreateView; before that call they are null and are passed
        // on as null.
        listController = new HomeListController(content, layoutInflater, null);
        listController.onlyCoinsMode(context, activity);
    }

    public HomeListController getListController()
    {
        if (listController == null)
        {
            createList();
        }
        return listController;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible the list is rebuilt from scratch, even if a
        // controller already exists.
        if (isVisibleToUser)
        {
            createList();
        } else
        {
            if (listController != null)
            {
                listController.destroy();
                listController = null;
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Only context is cleared here; content, activity and the controller keep their
        // references.
        context = null;
    }
}
