/*
 * Holds one community feed item as received from the server, with counts and dates kept as
 * strings. The full constructor always builds a Post and points each of its media items back to
 * it. The one-argument constructor builds an item carrying only a Type, such as a publish or
 * upload slot, and leaves every other field empty. Several getters replace null values on first
 * read and store the replacement, so later reads return the same value.
 */
package com.valrerix.enginestable.Activities.Social.Community.Core;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;

import java.util.LinkedList;
import java.util.List;

public class FeedPost {
    /**
     * likesQuantity and comentsQuantity are text, so like and unLike parse them before changing
     * them.
     */
    private String id, userid, text, likesQuantity, comentsQuantity, createdAt, appversion, sentByUsername, partenerUser, admUser;
    private FeedComent coment;
    private List<FeedMedia> mediaList;
    private Category category;
    private Type type;
    /**
     * Public and writable; nothing in this class reads it.
     */
    public RecyclerView.ViewHolder tempHolder;
    private int viewQuantity = 0;


    /**
     * The type is always Post here. A null or empty mediaList is stored as given and no parent
     * links are set.
     */
    public FeedPost(String id, String userid, String text, String likesQuantity, String comentsQuantity, String createdAt, String appversion, String sentByUsername, String partenerUser, String admUser, FeedComent coment, List<FeedMedia> mediaList, Category category, int viewQuantity) {
        this.id = id;
        this.userid = userid;
        this.text = text;
        this.likesQuantity = likesQuantity;
        this.comentsQuantity = comentsQuantity;
        this.createdAt = createdAt;
        this.appversion = appversion;
        this.sentByUsername = sentByUsername;
        this.partenerUser = partenerUser;
        this.admUser = admUser;
        this.coment = coment;
        this.mediaList = mediaList;
        type = Type.Post;
        this.category = category;
        this.viewQuantity = viewQuantity;
        if (mediaList != null) {
            if (mediaList.size() > 0) {
                for (FeedMedia i : mediaList) {
                    i.setParentPost(this);
                }
            }
        }
    }

    /**
     * Only the type is set; viewQuantity stays 0 and every reference field is null until the
     * getters or setters fill it.
     */
    public FeedPost(Type type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLikesQuantity() {
        return likesQuantity;
    }

    public void setLikesQuantity(String likesQuantity) {
        this.likesQuantity = likesQuantity;
    }

    /**
     * Parses the count with 0 as the fallback and adds one, so "7" becomes "8".
     */
    public void like() {
        likesQuantity = "" + (Mathf.stringToInt(likesQuantity, 0) + 1);
    }

    /**
     * Has no lower limit, so "0" becomes "-1".
     */
    public void unLike() {
        likesQuantity = "" + (Mathf.stringToInt(likesQuantity, 0) - 1);
    }

    public String getComentsQuantity() {
        return comentsQuantity;
    }

    public void setComentsQuantity(String comentsQuantity) {
        this.comentsQuantity = comentsQuantity;
    }

    /**
     * A null or empty date is replaced by a two-language placeholder and stored, so the check runs
     * only until a value exists.
     */
    public String getCreatedAt() {
        if (createdAt == null || createdAt.isEmpty()) {
            createdAt = new MLString("Missing date", "Sem data de publicação").toString();
        }
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public String getSentByUsername() {
        if (sentByUsername == null || sentByUsername.isEmpty()) {
            sentByUsername = new MLString("Missing username", "Usuário não identificado").toString();
        }
        return sentByUsername;
    }

    public void setSentByUsername(String sentByUsername) {
        this.sentByUsername = sentByUsername;
    }

    /**
     * Only null becomes ""; an empty string is returned unchanged.
     */
    public String getPartenerUser() {
        if (partenerUser == null) {
            partenerUser = "";
        }
        return partenerUser;
    }

    public void setPartenerUser(String partenerUser) {
        this.partenerUser = partenerUser;
    }

    public String getAdmUser() {
        if (admUser == null) {
            admUser = "";
        }
        return admUser;
    }

    public void setAdmUser(String admUser) {
        this.admUser = admUser;
    }

    public FeedComent getComent() {
        return coment;
    }

    public void setComent(FeedComent coment) {
        this.coment = coment;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * A list created here is empty. Media added to it later do not get setParentPost, which only
     * the full constructor calls.
     */
    public List<FeedMedia> getMediaList() {
        if (mediaList == null) {
            mediaList = new LinkedList<>();
        }
        return mediaList;
    }

    public void setMediaList(List<FeedMedia> mediaList) {
        this.mediaList = mediaList;
    }

    /**
     * Post comes from the full constructor; Publish and Upload are set only through the
     * one-argument constructor or setType.
     */
    public enum Type {Post, Publish, Upload}


    public enum Category {Feed, Official, AskHelp, BugReport}

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public int getViewQuantity() {
        return viewQuantity;
    }

    public void setViewQuantity(int viewQuantity) {
        this.viewQuantity = viewQuantity;
    }
}
