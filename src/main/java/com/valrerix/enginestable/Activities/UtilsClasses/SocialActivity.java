/*
 * Base activity that places a subclass's content layout inside a shared page shell with a top bar,
 * a user bar, a snackbar and a popup dialog, then hands the inflated view to createView. The
 * constructor a subclass picks sets the layout id, whether the shell scrolls, whether leaving asks
 * for confirmation, and whether the layout is used alone without the shell. onCreate builds the
 * shell parts and calls createView last. Back presses can go through a warning dialog before exit
 * finishes the activity with a slide animation, and onDestroy releases the shell's helpers.
 */
package com.valrerix.enginestable.Activities.UtilsClasses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrerix.enginestable.Activities.Social.User.Listeners;
import com.valrerix.enginestable.Activities.Social.User.StoreUserTopBar;
import com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar.CSnackbar;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.Listener;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.PopupDialog;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;

public class SocialActivity extends AppCompatActivity {

    /**
     * Set in onCreate only when the shell is used; it stays null in master mode and is cleared in
     * onDestroy.
     */
    public LayoutInflater layoutInflater = null;
    public Activity activity;
    public Context context;
    public View view;
    public CSnackbar snackbar;
    public PopupDialog popupDialog;
    /**
     * Turned on by the constructors that take exitPopupText; when true, onBackPressed asks before
     * exiting.
     */
    public boolean allowExitPopup = false;
    /**
     * When true, a change to portrait or landscape finishes the activity through restart.
     */
    public boolean restartWhenChangeOrientation = false;
    /**
     * When false, onBackPressed returns at once, so both the system back and the default top bar
     * back button are ignored.
     */
    public boolean listendAndroidBackButton = true;

    private LinearLayout contentLayout;
    private int contentLayoutId;
    private String exitPopupText;
    private boolean scrollable;
    /**
     * When true, the content layout becomes the whole activity view and no shell parts are
     * created.
     */
    private boolean inflateHasMaster;

    public StoreUserTopBar userTopBar;
    private LinearLayout userTopbarContent;
    private TextView tittleTV;
    /**
     * Routes the top bar back button to onBackPressed; overrideTopbarBackbutton reuses it.
     */
    private View.OnClickListener backButtonListener;
    public View topbarBack;

    public SocialActivity(int contentLayoutId){
        this.contentLayoutId = contentLayoutId;
    }
    /**
     * Enables the exit confirmation, with exitPopupText as the dialog message.
     */
    public SocialActivity(int contentLayoutId, String exitPopupText){
        super(R.layout.activity_social);
        this.contentLayoutId = contentLayoutId;
        this.exitPopupText = exitPopupText;
        allowExitPopup = true;
    }
    public SocialActivity(int contentLayoutId, String exitPopupText, boolean scrollable){
        super(R.layout.activity_social);
        this.contentLayoutId = contentLayoutId;
        this.exitPopupText = exitPopupText;
        allowExitPopup = true;
        this.scrollable = scrollable;
    }

    public SocialActivity(int contentLayoutId, boolean scrollable){
        this.scrollable = scrollable;
        this.contentLayoutId = contentLayoutId;
    }

    /**
     * When inflateHasMaster is true, dont inclue header, footer and contentView
     * **/
    public SocialActivity(int contentLayoutId, boolean scrollable, boolean inflateHasMaster){
        this.scrollable = scrollable;
        this.contentLayoutId = contentLayoutId;
        this.inflateHasMaster = inflateHasMaster;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything that reads them, such as the top bar listener's getActivity.
        context = this;
        activity = this;

        // In master mode createView receives the window's root view, and the view, snackbar, top
        // bar and popupDialog fields stay null, so the top bar methods need views supplied through
        // the override methods.
        if(inflateHasMaster){
            setContentView(contentLayoutId);
            createView(findViewById(android.R.id.content).getRootView(), savedInstanceState);
        }else{
            // Both shell layouts must define the same ids, because the lookups below do not depend
            // on this choice.
            if(scrollable){
                setContentView(R.layout.activity_social_scrollable);
            }else{
                setContentView(R.layout.activity_social);
            }

            contentLayout = findViewById(R.id.contentView);

            layoutInflater = getLayoutInflater();
            if(layoutInflater != null){
                // Inflated with a null parent, so the root's layout_* attributes are not applied
                // before the view is added to contentLayout.
                view = layoutInflater.inflate(contentLayoutId, null);

                contentLayout.addView(view);

                // A failure here is printed and leaves userTopBar null, while the rest of the
                // shell is still built.
                try{
                    userTopBar = new StoreUserTopBar(activity, findViewById(R.id.usertopbar), Core.settingsController.userController, findViewById(R.id.userbar), new Listeners() {
                        @Override
                        public Activity getActivity() {
                            return activity;
                        }
                    });
                }catch (Exception | Error e){
                    e.printStackTrace();
                }

                snackbar = new CSnackbar(findViewById(R.id.snackbar), this);

                userTopbarContent = findViewById(R.id.topbar);

                tittleTV = findViewById(R.id.tittleTopbar);

                backButtonListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                };

                topbarBack = findViewById(R.id.backTopbar);
                topbarBack.setOnClickListener(backButtonListener);

                popupDialog = new PopupDialog(this, new Listener() {
                    @Override
                    public void onOk() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });

                // Called last, so overrides can rely on every shell field being set.
                createView(view, savedInstanceState);
            }
        }
    }

    /**
     * Hook for subclasses that receives the inflated content view, or the root view in master
     * mode; the default does nothing.
     */
    public void createView(View v, Bundle savedInstanceState){

    }

    /**
     * A null title is ignored and the current text is kept.
     */
    public void setTittle(String tittle){
        if(tittle != null){
            tittleTV.setText(tittle);
        }
    }

    /**
     * Replaces the shared listener, so this button no longer reaches onBackPressed unless the new
     * listener calls it.
     */
    public void setTopbarBackClickListener(View.OnClickListener listener){
        topbarBack.setOnClickListener(listener);
    }

    public void setTopbarVisibility(boolean value){
        if(value){
            userTopbarContent.setVisibility(View.VISIBLE);
        }else{
            userTopbarContent.setVisibility(View.GONE);
        }
    }

    /**
     * Later setTittle calls write to the given view; the old view keeps its text.
     */
    public void overrideTopbarTittleTextView(TextView  tittleTV){
        this.tittleTV = tittleTV;
    }

    /**
     * Moves the shared back listener to the new view. A null view is stored without a listener,
     * and the previous view keeps its listener.
     */
    public void overrideTopbarBackbutton(View back){
        this.topbarBack = back;
        if(topbarBack != null){
            this.topbarBack.setOnClickListener(backButtonListener);
        }
    }
    public void hideTopbar(){
        userTopbarContent.setVisibility(View.GONE);
    }
    public void showTopbar(){
        userTopbarContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed(){

        // Checked first, so a disabled back button neither exits nor shows the dialog.
        if(!listendAndroidBackButton) return;

        if(allowExitPopup == false){
            exit();
            return;
        }
        // Confirm dismisses the dialog and exits, while cancel only dismisses it and keeps the
        // activity open.
        SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText(getResources().getString(R.string.activity_editor_exiteditor))
                .setContentText(exitPopupText)
                .setConfirmText(getResources().getString(R.string.activity_editor_ok))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {

                        dialog.dismissWithAnimation();
                        exit();
                    }
                })
                .setCancelText(getResources().getString(R.string.activity_editor_cancel))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {

                        dialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    public void exit(){
        finish();
        // Runs right after finish so this slide replaces the default closing transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(restartWhenChangeOrientation){
            // Both orientations lead to restart; any other value, such as undefined, does nothing.
            switch(newConfig.orientation)
            {
                case Configuration.ORIENTATION_PORTRAIT:
                    restart();
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    restart();
                    break;
            }
        }
    }

    /**
     * Only finishes the activity, with no custom transition, unlike exit.
     */
    public void restart(){
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each helper is destroyed only if it exists, since master mode or a failed top bar leaves
        // it null.
        if(snackbar != null) snackbar.destroy();
        if(userTopBar != null) userTopBar.destroy();

        userTopBar = null;

        if(popupDialog != null) popupDialog.destroy();

        // Cleared so the destroyed activity keeps no references to its views or helpers.
        popupDialog = null;
        contentLayout = null;
        layoutInflater = null;
        view = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
