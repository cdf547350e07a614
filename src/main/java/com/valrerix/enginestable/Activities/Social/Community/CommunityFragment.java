package com.valrerix.enginestable.Activities.Social.Community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Page with a single join button that opens the community site in an external browser.
 */
public class CommunityFragment extends Fragment {
    /**
     * Static, so the listeners and the current page are shared by all instances and outlive any
     * one fragment.
     */
    public static List<OnPageChangeListener> onPageChangeListenerList = new LinkedList<>();
    public static CurrentPage currentPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dv = inflater.inflate(R.layout.fragment_community_v2, container, false);
        dv.findViewById(R.id.join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Core.eventListeners.openUrlExternal("https://community.example/join", getActivity());
            }
        });
        return dv;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * The pages that are passed to OnPageChangeListener.onChangePage.
     */
    public enum CurrentPage {
        OfficialFeed,
        Feed,
        AskHelp,
        BugReport,
    }
}
