/*
 * Callback contract through which a caller asks to open a single FeedMedia item.
 */
package com.valrerix.enginestable.Activities.Social.Community.Activities;

import com.valrerix.enginestable.Activities.Social.Community.Core.FeedMedia;

public interface MediaListener {
    void openMedia(FeedMedia feedMedia);
}
