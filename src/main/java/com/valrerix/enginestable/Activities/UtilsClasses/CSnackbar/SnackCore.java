/*
 * Keeps the first-in, first-out queue of snackbar messages and the listening bars in static lists
 * shared by every bar. Each queue change, and refreshMessage, notifies every non-null listener so
 * each bar redisplays the current head.
 */
package com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar;

import java.util.LinkedList;
import java.util.List;

public class SnackCore{

    public static List<SnackMessage> messages = new LinkedList<>();
    public static List<Listeners> listeners = new LinkedList<>();

    /**
     * Notifies all listeners without changing the queue, so every bar redisplays the current head.
     */
    public static void refreshMessage(SnackMessage message){
        notifySnacks();
    }

    /**
     * Appends to the tail, so the message waits behind any already queued; adding the same message
     * twice queues it twice.
     */
    public static void addMessage(SnackMessage message){
        messages.add(message);
        notifySnacks();
    }

    /**
     * Removes only the first equal entry, and notifies even when nothing was removed.
     */
    public static void removeMessage(SnackMessage message){
        messages.remove(message);
        notifySnacks();
    }

    public static boolean messageExist(SnackMessage message){
        return messages.contains(message);
    }

    public static void notifySnacks(){
        if (listeners != null)
            if (listeners.size() > 0)
                for (Listeners listener : listeners){
                    if (listener != null)
                        listener.notifySnack();
                }
    }

}
