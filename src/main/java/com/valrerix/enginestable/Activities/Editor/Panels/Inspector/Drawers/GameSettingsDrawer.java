/*
 * Shows the project's game settings in the scroll panel as three tabs, Graphics, Java and Physics,
 * each listing inspector entries taken from the engine's settings object. The chosen tab is kept
 * in that object's tab field, so workTop restores it on every redraw, and a tab click stores the
 * new tab and then calls workTop again. workTop empties the scroll content, inflates the tab
 * header, and then workMid appends the current tab's entries below it. Each tab's entry list is
 * built once and cached in a field until clearMid destroys all three lists.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Drawers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InspectorAdapter;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Settings.SettingsInflationListener;
import com.valrerix.enginestable.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.ViewPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.ViewPagerItems;

import java.util.List;

public class GameSettingsDrawer extends Drawer {
    public InspectorAdapter adapter;

    public GameSettingsDrawer(View scrollView, LinearLayout scrollContent, LinearLayout topContent, RecyclerView listView, Activity context, LayoutInflater layoutInflater) {
        super(scrollView, scrollContent, topContent, listView, context, layoutInflater);
    }

    @Override
    public void show() {
        super.show();
        // Any exception from building the views is printed and not rethrown, so show() returns
        // normally.
        try {
            work();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void work() {
        workTop();
    }

    public enum Tab {Graphics, Java, Physics}

    private void workTop() {

        // Without settings nothing is drawn and the panels keep whatever visibility they had.
        if (Engine.getGameSettings(context) == null) {
            Toast.makeText(context, "Can't load project settings", Toast.LENGTH_SHORT).show();
            return;
        }

        scrollView.setVisibility(View.VISIBLE);
        scrollContent.setVisibility(View.VISIBLE);
        topContent.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

        // Removing everything first matters because workTop runs again on each tab click and
        // refresh; the entries are later appended with clearDestination false, so they sit below
        // this header.
        scrollContent.removeAllViews();
        View v = layoutInflater.inflate(R.layout.inspector_gamesettings, null);
        scrollContent.addView(v);

        SmartTabLayout tabLayout = v.findViewById(R.id.objecttabs);

        // The pager is created here and not added to any view; it only feeds the tab strip, and
        // its three pages all use the same empty layout, so the tabs act purely as selectors.
        final ViewPager viewPager = new ViewPager(context);
        viewPager.setAdapter(new ViewPagerItemAdapter(ViewPagerItems.with(context)
                .add("Graphics", R.layout.empty_layout)
                .add("Java", R.layout.empty_layout)
                .add("Physics", R.layout.empty_layout)
                .create()));

        tabLayout.setViewPager(viewPager);

        // A null tab means none has been chosen yet, so Graphics is stored and used as the
        // default.
        if (Engine.getGameSettings(context).tab == null) {
            Engine.getGameSettings(context).tab = Tab.Graphics;
        }

        // The page indices here must match the order the pages were added above: 0 Graphics, 1
        // Java, 2 Physics.
        switch (Engine.getGameSettings(context).tab) {
            case Graphics: {
                viewPager.setCurrentItem(0);
            }
            break;
            case Java: {
                viewPager.setCurrentItem(1);
            }
            break;
            case Physics: {
                viewPager.setCurrentItem(2);
            }
            break;
            default: {
                viewPager.setCurrentItem(0);
            }
            break;
        }

        tabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                // A position outside 0 to 2 leaves the stored tab unchanged, so workTop redraws
                // the same tab.
                switch (position) {
                    case 0: {
                        Engine.getGameSettings(context).tab = Tab.Graphics;
                    }
                    break;
                    case 1: {
                        Engine.getGameSettings(context).tab = Tab.Java;
                    }
                    break;
                    case 2: {
                        Engine.getGameSettings(context).tab = Tab.Physics;
                    }
                    break;
                }
                // Redrawing reuses each tab's cached entries; switching from Graphics to Java and
                // back shows the same Graphics entry objects again.
                workTop();
            }
        });

        workMid();
    }

    private void workMid() {
        // There is no default branch: workTop has already made the tab non-null, so one of the
        // three cases runs.
        switch (Engine.getGameSettings(context).tab) {
            case Graphics: {
                workGraphics();
            }
            break;
            case Java: {
                workJava();
            }
            break;
            case Physics: {
                workPhysics();
            }
            break;
        }
    }

    /**
     * Cached per-tab entry lists; null means a list has not been built yet or was destroyed by
     * clearMid.
     */
    List<InsEntry> graphicsEntries = null;
    List<InsEntry> javaEntries = null;
    List<InsEntry> physisEntries = null;

    private void workGraphics() {
        if (graphicsEntries == null)
            graphicsEntries = Engine.getGameSettings(context).getGraphicsSettings().getInspectorEntries(context);

        // A component refresh inside these entries redraws the whole panel through workTop instead
        // of only this list, so the tab header is rebuilt with it.
        showEntries(graphicsEntries, scrollContent, false, new EntriesListener() {
            @Override
            public void onRefresh(List<InsEntry> entries) {
                workTop();
            }
        });
    }

    private void workJava() {
        if (javaEntries == null)
            javaEntries = Engine.getGameSettings(context).getJavaSettings().getInspectorEntries(context);

        showEntries(javaEntries, scrollContent, false, new EntriesListener() {
            @Override
            public void onRefresh(List<InsEntry> entries) {
                workTop();
            }
        });
    }

    private void workPhysics() {
        if (physisEntries == null)
            physisEntries = Engine.getGameSettings(context).getPhysicsSettings().getInspectorEntries(context, new SettingsInflationListener() {
                @Override
                public void refresh() {
                    clearMid();
                    workTop();
                }
            });

        showEntries(physisEntries, scrollContent, false, new EntriesListener() {
            @Override
            public void onRefresh(List<InsEntry> entries) {
                workTop();
            }
        });
    }

    private void clearMid() {
        // The adapter is not assigned in this class; when it has been set, its items are cleared
        // and the change is reported, with any failure printed.
        if (adapter != null) {
            adapter.clear();
            try {
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each cached entry is destroyed before its list is dropped, and null items are skipped;
        // setting the field to null makes the next workGraphics, workJava or workPhysics rebuild
        // it.
        if (javaEntries != null) {
            for (int i = 0; i < javaEntries.size(); i++) {
                InsEntry entry = javaEntries.get(i);
                if (entry != null)
                    entry.destroy();
            }
            javaEntries = null;
        }

        if (graphicsEntries != null) {
            for (int i = 0; i < graphicsEntries.size(); i++) {
                InsEntry entry = graphicsEntries.get(i);
                if (entry != null)
                    entry.destroy();
            }
            graphicsEntries = null;
        }

        if (physisEntries != null) {
            for (int i = 0; i < physisEntries.size(); i++) {
                InsEntry entry = physisEntries.get(i);
                if (entry != null)
                    entry.destroy();
            }
            physisEntries = null;
        }

        scrollContent.removeAllViews();
    }

    @Override
    public void clear(boolean refresh) {
        // The base class empties the top panel first, then all three cached lists and the scroll
        // content are destroyed.
        super.clear(refresh);
        clearMid();
    }
}
