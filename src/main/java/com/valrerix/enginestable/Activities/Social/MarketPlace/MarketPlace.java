/*
 * Hosts the marketplace entry screen: it builds the user top bar and snackbar, then a ViewPager
 * with two tabs, the package store and the earn page, linked to a SmartTabLayout. Resuming
 * refreshes the top bar, and leaving through back destroys the bar and calls StoreCore.exitStore
 * before finishing. A switch to landscape or portrait relaunches the activity so its layout is
 * built again.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.EarnFragment;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.StoreHome.StoreFragment;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.StoreCore;
import com.valrerix.enginestable.Activities.Social.User.Listeners;
import com.valrerix.enginestable.Activities.Social.User.StoreUserTopBar;
import com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar.CSnackbar;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class MarketPlace extends AppCompatActivity {

    public Activity activity;
    public StoreUserTopBar userTopBar;
    public CSnackbar snackbar;

    public boolean created = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Criar Activity
        setContentView(R.layout.activity_market_place);
        activity = this;

        createView();
    }

    private void createView() {
        created = true;

        // The listener hands the bar this activity whenever it asks for one.
        userTopBar = new StoreUserTopBar(activity, (LinearLayout) findViewById(R.id.usertopbar), Core.settingsController.userController, findViewById(R.id.userbar), new Listeners() {
            @Override
            public Activity getActivity() {
                return activity;
            }
        });
        snackbar = new CSnackbar((LinearLayout) findViewById(R.id.snackbar), this);

        createViewPager();

    }

    private void createViewPager() {

        //adicionar tabs
        FragmentPagerItems fragmentPagerItems = FragmentPagerItems.with(this).create();
        ///adicionar fragmentos às tabs
        fragmentPagerItems.add(FragmentPagerItem.of(getResources().getString(R.string.activity_marketplace_packages), StoreFragment.class));
        // Tabs appear in insertion order: store packages first, earn second.
        fragmentPagerItems.add(FragmentPagerItem.of(getResources().getString(R.string.activity_marketplace_earn), EarnFragment.class));

        //fazer um adapter para as tabs e fragmentos
        FragmentPagerItemAdapter fragmentPagerItemAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), fragmentPagerItems);

        //fazer um viewpager para mostrar
        ViewPager vp = findViewById(R.id.viewpager);
        vp.setAdapter(fragmentPagerItemAdapter);
        // A limit far above the two tabs keeps both fragments alive instead of letting the pager
        // drop the one off screen.
        vp.setOffscreenPageLimit(999);

        SmartTabLayout smartTabLayout = findViewById(R.id.stab);
        smartTabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
            }
        });
        // Linked after the pager has its adapter, so the tab strip can take its tab titles from
        // it.
        smartTabLayout.setViewPager(vp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (userTopBar != null)
            userTopBar.update();
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    private void exit() {
        // The bar is destroyed and StoreCore.exitStore is called before finish, then the reverse
        // slide plays as the screen closes.
        if (userTopBar != null)
            userTopBar.destroy();

        StoreCore.exitStore();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("ORIE", "config changed");
        super.onConfigurationChanged(newConfig);
        // Landscape and portrait both restart the activity; any other orientation value is only
        // logged as a warning.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                restart();
                Log.d("ORIE", "Landscape");
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                restart();
                Log.d("ORIE", "Portrait");
                break;
            default:
                Log.w("ORIE", "other: " + newConfig.orientation);
        }
    }

    /**
     * Starts a fresh MarketPlace and then finishes this one, so the new instance rebuilds its
     * views and pager for the new orientation.
     */
    public void restart() {
        startActivity(new Intent(this, MarketPlace.class));
        finish();
    }
}
