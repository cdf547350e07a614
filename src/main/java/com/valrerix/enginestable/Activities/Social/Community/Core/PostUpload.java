/*
 * Collects a post being composed before upload: the raw text, pending media items, a target Type,
 * and two counters. requestedUploadMedia is set from the list size once, at construction. Later
 * changes to the list do not update it, so it can differ from getMediaUploadList().size().
 * getTextFiltered runs the stored text through BadWordFilter on every call and never changes the
 * stored text.
 */
package com.valrerix.enginestable.Activities.Social.Community.Core;

import com.valrerix.enginestable.Utils.BadWordFilter;

import java.util.LinkedList;
import java.util.List;

public class PostUpload {
    private String text, uploadedToID, text_gl, text_pt;
    private List<PendingMediaUpload> mediaUploadList;
    private Type type;
    private int requestedUploadMedia, requestReturn;

    /**
     * With a null list requestedUploadMedia stays 0, and getMediaUploadList later supplies an
     * empty list.
     */
    public PostUpload(String text, List<PendingMediaUpload> mediaUploadList, Type type) {
        this.text = text;
        this.mediaUploadList = mediaUploadList;
        this.type = type;
        if (mediaUploadList != null) {
            this.requestedUploadMedia = mediaUploadList.size();
        }
    }

    public String getText() {
        return text;
    }

    public String getTextFiltered() {
        return BadWordFilter.getCensoredText(text);
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The lazily created list is stored and returned directly, so items a caller adds become part
     * of this upload.
     */
    public List<PendingMediaUpload> getMediaUploadList() {
        if (mediaUploadList == null) {
            mediaUploadList = new LinkedList<>();
        }
        return mediaUploadList;
    }

    public void setMediaUploadList(List<PendingMediaUpload> mediaUploadList) {
        this.mediaUploadList = mediaUploadList;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getUploadedToID() {
        return uploadedToID;
    }

    public void setUploadedToID(String uploadedToID) {
        this.uploadedToID = uploadedToID;
    }

    public int getRequestReturn() {
        return requestReturn;
    }

    public void setRequestReturn(int requestReturn) {
        this.requestReturn = requestReturn;
    }

    public int getRequestedUploadMedia() {
        return requestedUploadMedia;
    }

    public void setRequestedUploadMedia(int requestedUploadMedia) {
        this.requestedUploadMedia = requestedUploadMedia;
    }

    public String getText_gl() {
        return text_gl;
    }

    public void setText_gl(String text_gl) {
        this.text_gl = text_gl;
    }

    public String getText_pt() {
        return text_pt;
    }

    public void setText_pt(String text_pt) {
        this.text_pt = text_pt;
    }

    public enum Type {Feed, Akshelp, Bugreport, Unsselected, Official}
}
