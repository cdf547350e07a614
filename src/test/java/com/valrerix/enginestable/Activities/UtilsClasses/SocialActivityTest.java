/*
 * Checks that SocialActivity's onConfigurationChanged, reached through
 * UserFirebaseAuthSyncActivity, calls up to Activity's own handler, which is the code that sets
 * the mCalled flag.
 */
package com.valrerix.enginestable.Activities.UtilsClasses;

import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;

import com.valrerix.enginestable.Activities.Social.User.UserFirebaseAuthSyncActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SocialActivityTest {

    @Test
    public void aConfigurationChangeIsPassedOnToTheFramework() {
        SocialActivity activity = Robolectric.buildActivity(UserFirebaseAuthSyncActivity.class).setup().get();
        // Android clears mCalled before delivering the change and throws unless Activity's own handler ran.
        ReflectionHelpers.setField(activity, "mCalled", false);
        // The configuration is a copy of the current one, so the call tests only that the change
        // is passed on, not any reaction to an actual change.
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        // mCalled becomes true only if the chain of super calls reached
        // Activity.onConfigurationChanged.
        assertTrue((Boolean) ReflectionHelpers.getField(activity, "mCalled"));
    }
}
