/*
 * Decides from the stored terms answer whether the terms page is shown, and stores the user's
 * acceptance. The answer is kept as JSON under the key terms in a private preferences file, which
 * UserAdsConsentScreen reads through preferences as well. start reloads the static cache before
 * requestDisplay reads it. The only button accepts the terms, records the age checkbox and closes
 * the screen, so the page keeps coming back until it is accepted.
 */
package com.valrerix.enginestable.Activities.InitScreen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.R;

/**
 * Asks the user once to accept the terms of use, and whether the user is under age.
 */
public class UserTermsConsentScreen extends InitScreen {

    /**
     * Key of the terms answer; the ads answer sits in the same file under its own key.
     */
    private static final String KEY = "terms";
    /**
     * Static cache; null means the next getTerms reads the preferences again.
     */
    private static Terms terms;

    private View view;

    // The stored answer, or a not yet accepted one when the user was never asked
    public static Terms getTerms(Context context) {
        if (terms == null) {
            String json = preferences(context).getString(KEY, "");
            // No stored JSON yields a fresh Terms with accepted false, so the screen is shown.
            if (json != null && !json.isEmpty()) {
                terms = new Gson().fromJson(json, Terms.class);
            } else {
                terms = new Terms();
            }
        }
        return terms;
    }

    public static void saveTerms(Context context, Terms terms) {
        UserTermsConsentScreen.terms = terms;
        preferences(context).edit().putString(KEY, new Gson().toJson(terms)).apply();
    }

    static SharedPreferences preferences(Context context) {
        // The file name is the app package plus ".consent", so both consent screens share one
        // file.
        return context.getSharedPreferences(context.getPackageName() + ".consent", Activity.MODE_PRIVATE);
    }

    @Override
    public void start(Context context) {
        // Drops the cache so the answer is read fresh from the preferences.
        terms = null;
        getTerms(context);
    }

    @Override
    public boolean requestDisplay() {
        // Only an accepted answer hides the page.
        return !terms.isAccepted();
    }

    @Override
    public View inflate(ViewGroup parent, final Context context, LayoutInflater layoutInflater) {
        view = layoutInflater.inflate(R.layout.init_terms_consent, parent, false);
        final CheckBox ageRestricted = view.findViewById(R.id.ageRestricted);
        Button accept = view.findViewById(R.id.acceptTerms);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh answer replaces the old one; for example, an accept with the box
                // unchecked stores {"accepted":true,"ageRestricted":false}.
                Terms answer = new Terms();
                answer.accepted = true;
                answer.ageRestricted = ageRestricted.isChecked();
                saveTerms(context, answer);
                close();
            }
        });
        return view;
    }

    @Override
    public void onAttach() {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDetach() {
        view = null;
    }

    public static class Terms {
        @Expose
        boolean accepted;
        @Expose
        boolean ageRestricted;

        public boolean isAccepted() {
            return accepted;
        }

        public boolean isAgeRestricted() {
            return ageRestricted;
        }
    }
}
