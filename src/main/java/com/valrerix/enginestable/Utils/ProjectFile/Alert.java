/*
 * Holds an alert message text together with a flag that marks it important.
 */
package com.valrerix.enginestable.Utils.ProjectFile;

public class Alert {

    public String text;
    public boolean important;

    public Alert(String text, boolean important) {
        this.text = text;
        this.important = important;
    }

}
