/*
 * Interface of three callbacks, taking a media item, a post, or nothing, to open media, a post, or
 * the publishing view.
 */
package com.valrerix.enginestable.Activities.Social.Community.Core.Adapters;

import com.valrerix.enginestable.Activities.Social.Community.Core.FeedMedia;
import com.valrerix.enginestable.Activities.Social.Community.Core.FeedPost;

public interface AdapterToFragment {
    void openMedia(FeedMedia feedMedia);

    void openPost(FeedPost feedPost);

    void openPublish();
}
