/*
 * Fills the hours-of-use page from the static UserProfile.info, which must be loaded before
 * construction. It reads the online and offline total entries for two circular bars and their
 * labels. It then asks Info for the three most-used non-total screens and lists each with its
 * time, falling back to a no-data message when none can be shown.
 */
package com.valrerix.enginestable.Activities.Utils.UserProfile;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.Locale;

public class HoursOfUseFragment extends Fragment{

    public HoursOfUseFragment(LinearLayout container, LayoutInflater inflater){
        super(
                new MLString("Hours of use", "Horas de uso").toString(),
                container, inflater, R.layout.fragment_user_profile_hoursofuse);

        String hoursNominal = new MLString("Hours", "Horas").toString();
        String minutesNominal = new MLString("Minutes", "Minutos").toString();

        CircularProgressBar onlineUsageBar = getView().findViewById(R.id.onlineusagecb),
                offlineUsageBar = getView().findViewById(R.id.offlineusagecb);

        Usage onlineUsage = UserProfile.info.findUsageToScreen(Usage.Online_Total),
                offlineUsage = UserProfile.info.findUsageToScreen(Usage.Offline_Total);

        // Missing total entries leave these at zero, so the bars and labels show nothing used
        // instead of failing.
        int onlineTime = 0, offlineTime = 0;
        float onlineHours = 0, offlineHours = 0;

        if(onlineUsage != null){
            onlineTime = onlineUsage.getSecondsInt();
            onlineHours = onlineUsage.toHours();
        }
        if(offlineUsage != null){
            offlineTime = offlineUsage.getSecondsInt();
            offlineHours = offlineUsage.toHours();
        }

        // The extra second keeps the divisor above zero when both totals are zero; e.g. online
        // 3600 and offline 0 gives 3601, so online shows about 99.97 percent and offline 0.
        int maxTime = onlineTime + offlineTime + 1;

        onlineUsageBar.setProgressMax(100);
        onlineUsageBar.setProgress(((float) onlineTime / (float)maxTime)*100);
        offlineUsageBar.setProgressMax(100);
        offlineUsageBar.setProgress(((float) offlineTime / (float)maxTime)*100);

        TextView onlineUsageTv = getView().findViewById(R.id.onlineusagetv),
                offlineUsageTv = getView().findViewById(R.id.offlineusagetv);

        // Labels pick a unit by size: 12.7 hours shows as 12 H (truncated), 2.5 as 2.5 H with one
        // decimal, and 0.5 as 30 M; the US locale keeps a dot as the decimal mark.
        if(onlineHours >= 10) {
            onlineUsageTv.setText((int) onlineHours + " " + "H");
        }else if(onlineHours >= 1) {
            onlineUsageTv.setText(String.format(Locale.US, "%.1f", onlineHours) + " " + "H");
        }else{
            onlineUsageTv.setText((int) (onlineHours * 60) + " " + "M");
        }
        if(offlineHours >= 10){
            offlineUsageTv.setText((int) offlineHours + " " + "H");
        }else if(offlineHours >= 1){
            offlineUsageTv.setText( String.format(Locale.US, "%.1f", offlineHours) + " " + "H");
        }else{
            offlineUsageTv.setText( (int)(offlineHours * 60) + " " + "M");
        }

        TextView most1Tv = getView().findViewById(R.id.most1);
        // Counts how many of the three most-used lines were filled, so the fallback below knows
        // whether any succeeded.
        int mostWorks = 0;

        // When fewer used screens exist, getMostUsedUsageOffseted returns null and the toHours
        // call throws; the catch then hides this line instead of leaving stale text.
        try{
            Usage usage = UserProfile.info.getMostUsedUsageOffseted(0);
            if(usage.toHours() >= 1){
                most1Tv.setText(usage.tittle + " - " + String.format(Locale.US, "%.1f", usage.toHours()) + " " + hoursNominal);
            }else{
                most1Tv.setText(usage.tittle + " - " + (int) (usage.toHours() * 60) + " " + minutesNominal);
            }
            most1Tv.setVisibility(View.VISIBLE);
            mostWorks++;
        }catch (Exception ex){
            ex.printStackTrace();
            most1Tv.setVisibility(View.GONE);
        }

        // Offset 1 asks for the second most used screen; the same null handling hides the line
        // when there is none.
        TextView most2Tv = getView().findViewById(R.id.most2);
        try{
            Usage usage = UserProfile.info.getMostUsedUsageOffseted(1);
            if(usage.toHours() >= 1){
                most2Tv.setText(usage.tittle + " - " + String.format(Locale.US, "%.1f", usage.toHours()) + " " + hoursNominal);
            }else{
                most2Tv.setText(usage.tittle + " - " + (int) (usage.toHours() * 60) + " " + minutesNominal);
            }
            most2Tv.setVisibility(View.VISIBLE);
            mostWorks++;
        }catch (Exception ex){
            ex.printStackTrace();
            most2Tv.setVisibility(View.GONE);
        }

        // Offset 2 gives the third entry under the same rules.
        TextView most3Tv = getView().findViewById(R.id.most3);
        try{
            Usage usage = UserProfile.info.getMostUsedUsageOffseted(2);
            if(usage.toHours() >= 1){
                most3Tv.setText(usage.tittle + " - " + String.format(Locale.US, "%.1f", usage.toHours()) + " " + hoursNominal);
            }else{
                most3Tv.setText(usage.tittle + " - " + (int) (usage.toHours() * 60) + " " + minutesNominal);
            }
            most3Tv.setVisibility(View.VISIBLE);
            mostWorks++;
        }catch (Exception ex){
            ex.printStackTrace();
            most3Tv.setVisibility(View.GONE);
        }

        // With no line filled, the first line is reused for the message and made visible again
        // after its catch hid it.
        if(mostWorks <= 0){
            most1Tv.setText(new MLString("No data yet", "Sem dados ainda").toString());
            most1Tv.setVisibility(View.VISIBLE);
        }

    }

}
