/*
 * Screen built on SocialActivity with the activity_user_firebaseauth_sync layout. Its constructor
 * turns off restart on orientation change and the exit popup. createView sends the base class's
 * title and back button to this layout's own topbar views, sets a two-language "Continue" title,
 * hides the base topbar and looks up the username, send and read-more views.
 */
package com.valrerix.enginestable.Activities.Social.User;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.UtilsClasses.SocialActivity;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;

public class UserFirebaseAuthSyncActivity extends SocialActivity
{
    public UserFirebaseAuthSyncActivity()
    {
        super(R.layout.activity_user_firebaseauth_sync, "");
        restartWhenChangeOrientation = false;
        allowExitPopup = false;
    }

    private static final int RC_SIGN_IN = 48877;

    private TextView username, send, readmore;

    @Override
    public void createView(View view, Bundle savedInstanceState)
    {
        super.createView(view, savedInstanceState);

        super.overrideTopbarTittleTextView((TextView) view.findViewById(R.id.tittleTopbar2));
        super.overrideTopbarBackbutton(view.findViewById(R.id.backTopbar2));

        super.setTittle(new MLString(
                "Continue",
                "Continuar"
        ).toString());
        super.setTopbarVisibility(false);

        username = (TextView) view.findViewById(R.id.username);
        send = (TextView) view.findViewById(R.id.send);
        readmore = (TextView) view.findViewById(R.id.leiamais);
    }
}
