/*
 * Holds level, current XP and required XP as the server's text values.
 */
package com.valrerix.enginestable.Activities.Utils.UserProfile;

public class Levels {
    public String level;
    public String xp;
    public String requiredXP;
}
