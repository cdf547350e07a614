/*
 * Runs a fixed sequence of startup screens inside one container and then hands off to the editor.
 * The constructor sets the order: the terms consent screen comes before the ads consent screen.
 * onCreate starts every screen and then calls inflateNext, which walks the list by index. Each
 * displayed screen receives a connector whose requestClose moves on to the next screen, so the
 * screens drive the flow themselves.
 */
package com.valrerix.enginestable.Activities.InitScreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.R;

import java.util.ArrayList;
import java.util.List;

public class InitActivity extends AppCompatActivity {

    /**
     * List order is display order, and currentScreenIdx indexes into it.
     */
    private final List<InitScreen> screenList = new ArrayList<>();
    private InitScreen currentScreen;
    private int currentScreenIdx;
    private LinearLayout content;
    private LayoutInflater layoutInflater;

    public InitActivity() {
        screenList.add(new UserTermsConsentScreen());
        screenList.add(new UserAdsConsentScreen());
        content = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }


        setContentView(R.layout.activity_init);
        if (getSupportActionBar() != null) getSupportActionBar().hide();

        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        content = findViewById(R.id.content);

        layoutInflater = LayoutInflater.from(this);

        // Every screen is started before the first requestDisplay call, including screens that
        // later get skipped.
        for (int i = 0; i < screenList.size(); i++)
            screenList.get(i).start(this);


        // This is -1 because inflateNext increments before reading, so the first screen checked is
        // index 0.
        currentScreenIdx = -1;
        inflateNext();
    }

    // Shows the next screen that wants to be displayed, or opens the editor when none is left
    private void inflateNext() {
        content.removeAllViews();
        currentScreenIdx++;

        // The outgoing screen is detached and loses its connector before the next one is attached.
        if (currentScreen != null) {
            currentScreen.onDetach();
            currentScreen.setConnector(null);
        }

        while (screenList.size() > currentScreenIdx) {
            InitScreen nextScreen = screenList.get(currentScreenIdx);
            if (nextScreen.requestDisplay()) {
                nextScreen.setConnector(new InitScreen.Connector() {
                    @Override
                    public void requestClose() {
                        inflateNext();
                    }

                    @Override
                    public Activity getActivity() {
                        return InitActivity.this;
                    }
                });
                View inflated = nextScreen.inflate(content, this, layoutInflater);
                content.addView(inflated);
                // Sizes are edited only after addView, which ensures the child has layout params;
                // they are forced to fill the container.
                ViewGroup.LayoutParams layoutParams = inflated.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                inflated.setLayoutParams(layoutParams);
                currentScreen = nextScreen;
                nextScreen.onAttach();
                return;
            } else {
                // For example, if index 0 declines to display, the index becomes 1 and the ads
                // screen is tried. Once the index reaches 2, the loop ends.
                currentScreenIdx++;
            }
        }

        Intent i = new Intent(this, EditorActivity.class);
        startActivity(i);
        // Finishing removes this activity from the back stack, so pressing back in the editor does
        // not return to these screens.
        finish();
    }
}
