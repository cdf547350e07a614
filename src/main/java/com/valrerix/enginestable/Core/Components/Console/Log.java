/*
 * Holds one console entry: a tag, optional title, message and link, a color, and a repeat count
 * that Console raises instead of storing consecutive duplicates. The constructors with two, three
 * and four arguments cut the title and message to at most 500 characters. Every constructor that
 * takes a tag replaces a null tag with an empty OHString. An Editor and a JAVARuntime.Log wrapper
 * are created on first request and reused afterwards.
 */
package com.valrerix.enginestable.Core.Components.Console;

import com.valrerix.enginestable.Activities.Editor.Utils.Editor;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

public class Log {
    private Editor editor;
    JAVARuntime.Log run;
    /**
     * Starts at 1 for a new entry and grows each time Console folds an identical following entry
     * into this one.
     */
    public int quantity = 1;
    public OHString tag;
    public OHString tittle;
    public OHString message;
    public OHString link;
    public ColorINT color;

    public Log() {
        this.tag = new OHString();
    }

    public Log(OHString tag, OHString message) {
        this.tag = tag;
        if (tag == null) {
            this.tag = new OHString();
        }
        this.tittle = null;
        if (message != null) {
            // A message of 500 characters or more is cut with substring(0, 500); a shorter one is
            // kept as the same object.
            if (message.length() >= 500) {
                this.message = message.substring(0, 500);
            } else {
                this.message = message;
            }
        }
    }

    public Log(OHString tag, OHString message, OHString link) {
        this.tag = tag;
        if (tag == null) {
            this.tag = new OHString();
        }
        this.tittle = null;
        if (message != null) {
            if (message.length() >= 500) {
                this.message = message.substring(0, 500);
            } else {
                this.message = message;
            }
        }
        this.link = link;
    }

    public Log(OHString tag, OHString tittle, OHString message, OHString link) {
        this.tag = tag;
        if (tag == null) {
            this.tag = new OHString();
        }
        if (tittle != null) {
            if (tittle.length() >= 500) {
                this.tittle = tittle.substring(0, 500);
            } else {
                this.tittle = tittle;
            }
        }
        if (message != null) {
            if (message.length() >= 500) {
                this.message = message.substring(0, 500);
            } else {
                this.message = message;
            }
        }
        this.link = link;
    }

    /**
     * Stores every argument as given, without the 500-character cut the other constructors apply.
     */
    public Log(OHString tag, OHString tittle, OHString message, OHString link, ColorINT color) {
        this.tag = tag;
        if (tag == null) {
            this.tag = new OHString();
        }
        this.tittle = tittle;
        this.message = message;
        this.link = link;
        this.color = color;
    }

    public Editor getEditor() {
        if (this.editor == null) {
            this.editor = new Editor(false);
        }
        return this.editor;
    }

    /**
     * Created once and cached in run, so repeated calls return the same wrapper for this entry.
     */
    public JAVARuntime.Log toJAVARuntime() {
        JAVARuntime.Log log = this.run;
        if (log != null) {
            return log;
        }
        JAVARuntime.Log javaLog = new JAVARuntime.Log(this);
        this.run = javaLog;
        return javaLog;
    }
}
