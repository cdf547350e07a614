/*
 * Screen that lists the category added by addPremiumCategory. It builds a HomeListController over
 * the content layout and adds the category through one of two paths. When Core.giap reports no
 * connection, the category is added at once; otherwise it is added after downloadProductList
 * finishes. The close button leaves through the parent's exit.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.Activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.StoreHome.HomeListController;
import com.valrerix.enginestable.Activities.UtilsClasses.SocialActivity;
import com.valrerix.enginestable.Core.Components.GIAP.DownloadListener;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;

public class PlusActivity extends SocialActivity
{
    public PlusActivity()
    {
        super(R.layout.activity_marketplace_plus, false, true);
        // These fields are set after super so they override whatever the SocialActivity
        // constructor assigned.
        super.restartWhenChangeOrientation = false;
        super.allowExitPopup = false;
    }

    @Override
    public void createView(View rootView, final Bundle savedInstanceState)
    {
        super.createView(rootView, savedInstanceState);


        final HomeListController controller = new HomeListController((LinearLayout) findViewById(R.id.content), (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE), true);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Qualifying with PlusActivity.super calls SocialActivity's exit from inside the
                // anonymous listener.
                PlusActivity.super.exit();
            }
        });

        // Without a connection the category is built immediately. Otherwise it waits for OnFinish,
        // so it is built only after the product list download completes.
        if(!Core.giap.isConnected())
        {
            controller.addPremiumCategory(context, activity, true, true, R.color.plus_adback1, R.color.interface_text_color);
        }else
        {
            Core.giap.downloadProductList(context, new DownloadListener()
            {
                @Override
                public void OnFinish()
                {
                    controller.addPremiumCategory(context, activity, true, true, R.color.plus_adback1, R.color.interface_text_color);
                }
            });
        }
    }
}
