/*
 * Queued upload entry pairing a tag with rendered trace text; equality is identity, since equals
 * isn't overridden.
 */
package com.valrerix.enginestable.Utils;

class StackTrace {
    public String tag;
    public String stackTrace;

    public StackTrace(String tag, String stackTrace){
        this.tag = tag;
        this.stackTrace = stackTrace;
    }
}
