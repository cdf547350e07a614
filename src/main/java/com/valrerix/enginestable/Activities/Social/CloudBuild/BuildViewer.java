/*
 * Shows the details and build status of the build held in the static PackageBuilder.selectedBuild,
 * and closes at once when none is set. onCreate sets up the user top bar and snackbar. createView
 * then fills in the title, package, version and project name, and turns the status code into a
 * message, offering a browser download link only for status "3". exit clears selectedBuild before
 * finishing, so the selection lasts only while this screen is open. A switch to portrait or
 * landscape starts a fresh copy of the activity.
 */
package com.valrerix.enginestable.Activities.Social.CloudBuild;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.valrerix.enginestable.Activities.Social.User.Listeners;
import com.valrerix.enginestable.Activities.Social.User.StoreUserTopBar;
import com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar.CSnackbar;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.Listener;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.PopupDialog;
import com.valrerix.enginestable.Core.Components.PackageBuilder.PackageBuilder;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;

public class BuildViewer extends AppCompatActivity {

    public CSnackbar snackbar;
    public StoreUserTopBar userTopBar;
    public ViewPager slide;

    public PopupDialog popupDialog;

    public Activity activity;
    public Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_viewer);

        // Stored so the top bar's Listeners callback can return this activity.
        activity = this;

        //Aqui cria o usertop bar da activity
        userTopBar = new com.valrerix.enginestable.Activities.Social.User.StoreUserTopBar(activity, (LinearLayout) findViewById(R.id.usertopbar), Core.settingsController.userController, findViewById(R.id.userbar), new Listeners() {
            @Override
            public Activity getActivity() {
                return activity;
            }
        });
        //inicia a snackbar aqui
        snackbar = new CSnackbar((LinearLayout) findViewById(R.id.snackbar), this);

        // createView reads status strings through context, so context must be assigned before the
        // selectedBuild check below.
        context = this;


        // selectedBuild is static state set outside this activity. Without it there is nothing to
        // show, so the screen exits.
        if (PackageBuilder.selectedBuild != null) {
            createView();
        } else {
            exit();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (snackbar != null)
            snackbar.destroy(); //destroy snackbar
        // Fields are nulled after destroying so this activity stops holding the snackbar, top bar
        // and popup.
        snackbar = null;
        if (userTopBar != null)
            userTopBar.destroy();
        userTopBar = null;
        if (popupDialog != null)
            popupDialog.destroy();

        popupDialog = null;
        slide = null;
        context = null;
    }

    private void createView() {

        //cria o popup1
        popupDialog = new PopupDialog(this, new Listener() {
            @Override
            public void onOk() {
                //ok
            }

            @Override
            public void onCancel() {
                //noo or cancel
            }
        });

        TextView tittletopbar = (TextView) findViewById(R.id.tittleTopbar);
        tittletopbar.setText(PackageBuilder.selectedBuild.appname);

        ImageView back = (ImageView) findViewById(R.id.backTopbar);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        });


        ScrollView scrollview = (ScrollView) findViewById(R.id.scrollview);

        TextView tittle = (TextView) findViewById(R.id.tittle);
        tittle.setText(PackageBuilder.selectedBuild.appname);

        TextView desc = (TextView) findViewById(R.id.desc);
        // Example: package, then a line break, then versioname, " - " and versioncode, giving two
        // lines of text.
        desc.setText(PackageBuilder.selectedBuild.packagename + "\n" + PackageBuilder.selectedBuild.versioname + " - " + PackageBuilder.selectedBuild.versioncode);

        TextView user = (TextView) findViewById(R.id.user);
        user.setText(PackageBuilder.selectedBuild.local_project_name);

        final LinearLayout waitinglayout = (LinearLayout) findViewById(R.id.waitbutton);
        LinearLayout downloadlayout = (LinearLayout) findViewById(R.id.downloadButton);
        TextView statustext = (TextView) findViewById(R.id.statustext);

        // Status is compared as a string. Only "3" shows the download button, and its "Builded at"
        // text stands unless a later branch matches.
        if (PackageBuilder.selectedBuild.status.equals("3")) {
            downloadlayout.setVisibility(View.VISIBLE);
            statustext.setText("Builded at " + PackageBuilder.selectedBuild.compilled_at);
            downloadlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The link is a fixed endpoint with the build's apktoken as the at query
                        // parameter. Any exception from starting the browser is caught and
                        // ignored, so the tap then does nothing.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cloudbuild.example/getBuild/index.php?at=" + PackageBuilder.selectedBuild.apktoken));
                        startActivity(browserIntent);
                    } catch (Exception e) {

                    }
                }
            });
        } else {
            downloadlayout.setVisibility(View.GONE);
        }

        // Codes "0", "1", "2" and "4" set their own message. Any other code, apart from "3" above,
        // leaves statustext as the layout defines it.
        if (PackageBuilder.selectedBuild.status.equals("0")) {
            statustext.setText(context.getResources().getString(R.string.activity_marketplace_cloudbuild_build_waitingassets));
        } else if (PackageBuilder.selectedBuild.status.equals("1")) {
            if (PackageBuilder.selectedBuild.position.equals("0")) {
                statustext.setText(context.getResources().getString(R.string.activity_marketplace_cloudbuild_build_waitingcompiller));
            } else {
                // Example: status "1" with position "2" reads as the waitingqueue string, " 2 ",
                // then the frontyou string.
                statustext.setText(context.getResources().getString(R.string.activity_marketplace_cloudbuild_build_waitingqueue) + " " + PackageBuilder.selectedBuild.position + " " + context.getResources().getString(R.string.activity_marketplace_cloudbuild_build_frontyou));
            }
        } else if (PackageBuilder.selectedBuild.status.equals("2")) {
            statustext.setText(context.getResources().getString(R.string.activity_marketplace_cloudbuild_build_building));
        } else if (PackageBuilder.selectedBuild.status.equals("4")) {
            statustext.setText(context.getResources().getString(R.string.activity_marketplace_cloudbuild_build_buildingerror));
        }

    }


    @Override
    public void onBackPressed() {
        exit();
    }


    private void exit() {
        // Cleared before finishing so a later open of this screen needs a new selection and will
        // not show a stale build.
        PackageBuilder.selectedBuild = null;
        finish();
        // Plays the slide-right transition in place of the default finish animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // This callback runs only for configuration changes the activity handles itself, instead
        // of being recreated by the system.
        Log.d("ORIE", "config changed");
        super.onConfigurationChanged(newConfig);



        int ot = newConfig.orientation;
        // Both portrait and landscape restart the activity. Any other orientation value is only
        // logged.
        if (ot == Configuration.ORIENTATION_PORTRAIT) {
            restart();
            Log.d("ORIE", "Portrait");
        } else if (ot == Configuration.ORIENTATION_LANDSCAPE) {
            restart();
            Log.d("ORIE", "Landscape");
        } else {
            Log.w("ORIE", "other: " + ot);
        }

    }

    public void restart() {
        // The intent carries no extras. The new instance still finds its build because restart,
        // unlike exit, leaves selectedBuild set.
        Intent intent = new Intent(this, BuildViewer.class);
        startActivity(intent);
        finish();
    }

}
