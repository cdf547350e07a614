package com.valrerix.enginestable.Activities.Home;

/**
 * The Facebook terms answer that FacebookConsent stores as JSON in facebook/terms.config.
 */
public class FacebookTerms {

    public boolean accepted;

    public FacebookTerms(boolean accepted) {
        this.accepted = accepted;
    }
}
