/*
 * A placeholder element that shows a native ad among the file explorer entries in place of a file
 * or folder. It inflates its own ad layout and reports view type 1. An adapter can use that type
 * to keep its holders apart from those of ordinary elements, which report type 0. The ad is filled
 * each time the row is bound.
 */
package com.valrerix.enginestable.Utils.FileExplorer.Data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valrerix.enginestable.Core.Components.Ads.Admob.AdmobAds;
import com.valrerix.enginestable.Core.Components.Ads.Admob.Objects.AdvancedNative;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.FileExplorer.Holders.ViewContentHolder;

public class ADElement extends EElement {

    public ADElement() {

        // A marker path and a null icon drawer, since this element stands for no real file.
        super("@@AD@@", null);

    }

    @Override
    public void preBindOnViewContent(Context context, ViewContentHolder holder) {

        AdmobAds admobAds = Core.admobAds;
        // A new native ad is created and prepared into the holder's root view on every bind.
        AdvancedNative advancedNative = new AdvancedNative("YOUR_AD_UNIT_ID","File picker embed");
        advancedNative.autoPrepare(context, holder.root);

    }

    @Override
    public ViewContentHolder newViewContentHolder(Context context, ViewGroup parent, LayoutInflater layoutInflater) {

        return new ViewContentHolder(layoutInflater.inflate(R.layout.file_explorer_content_view_item_ad, parent, false));

    }

    @Override
    public int getType() {

        return 1;

    }
}
