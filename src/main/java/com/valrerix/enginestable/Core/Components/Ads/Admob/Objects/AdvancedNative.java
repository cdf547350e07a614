/*
 * Loads Google Mobile Ads native ads and binds their assets into a layout. autoPrepare chains the
 * two steps: load issues a fresh AdLoader request for the unit id, and each loaded NativeAd goes
 * to displayNativeAd. displayNativeAd fills whichever asset views the layout under the given view
 * provides. No load-failure callback is registered, so the listener runs only on success.
 */
package com.valrerix.enginestable.Core.Components.Ads.Admob.Objects;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.valrerix.enginestable.R;

public class AdvancedNative {

    public String id, adName;
    public boolean loading = false;
    public boolean loaded = false;

    public AdvancedNative(String id, String adName) {
        this.id = id;
        this.adName = adName;
    }

    /**
     * view must contain a NativeAdView with id ad_view. Binding happens later, in the load
     * callback, on the view passed in here.
     */
    public void autoPrepare(Context context, final View view) {
        load(context, new AdLoadListener() {
            @Override
            public void onLoad(NativeAd nativeAd) {
                displayNativeAd(view, nativeAd);
            }
        });
    }

    /**
     * Each call builds a new AdLoader and AdRequest, so repeated calls issue separate requests.
     * Every loaded ad reaches loadListener, which must not be null.
     */
    public void load(Context context, final AdLoadListener loadListener) {
        new AdLoader.Builder(context, id).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                loadListener.onLoad(nativeAd);
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    public void displayNativeAd(View view, final NativeAd nativeAd) {
        // The cast expects R.id.ad_view to be a NativeAdView. Every asset lookup below searches
        // inside it, so asset views outside it are not found.
        NativeAdView adView = (NativeAdView) view.findViewById(R.id.ad_view);

        TextView headline = (TextView) adView.findViewById(R.id.ad_headline);
        // Each asset is optional in the layout: a missing view is skipped, and a view that is
        // present is filled and then registered so the SDK tracks it.
        if (headline!=null){
            headline.setText(nativeAd.getHeadline());
            adView.setHeadlineView(headline);
        }

        ImageView icon = (ImageView) adView.findViewById(R.id.ad_icon);
        // The icon and star views are registered even when the ad has no icon or rating, and their
        // earlier content is not cleared.
        if (icon!=null){
            if (nativeAd.getIcon() != null) {
                icon.setImageDrawable(nativeAd.getIcon().getDrawable());
            }
            adView.setIconView(icon);
        }

        TextView advertiser = (TextView) adView.findViewById(R.id.ad_advertiser);
        if (advertiser!=null){
            advertiser.setText(nativeAd.getAdvertiser());
            adView.setAdvertiserView(advertiser);
        }

        RatingBar stars = (RatingBar) adView.findViewById(R.id.ad_stars);
        if (stars!=null){
            if (nativeAd.getStarRating() != null) {
                stars.setRating(nativeAd.getStarRating().floatValue());
            }
            adView.setStarRatingView(stars);
        }

        TextView body = (TextView) adView.findViewById(R.id.ad_body);
        if (body!=null){
            body.setText(nativeAd.getBody());
            adView.setBodyView(body);
        }

        TextView price = (TextView) adView.findViewById(R.id.ad_price);
        if (price!=null){
            price.setText(nativeAd.getPrice());
            adView.setPriceView(price);
        }

        TextView store = (TextView) adView.findViewById(R.id.ad_store);
        if (store!=null){
            store.setText(nativeAd.getStore());
            adView.setStoreView(store);
        }

        Button callToAction = (Button) adView.findViewById(R.id.ad_call_to_action);
        if (callToAction!=null){
            callToAction.setText(nativeAd.getCallToAction());
            adView.setCallToActionView(callToAction);
        }

        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
        // The MediaView is only registered here; the SDK fills it with the ad's media when
        // setNativeAd runs.
        if (mediaView!=null){
            adView.setMediaView(mediaView);
        }

        // Register the native ad with its view.
        adView.setNativeAd(nativeAd);
    }

}
