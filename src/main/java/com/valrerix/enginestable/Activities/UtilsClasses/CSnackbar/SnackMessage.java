package com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar;

/**
 * One message of the SnackCore queue: text, title, icon and background colour resources, and how
 * long CSnackbar keeps it before removing it (NO_AUTO_CANCEL: until the owner removes it).
 */
public class SnackMessage {

    public enum Time {
        SHORT, MEDIUM, LONG, BIGLONG, NO_AUTO_CANCEL
    }

    public String message;
    public String tittle;
    public int icon;
    public int color;
    public Time time;
    public MessageCallbacks messageCallbacks;

    public SnackMessage(String message, String tittle, int icon, int color, Time time) {
        this.message = message;
        this.tittle = tittle;
        this.icon = icon;
        this.color = color;
        this.time = time;
    }

    public SnackMessage(String message, String tittle, int icon, int color, Time time, MessageCallbacks messageCallbacks) {
        this(message, tittle, icon, color, time);
        this.messageCallbacks = messageCallbacks;
    }
}
