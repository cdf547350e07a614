/*
 * Builds the community page: a ViewPager of four feed fragments with a tab strip, plus a join
 * button that opens an external page. Page changes go through the static changePage, which stores
 * currentPage and notifies each OnPageChangeListener in the static onPageChangeListenerList. Code
 * holding no reference to this fragment can therefore read or follow the current feed. The
 * visibility of the whole page is forwarded to CommunityCore.
 */
package com.valrerix.enginestable.Activities.Social.Community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.valrerix.enginestable.Activities.Social.Community.Core.CommunityCore;
import com.valrerix.enginestable.Activities.Social.Community.Fragments.AskHelpFragment;
import com.valrerix.enginestable.Activities.Social.Community.Fragments.BugReportFragment;
import com.valrerix.enginestable.Activities.Social.Community.Fragments.FeedFragment;
import com.valrerix.enginestable.Activities.Social.Community.Fragments.OfficialFeedFragment;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Community page: a join button that opens the community site in an external browser, and the
 * four in-app feeds as tabs. The selected tab is the current page the feeds load for.
 */
public class CommunityFragment extends Fragment {
    /**
     * Static and shared by every instance. changePage walks a copy, so listeners may register or
     * unregister while being notified.
     */
    public static List<OnPageChangeListener> onPageChangeListenerList = new LinkedList<>();
    public static CurrentPage currentPage;
    /**
     * Maps pager position to page and must follow the order of items.add in createFeeds; position
     * 2 is AskHelp. The enum declares OfficialFeed first, so an ordinal cannot stand in for this
     * table.
     */
    private static final CurrentPage[] TABS = {CurrentPage.Feed, CurrentPage.OfficialFeed, CurrentPage.AskHelp, CurrentPage.BugReport};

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
        createFeeds(dv);
        return dv;
    }

    private void createFeeds(View dv) {
        FragmentPagerItems items = FragmentPagerItems.with(getContext()).create();
        items.add(FragmentPagerItem.of("Feed", FeedFragment.class));
        items.add(FragmentPagerItem.of(new MLString("Official", "Oficial").toString(), OfficialFeedFragment.class));
        items.add(FragmentPagerItem.of(new MLString("Ask help", "Ajuda").toString(), AskHelpFragment.class));
        items.add(FragmentPagerItem.of(new MLString("Bug report", "Reportar bug").toString(), BugReportFragment.class));

        final ViewPager viewPager = dv.findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerItemAdapter(getChildFragmentManager(), items));
        // A limit of 4 is more than the three other pages, so every feed stays created and can
        // hear each page change.
        viewPager.setOffscreenPageLimit(TABS.length);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                changePage(TABS[position]);
            }
        });
        ((SmartTabLayout) dv.findViewById(R.id.stab)).setViewPager(viewPager);

        // Set at once so currentPage is valid before the posted notification runs.
        currentPage = TABS[viewPager.getCurrentItem()];
        // Once the feeds' views exist, the current one loads.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                changePage(TABS[viewPager.getCurrentItem()]);
            }
        });
    }

    /**
     * Sets the page and calls each listener on the caller's thread, in the order they sit in the
     * list.
     */
    public static void changePage(CurrentPage page) {
        currentPage = page;
        for (OnPageChangeListener listener : new ArrayList<>(onPageChangeListenerList)) {
            listener.onChangePage(page);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Passes the flag to CommunityCore.callVisbleListeners on both show and hide.
        CommunityCore.callVisbleListeners(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    public enum CurrentPage {
        OfficialFeed,
        Feed,
        AskHelp,
        BugReport,
    }
}
