/*
 * Dialog-like consent activity with no title bar. Touching outside it closes it, and its link
 * opens the terms page through Device.openURL. The accept button stores a FacebookTerms(true)
 * object as JSON, calls logFacebookEvents and finishes.
 */
package com.valrerix.enginestable.Activities.Utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Home.FacebookTerms;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Utils.Device;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;

public class FacebookConsent extends Activity
{
    public static String fileName;
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_facebookconsent);

        // Closing by an outside touch writes nothing, so consent is recorded only through the
        // button.
        setFinishOnTouchOutside(true);

        context = this;

        TextView textView19 = (TextView) findViewById(R.id.textView19);
        textView19.setText(new MLString(
                "Open terms and conditions",
                "Ler os termos e condições"
        ).toString());

        textView19.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Device.openURL("https://www.facebook.com/terms.php", context);
            }
        });

        Button customButton = (Button) findViewById(R.id.button18);

        customButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FacebookTerms facebookTerms = new FacebookTerms(true);

                try
                {
                    // The file is facebook/terms.config under the settings directory. A failed
                    // write is only printed, and the activity still finishes.
                    Core.classExporter.exportJsonToRoot(Core.settingsController.editor.getSettingsDirectory(context) + "/facebook/terms.config", Core.classExporter.getBuilder().toJson(facebookTerms));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                logFacebookEvents();
                finish();
            }
        });
    }

    public void logFacebookEvents()
    {
    }


}
