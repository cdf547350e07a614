/*
 * One usage record for a screen: its id, title and seconds all arrive as strings, and the
 * constants give the numeric screen ids, with 14 and 15 marking the offline and online totals.
 */
package com.valrerix.enginestable.Activities.Utils.UserProfile;

import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

public class Usage {
    public String screen;
    public String tittle;
    public String seconds;

    public static final int Projects_Screen = 1;
    public static final int Community = 2;
    public static final int Marketplace = 3;
    public static final int Tutorials = 4;
    public static final int Cloud_Build = 5;
    public static final int Scene_Editor = 6;
    public static final int Game_View = 7;
    public static final int UI_Editor = 8;
    public static final int HPOP_Editor = 9;
    public static final int Scripting = 10;
    public static final int Animation_Editor = 11;
    public static final int Terrain_Editor = 12;
    public static final int Custom_Modules = 13;
    public static final int Offline_Total = 14;
    public static final int Online_Total = 15;

    public Usage(String screen, String tittle, String seconds){
        this.screen = screen;
        this.tittle = tittle;
        this.seconds = seconds;
    }

    public int getSecondsInt(){
        return Mathf.stringToInt(seconds);
    }

    public float toHours(){
        // Divides seconds by 60 twice in float math; e.g. 5400 seconds gives 1.5 hours.
        return ((getSecondsInt()/60f)/60f);
    }

    public boolean compareScreen(int screen){
        // Compares by text, so the int is turned into its decimal string before matching the
        // stored id.
        return this.screen.equals(""+screen);
    }
}
