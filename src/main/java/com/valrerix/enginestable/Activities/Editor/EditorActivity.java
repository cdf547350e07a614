/*
 * Hosts the pager of top-level pages and acts as the Main.PageToMainListener that pages use to
 * switch pages, show or hide the page bar, reach the UIRepeater and look up cached views. A page
 * change from the pager's selection callback or from changeCurrentPage goes through
 * setCurrentPage, which adjusts the page bar and calls dispatchPage, and dispatchPage notifies the
 * listeners only when the reported page differs from the last one. onPause reports OutOfApp and
 * onResume reports the pager's page again. Touch and key events are copied to the engine's Input
 * before normal dispatch. The first creation in a process also starts Core and the ad and store
 * services.
 */
package com.valrerix.enginestable.Activities.Editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.valrerix.enginestable.Activities.Editor.Extensions.EditorAndroidExtras;
import com.valrerix.enginestable.Activities.Home.Fragments.Projects.ProjectsFragment;
import com.valrerix.enginestable.Activities.Main.Activities.FragmentPagerItemAdapterCustom;
import com.valrerix.enginestable.Activities.Main.Activities.OnPageChangeListener;
import com.valrerix.enginestable.Activities.Main.Core.CachedViewDatabase;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.Main.Core.UIRepeater;
import com.valrerix.enginestable.Activities.Social.CloudBuild.CloudBuildFragment;
import com.valrerix.enginestable.Activities.Social.Community.CommunityFragment;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.EarnFragment;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.StoreHome.StoreFragment;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.StoreCore;
import com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar.CSnackbar;
import com.valrerix.enginestable.Core.Components.Ads.Admob.AdmobAds;
import com.valrerix.enginestable.Core.Components.Ads.AppLovin.AppLovinAds;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Input.Input;
import com.valrerix.enginestable.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's main screen, opened by InitActivity after the consent screens. A page bar over a pager
 * holds the pages Projects, Community, Marketplace, Earn coins, Cloud build and the editor. It is
 * Main.pageToMainListener while it lives, and tells onPageChangeListenerList the page shown (and
 * OutOfApp while it is in the background).
 */
public class EditorActivity extends AppCompatActivity {

    /**
     * Opened through Core.eventListeners.openUrl from the main listener.
     */
    public static final String LEGAL_INFORMATION_URL = "https://studio.example/terms.html";
    public static final String PRIVACY_POLICY_URL = "https://studio.example/privacypolicy.html";

    /**
     * Synchronized because listeners may be added or removed off the UI thread; dispatchPage
     * copies it under its lock before calling them.
     */
    public static final List<OnPageChangeListener> onPageChangeListenerList = Collections.synchronizedList(new ArrayList<OnPageChangeListener>());

    /**
     * The pages in the order the page bar shows them.
     */
    public static final Main.CurrentPage[] PAGES = {
            Main.CurrentPage.Projects,
            Main.CurrentPage.Community,
            Main.CurrentPage.Marketplace,
            Main.CurrentPage.EarnCoins,
            Main.CurrentPage.CloudBuild,
            Main.CurrentPage.Editor
    };

    /**
     * Backs findCachedView of the main listener.
     */
    private final CachedViewDatabase cachedViewDatabase = new CachedViewDatabase();
    private UIRepeater uiRepeater;
    private CSnackbar snackbar;
    private ViewPager viewPager;
    private View pageBar;
    /**
     * What getCurrentPage reports, OutOfApp included; shownPage is the last page sent to listeners
     * (null so the first send always goes out) and pagerPage the last pager page, which decides
     * when the page bar changes.
     */
    private Main.CurrentPage currentPage = Main.CurrentPage.Projects;
    private Main.CurrentPage shownPage = null;
    private Main.CurrentPage pagerPage = Main.CurrentPage.Projects;
    /**
     * Last requested page bar state, also read by the fade-out's end action.
     */
    private boolean topbarOpen = true;

    private static final long PAGE_BAR_FADE_MS = 150;

    /**
     * The page pager; swiping is off so touches reach the pages (the editor's panels need them),
     * pages change through the page bar and changeCurrentPage.
     */
    public static class PagesViewPager extends ViewPager {
        public PagesViewPager(Context context) {
            super(context);
        }

        public PagesViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Returning false from both touch methods keeps the pager from taking swipes, so pages
            // change only in code or through the page bar.
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return false;
        }
    }

    /**
     * Installed as Main.pageToMainListener in onCreate and again in onResume.
     */
    private final Main.PageToMainListener pageToMainListener = new Main.PageToMainListener() {
        @Override
        public Context getContext() {
            return EditorActivity.this;
        }

        @Override
        public Activity getActivity() {
            return EditorActivity.this;
        }

        @Override
        public UIRepeater getUIRepeater() {
            return uiRepeater;
        }

        @Override
        public void openCloseTopbar(boolean open) {
            // The one-argument form always animates.
            setPageBarOpen(open, false);
        }

        @Override
        public void openCloseTopbar(boolean open, boolean immediate) {
            setPageBarOpen(open, immediate);
        }

        @Override
        public Main.CurrentPage getCurrentPage() {
            return currentPage;
        }

        @Override
        public void changeCurrentPage(Main.CurrentPage page) {
            showPage(page);
        }

        @Override
        public void openLegalInformation() {
            Core.eventListeners.openUrl(LEGAL_INFORMATION_URL, EditorActivity.this);
        }

        @Override
        public void openPrivacyPolicy() {
            Core.eventListeners.openUrl(PRIVACY_POLICY_URL, EditorActivity.this);
        }

        @Override
        public FragmentManager getFragmentManager() {
            return getSupportFragmentManager();
        }

        @Override
        public View getRootView() {
            return getWindow().getDecorView().getRootView();
        }

        @Override
        public View findCachedView(String name) {
            return cachedViewDatabase.findView(name);
        }
    };

    /**
     * Every touch also goes to the engine's Input in window coordinates; the views still get it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Input sees every touch, even ones a view goes on to consume.
        Input.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Hardware keys and game-pad buttons also go to the engine's Input; the views still get them.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Input.onKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener and uiRepeater are set before setContentView builds the pages, since
        // Editor3DFragment.onCreateView reads Main.pageToMainListener and its UIRepeater to
        // register its repeater.
        Main.attach(this);
        Main.pageToMainListener = pageToMainListener;
        uiRepeater = new UIRepeater(this);
        // Guards a recreated activity from starting Core and the services again.
        if (!Core.isStarted()) {
            Core.start(this);
            startServices();
        }

        setContentView(R.layout.activity_editor);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        snackbar = new CSnackbar(findViewById(R.id.snackbar), this);

        pageBar = findViewById(R.id.pagebar);
        viewPager = findViewById(R.id.pager);

        FragmentPagerItems pages = FragmentPagerItems.with(this).create();
        for (Main.CurrentPage page : PAGES) {
            // Pager positions match PAGES indexes, which onPageSelected relies on to map a
            // position back to a page.
            pages.add(FragmentPagerItem.of(getString(titleOf(page)), fragmentOf(page)));
        }
        viewPager.setAdapter(new FragmentPagerItemAdapterCustom(getSupportFragmentManager(), pages));
        // Every page stays alive, so the editor keeps its GL surface and panels.
        viewPager.setOffscreenPageLimit(PAGES.length);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentPage(PAGES[position]);
            }
        });
        ((SmartTabLayout) pageBar).setViewPager(viewPager);

        // The pager may come back on a restored item, so the first page reported is read from it,
        // not assumed.
        currentPage = PAGES[viewPager.getCurrentItem()];
        dispatchPage(currentPage);
    }

    /**
     * Once per process, after Core: ads and the store's download callbacks.
     */
    private void startServices() {
        // Separate try blocks so a failing ad SDK does not stop the store from starting; catching
        // Error also covers errors such as a missing class.
        try {
            AdmobAds.init(this);
            AppLovinAds.init(this);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        try {
            StoreCore.onCoreStart(this);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Projects and any page not listed, such as OutOfApp, fall to the projects title.
     */
    private static int titleOf(Main.CurrentPage page) {
        switch (page) {
            case Community:
                return R.string.activity_main_page_community;
            case Marketplace:
                return R.string.activity_main_page_marketplace;
            case EarnCoins:
                return R.string.activity_main_page_earncoins;
            case CloudBuild:
                return R.string.activity_main_page_cloudbuild;
            case Editor:
                return R.string.activity_main_page_editor;
            default:
                return R.string.activity_main_page_projects;
        }
    }

    private static Class<? extends Fragment> fragmentOf(Main.CurrentPage page) {
        switch (page) {
            case Community:
                return CommunityFragment.class;
            case Marketplace:
                return StoreFragment.class;
            case EarnCoins:
                return EarnFragment.class;
            case CloudBuild:
                return CloudBuildFragment.class;
            case Editor:
                return Editor3DFragment.class;
            default:
                return ProjectsFragment.class;
        }
    }

    /**
     * Returns -1 for pages the pager does not hold, such as OutOfApp.
     */
    public static int indexOf(Main.CurrentPage page) {
        for (int i = 0; i < PAGES.length; i++) {
            if (PAGES[i] == page) return i;
        }
        return -1;
    }

    /**
     * Shows a page of the pager; a page the pager does not hold (OutOfApp) is only reported.
     */
    private void showPage(Main.CurrentPage page) {
        int index = indexOf(page);
        if (index >= 0 && viewPager != null) {
            if (viewPager.getCurrentItem() != index) {
                // No smooth scroll; if the pager reports the selection, the setCurrentPage call
                // below finds pagerPage and shownPage already equal and changes nothing.
                viewPager.setCurrentItem(index, false);
            }
            setCurrentPage(page);
        } else {
            setCurrentPage(page);
        }
    }

    /**
     * Entering the editor page closes the page bar (the editor's top bar opens it again), any
     * other page shows it.
     */
    private void setCurrentPage(Main.CurrentPage page) {
        // The bar only changes on a switch between pager pages, e.g. Projects to Editor hides it
        // at once, while Editor to OutOfApp and back to Editor leaves it as the editor's top bar
        // set it.
        if (indexOf(page) >= 0 && page != pagerPage) {
            pagerPage = page;
            setPageBarOpen(page != Main.CurrentPage.Editor, true);
        }
        currentPage = page;
        dispatchPage(page);
    }

    private void setPageBarOpen(boolean open, boolean immediate) {
        topbarOpen = open;
        if (pageBar == null) return;
        // Stops any fade in progress so a new state is not overridden by an old animation.
        pageBar.animate().cancel();
        if (open) {
            pageBar.setVisibility(View.VISIBLE);
            if (immediate) {
                // A cancelled fade-out may have left the bar partly transparent, so the instant
                // open sets full alpha.
                pageBar.setAlpha(1f);
            } else {
                pageBar.animate().alpha(1f).setDuration(PAGE_BAR_FADE_MS).start();
            }
        } else if (immediate) {
            pageBar.setVisibility(View.GONE);
        } else {
            pageBar.animate().alpha(0f).setDuration(PAGE_BAR_FADE_MS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // If the bar was reopened during the fade, it stays visible.
                    if (!topbarOpen) pageBar.setVisibility(View.GONE);
                }
            }).start();
        }
    }

    public boolean isPageBarOpen() {
        return topbarOpen;
    }

    private void dispatchPage(Main.CurrentPage page) {
        // Repeated reports of the same page are dropped, e.g. onResume after a page change that
        // was already sent.
        if (page == shownPage) return;
        shownPage = page;
        OnPageChangeListener[] listeners;
        synchronized (onPageChangeListenerList) {
            // Listeners run on a copy and outside the lock, so one can unregister itself inside
            // onChangePage.
            listeners = onPageChangeListenerList.toArray(new OnPageChangeListener[0]);
        }
        for (OnPageChangeListener listener : listeners) {
            try {
                // A throwing listener is logged and the rest are still called.
                listener.onChangePage(page);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Main.CurrentPage getCurrentPage() {
        return currentPage;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Takes the global listener back in case another activity replaced it while this one was
        // paused.
        Main.pageToMainListener = pageToMainListener;
        Time.onActivityResume();
        if (viewPager != null) {
            currentPage = PAGES[viewPager.getCurrentItem()];
            dispatchPage(currentPage);
        }
    }

    @Override
    protected void onPause() {
        // OutOfApp is reported before super.onPause, so listeners learn of it while the activity
        // is still being paused.
        currentPage = Main.CurrentPage.OutOfApp;
        dispatchPage(Main.CurrentPage.OutOfApp);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also handed to EditorAndroidExtras, whatever the request code.
        EditorAndroidExtras.catchResult(requestCode, resultCode, data, this);
    }

    @Override
    protected void onDestroy() {
        // Cleared only if no other activity has already installed its own listener.
        if (Main.pageToMainListener == pageToMainListener) {
            Main.pageToMainListener = null;
        }
        if (snackbar != null) snackbar.destroy();
        super.onDestroy();
    }
}
