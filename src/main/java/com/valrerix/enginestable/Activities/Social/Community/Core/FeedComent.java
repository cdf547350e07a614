/*
 * Mutable holder for one comment in the community feed, keeping the server's values, the like
 * count and date included, as strings together with a feed category. Apart from the plain getters
 * and setters, like and unLike adjust the stored like count in place.
 */
package com.valrerix.enginestable.Activities.Social.Community.Core;

import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

public class FeedComent {
    private String id;
    private String userid;
    private String text;
    /**
     * Like count kept as text; like and unLike parse it and write it back.
     */
    private String likesQuantity;
    private String createdAt;
    private String sentByUsername;
    private String partnerUser;
    private String admUser;
    /**
     * Feed category stored with the comment.
     */
    private FeedPost.Category category;

    public FeedComent(String id, String userid, String text, String likesQuantity, String createdAt, String sentByUsername, String partnerUser, String admUser, FeedPost.Category category) {
        this.id = id;
        this.userid = userid;
        this.text = text;
        this.likesQuantity = likesQuantity;
        this.createdAt = createdAt;
        this.sentByUsername = sentByUsername;
        this.partnerUser = partnerUser;
        this.admUser = admUser;
        this.category = category;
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
     * Parses the count with 0 passed as the fallback value, adds one and stores the result back as
     * a string, so 5 becomes 6.
     */
    public void like() {
        likesQuantity = Mathf.stringToInt(likesQuantity, 0) + 1 + "";
    }
    /**
     * Same as like but subtracts one; no lower bound is applied, so 0 becomes -1.
     */
    public void unLike() {
        likesQuantity = Mathf.stringToInt(likesQuantity, 0) - 1 + "";
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getSentByUsername() {
        return sentByUsername;
    }

    public void setSentByUsername(String sentByUsername) {
        this.sentByUsername = sentByUsername;
    }

    public String getPartnerUser() {
        return partnerUser;
    }

    public void setPartnerUser(String partnerUser) {
        this.partnerUser = partnerUser;
    }

    public String getAdmUser() {
        return admUser;
    }

    public void setAdmUser(String admUser) {
        this.admUser = admUser;
    }

    public FeedPost.Category getCategory() {
        return category;
    }

    public void setCategory(FeedPost.Category category) {
        this.category = category;
    }
}
