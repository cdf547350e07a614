/*
 * Holds one replacement rule for StringUtils.replaceTagsFromText: left and right regex fragments
 * that bracket a span, plus the ReplaceInterface that rewrites the captured text.
 */
package com.valrerix.enginestable.Engines.Utils.StringFunctions;

public class Tags {
    private String leftTag;
    private String rightTag;
    private ReplaceInterface replaceInterface;

    /**
     * All three values are stored as given, and replaceTagsFromText calls the interface without a
     * null check.
     */
    public Tags(String leftTag, String rightTag, ReplaceInterface replaceInterface) {
        this.leftTag = leftTag;
        this.rightTag = rightTag;
        this.replaceInterface = replaceInterface;
    }

    public String getLeft() {
        return leftTag;
    }

    public void setLeftTag(String leftTag) {
        this.leftTag = leftTag;
    }

    public String getRight() {
        return rightTag;
    }

    public void setRightTag(String rightTag) {
        this.rightTag = rightTag;
    }

    public ReplaceInterface getReplaceInterface() {
        return replaceInterface;
    }

    public void setReplaceInterface(ReplaceInterface replaceInterface) {
        this.replaceInterface = replaceInterface;
    }
}
