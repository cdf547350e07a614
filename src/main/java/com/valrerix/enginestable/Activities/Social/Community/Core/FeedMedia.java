package com.valrerix.enginestable.Activities.Social.Community.Core;

/**
 * One media item of a community post: the server's image id and its video link ("null" or empty
 * when it is a plain image). The post that lists it sets itself as the parent, so the viewers can
 * tell which community category to load the image from.
 */
public class FeedMedia {
    private String id;
    private String videoLink;
    private FeedPost parentPost;

    public FeedMedia(String id, String videoLink) {
        this.id = id;
        this.videoLink = videoLink;
    }

    public String getId() {
        return id;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public FeedPost getParentPost() {
        return parentPost;
    }

    public void setParentPost(FeedPost parentPost) {
        this.parentPost = parentPost;
    }
}
