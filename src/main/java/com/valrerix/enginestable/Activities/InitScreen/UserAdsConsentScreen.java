/*
 * Decides from the stored ads answer whether the consent page is shown, and stores the user's
 * answer. The answer is kept as JSON under the key ads in the preferences file shared with
 * UserTermsConsentScreen, and the static terms field caches it for every instance. start must run
 * before requestDisplay, because it reloads the cache that requestDisplay reads, and inflate must
 * run before onAttach. Either button saves the answer together with the checkbox and closes the
 * screen.
 */
package com.valrerix.enginestable.Activities.InitScreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.R;

/**
 * Asks the user once whether ads may be personalized, and whether the user's data may be sold.
 */
public class UserAdsConsentScreen extends InitScreen {

    private static final String KEY = "ads";
    /**
     * Static cache; null means the next getTerms reads the preferences again.
     */
    private static Terms terms;

    private View view;

    // The stored answer, or a not yet answered one when the user was never asked
    public static Terms getTerms(Context context) {
        if (terms == null) {
            String json = UserTermsConsentScreen.preferences(context).getString(KEY, "");
            // No stored JSON yields a fresh Terms with ads NotAnswered, so the screen is shown.
            if (json != null && !json.isEmpty()) {
                terms = new Gson().fromJson(json, Terms.class);
            } else {
                terms = new Terms();
            }
        }
        return terms;
    }

    public static void saveTerms(Context context, Terms terms) {
        // The cache is set before the write, so getTerms returns the new answer at once even
        // though apply writes in the background.
        UserAdsConsentScreen.terms = terms;
        UserTermsConsentScreen.preferences(context).edit().putString(KEY, new Gson().toJson(terms)).apply();
    }

    @Override
    public void start(Context context) {
        // Drops the cache so the answer is read fresh from the preferences.
        terms = null;
        getTerms(context);
    }

    @Override
    public boolean requestDisplay() {
        // Any stored answer, consent or refusal, keeps the page hidden from then on.
        return terms.getAds() == Terms.Ads.NotAnswered;
    }

    @Override
    public View inflate(ViewGroup parent, final Context context, LayoutInflater layoutInflater) {
        view = layoutInflater.inflate(R.layout.init_ads_consent, parent, false);
        final CheckBox doNotSell = view.findViewById(R.id.doNotSell);
        Button allow = view.findViewById(R.id.allowAds);
        Button deny = view.findViewById(R.id.denyAds);
        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The do-not-sell choice is saved with either button.
                answer(context, Terms.Ads.HasConsent, doNotSell.isChecked());
            }
        });
        deny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(context, Terms.Ads.NoConsent, doNotSell.isChecked());
            }
        });
        return view;
    }

    private void answer(Context context, Terms.Ads ads, boolean doNotSell) {
        Terms answer = new Terms();
        answer.ads = ads;
        answer.doNotSell = doNotSell;
        saveTerms(context, answer);
        close();
    }

    @Override
    public void onAttach() {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDetach() {
        // Drops the view; calling onAttach afterwards needs a new inflate.
        view = null;
    }

    public static class Terms {
        @Expose
        Ads ads = Ads.NotAnswered;
        @Expose
        boolean doNotSell;

        public Ads getAds() {
            return ads;
        }

        public boolean isDoNotSell() {
            return doNotSell;
        }

        public enum Ads {
            NotAnswered,
            HasConsent,
            NoConsent
        }
    }
}
