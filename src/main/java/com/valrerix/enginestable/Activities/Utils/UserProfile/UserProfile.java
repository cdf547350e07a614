/*
 * Opens a blurred popup for a user's profile, fetches that profile from the server, and fills the
 * popup once the response arrives. show starts the popup and the request. The response callback
 * parses everything into the static info field, sorts its usages, then builds a UserProfile whose
 * onCreate binds the header, level bar, tab pages and logoff control. Every later step reads the
 * static info, so it must be set before onCreate or any page is built, and a failed request clears
 * it and dismisses the popup.
 */
package com.valrerix.enginestable.Activities.Utils.UserProfile;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.Social.Community.Core.CommunityCore;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.Post.PostAsync;
import com.valrerix.enginestable.Utils.Post.objects.Json;
import com.valrerix.enginestable.Utils.Post.objects.PostInterface;
import com.valrerix.enginestable.Utils.Post.objects.PostParameters;
import com.kyleduo.blurpopupwindow.library.BlurPopupWindow;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfile {

    /**
     * Set in onCreate and used by the tab listener and createFragments, so it must be assigned
     * before createFragments runs.
     */
    private TabLayout pagesTab = null;
    private LayoutInflater layoutInflater;
    /**
     * Page order matches tab order: the selected tab's position indexes this list.
     */
    private LinkedList<Fragment> fragments = new LinkedList<>();

    /**
     * Shared by this class and its pages; each response replaces it and an error sets it to null.
     */
    public static Info info;

    public static void show(String userID, Activity activity){
        Objects.requireNonNull(activity, "activity cant be null");
        if(userID == null || userID.isEmpty()) throw new NullPointerException("userID cant be null or empty");

        // The popup is shown before the request, so the user sees it while the data loads; both
        // callbacks below close over it.
        BlurPopupWindow lastEditPopup = startPopup(activity);

        PostAsync postAsync = new PostAsync(new PostInterface() {
            @Override
            public void processFinish(String response) {
                System.out.println("UserTicker: " + response);

                JSONObject obj = Json.stringToObject(response);
                // A fresh Info is built per response, so usages from an earlier profile never mix
                // with this one.
                info = new Info();
                info.userName = Json.getValueFromObject(obj, "name");
                info.premium = Json.getValueFromObject(obj, "premium");
                info.permissions = Json.getValueFromObject(obj, "adm");
                info.userID = userID;
                JSONObject levelsJSON = Json.getObjectFromOther(obj, "levels");
                info.levels.level = Json.getValueFromObject(levelsJSON, "level");
                info.levels.xp = Json.getValueFromObject(levelsJSON, "xp");
                info.levels.requiredXP = Json.getValueFromObject(levelsJSON, "requiredXP");

                JSONArray usagesJSON = Json.getArray(obj, "usages");
                // An entry that throws while being read is skipped and the rest still load.
                for(int c = 0; c<usagesJSON.length(); c++){
                    JSONObject fromArray = Json.getObjectFromArray(usagesJSON, c);
                    try {
                        Usage toAdd = new Usage(Json.getValueFromObject(fromArray, "screen"),
                                Json.getValueFromObject(fromArray, "tittle"),
                                Json.getValueFromObject(fromArray, "seconds"));
                        info.usages.add(toAdd);
                    }catch (Exception ex){
                        ex.printStackTrace();
                        //Ignore broken info
                    }
                }
                // Sorting must follow the loop, since getMostUsedUsageOffseted expects ascending
                // hours.
                info.shortUsages();

                UserProfile userProfile = new UserProfile();
                userProfile.onCreate(lastEditPopup.getContentView(), activity, new OnCreateListener() {
                    @Override
                    public void close() {
                        lastEditPopup.dismiss();
                    }
                });
            }

            @Override
            public void processError(String s) {
                System.out.println("ERROR: " + s);
                // Clears info and dismisses the popup.
                info = null;
                lastEditPopup.dismiss();
            }
        });

        // The request sends the user id, the device language code and the token entries from the
        // user controller; token keys added by putAll overwrite any of the same name.
        HashMap<String, String> data = new HashMap<String, String>(){{
            put("user_id", userID);
            put("lang", Locale.getDefault().getLanguage());
        }};
        data.putAll(Core.settingsController.userController.getPostToken(activity));

        postAsync.execute(new PostParameters(Core.settingsController.serverPreferences.
                getUrl("backend/view/users/configs/", "getProfile.php"), data, activity));
    }

    public static BlurPopupWindow startPopup(Activity activity){
        // Remembers the current page and switches it to OutOfApp while the popup is open; the
        // dismiss listener restores the remembered page, and both close paths here go through
        // dismiss.
        Main.CurrentPage oldPage = Main.pageToMainListener.getCurrentPage();
        Main.pageToMainListener.changeCurrentPage(Main.CurrentPage.OutOfApp);
        //Popup config
        BlurPopupWindow popupWindow = new BlurPopupWindow.Builder<>(activity)
                .setContentView(R.layout.activity_user_profile)
                .setGravity(Gravity.CENTER)
                .setScaleRatio(0.2f)
                .setBlurRadius(10)
                .setTintColor(new ColorINT(20, 39, 116, 0x6A).intColor)
                .build();
        //Popup start
        popupWindow.show();
        popupWindow.setOnDismissListener(new BlurPopupWindow.OnDismissListener() {
            @Override
            public void onDismiss(BlurPopupWindow popupWindow) {
                Main.pageToMainListener.changeCurrentPage(oldPage);
            }
        });
        return popupWindow;
    }

    public void onCreate(View popup, Activity activity, OnCreateListener onCreateListener){

        layoutInflater = activity.getLayoutInflater();
        String nominalLevel = new MLString("Level", "Nivel").toString();

        CommunityCore.setAvatar((TextView) popup.findViewById(R.id.thumbText),
                (ImageView) popup.findViewById(R.id.thumb), info.userName, activity);
        ((TextView)popup.findViewById(R.id.username)).setText(info.userName);
        popup.findViewById(R.id.plustrophy).setVisibility(
                info.premium != null && !info.premium.isEmpty() ? View.VISIBLE : View.GONE);
        popup.findViewById(R.id.close).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Close defers to the owner's callback, which dismisses the popup and so restores
                // the previous page.
                onCreateListener.close();
            }
        });

        ProgressBar levelUpPb = popup.findViewById(R.id.leveluppb);
        levelUpPb.getProgressDrawable().setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);
        // Progress is xp over requiredXP as a percent; e.g. 50 and 200 give 25.
        levelUpPb.setProgress((int) ((((float) Mathf.stringToInt(info.levels.xp) / (float) Mathf.stringToInt(info.levels.requiredXP)))*100));
        ((TextView)popup.findViewById(R.id.level)).setText(nominalLevel + " " + info.levels.level);

        pagesTab = popup.findViewById(R.id.tablayout);
        // Selecting a tab shows the page at the same index and hides all others.
        pagesTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int indexTab = tab.getPosition();
                for(int c = 0; c<fragments.size(); c++){
                    if(c == indexTab){
                        fragments.get(c).show();
                    }else{
                        fragments.get(c).hide();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The listener is attached first so the selection made in createFragments reaches it.
        createFragments(popup.findViewById(R.id.fragmentsView));

        showUserContents(popup, activity, onCreateListener);
    }

    private void createFragments(LinearLayout container){
        fragments.add(new HoursOfUseFragment(container, layoutInflater));

        // Tabs are rebuilt from the page list so their positions line up with indexes in
        // fragments.
        pagesTab.removeAllTabs();
        for(Fragment fragment : fragments){
            pagesTab.addTab(pagesTab.newTab().setText(fragment.getName()));
        }

        // If no tab exists, getTabAt returns null, and the resulting exception is swallowed so the
        // popup still opens.
        try{
            pagesTab.getTabAt(0).select();
        }catch (Exception | Error ex){}
    }

    private void showUserContents(View popup, Activity activity, OnCreateListener onCreateListener){
        View logoffLayout = popup.findViewById(R.id.logoffLayout);

        // The logoff control appears only when the viewer is logged in and looking at their own
        // profile.
        boolean isUser = Core.settingsController.userController.isLogged() &&
                info.userID.equals(Core.settingsController.userController.getUserID());

        if(isUser){
            logoffLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Core.settingsController.userController.logoff();
                    onCreateListener.close();
                    // After logging off, the popup is closed and the same profile is reopened
                    // through show, which fetches it again with the new login state.
                    show(info.userID, activity);
                }
            });
        }

        logoffLayout.setVisibility(isUser ? View.VISIBLE : View.GONE);
    }

}
