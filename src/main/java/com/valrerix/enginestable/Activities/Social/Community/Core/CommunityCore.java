/*
 * Shared static state and helpers for the community screens: visibility listeners, the selected
 * post and media, a refresh hook, and a queue of posts waiting to upload. addPostUpload appends to
 * the queue and starts executeUploads when no chain is running. executeUploads posts the head
 * item's text, then uploadMedias sends its images one at a time with the post ID the server
 * returned, and when none remain the post is dropped and the next one starts. The runningUploads
 * flag keeps a single chain alive, and refreshs is told to refresh before each post and when the
 * queue empties.
 */
package com.valrerix.enginestable.Activities.Social.Community.Core;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Utils.ImageUtils;
import com.valrerix.enginestable.Utils.Post.PostAsync;
import com.valrerix.enginestable.Utils.Post.PostUtils;
import com.valrerix.enginestable.Utils.Post.UploadUriAsync;
import com.valrerix.enginestable.Utils.Post.objects.FUUriParameters;
import com.valrerix.enginestable.Utils.Post.objects.Json;
import com.valrerix.enginestable.Utils.Post.objects.PostInterface;
import com.valrerix.enginestable.Utils.Post.objects.PostParameters;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public abstract class CommunityCore {

    /**
     * How many failed attempts a single image gets before uploadMedias gives up on it and moves
     * on.
     */
    public static int MAX_UPLOAD_TRIES = 3;

    public static List<OnVisibleListener> onVisibleListenerList = new LinkedList<>();

    public static FeedPost selectedPost;
    public static FeedMedia selectedMedia;
    public static Refreshs refreshs;

    /**
     * Adds the listener and then strips every null entry, so adding null leaves the list
     * unchanged.
     */
    public static void addVisibleListener(OnVisibleListener visibleListener) {
        onVisibleListenerList.add(visibleListener);

        onVisibleListenerList.removeAll(Collections.singleton(null));
    }

    /**
     * Notifies each non-null listener in insertion order.
     */
    public static void callVisbleListeners(boolean visible) {
        for(OnVisibleListener visibleListener : onVisibleListenerList) {
            if(visibleListener != null) visibleListener.onVisible(visible);
        }
    }

    /**
     * True from the moment an upload chain starts until executeUploads finds the queue empty; it
     * stops addPostUpload from starting a second chain.
     */
    private static boolean runningUploads = false;
    public static List<PostUpload> postUploads = new LinkedList<>();
    /**
     * Recreates the queue if it was set to null, so callers always get a list.
     */
    public static List<PostUpload> getPostUploads() {
        if(postUploads == null) postUploads = new LinkedList<>();
        return postUploads;
    }
    public static void addPostUpload(final PostUpload postUpload, final Context context) {
        getPostUploads().add(postUpload);
        if(!runningUploads) executeUploads(context);
    }

    public static void executeUploads(final Context context) {
        if(getPostUploads().size() > 0) {
            if(refreshs != null) refreshs.refreshAll();
            runningUploads = true;

            // The head item stays in the queue until its images finish or its text post fails; it
            // is only removed in those callbacks.
            final PostUpload currentUpload = getPostUploads().get(0);
            final PostAsync postAsync = new PostAsync(new PostInterface() {
                @Override
                public void processFinish(String result) {
                    System.out.println(result);
                    Object object = Json.stringToObject(result);
                    String UploadedToID = Json.getValueFromObject(object, "id");
                    currentUpload.setUploadedToID(UploadedToID);

                    currentUpload.setRequestReturn(1);
                    uploadMedias(currentUpload, context);
                }

                @Override
                public void processError(String result) {
                    System.out.println("ERROR: " + result);
                    currentUpload.setRequestReturn(2);
                    getPostUploads().remove(currentUpload);

                    int error = PostUtils.checkError(result, context, null);
                    if(error != 1) {
                        Object object = Json.stringToObject(result);
                        Json.getValueFromObject(object, "error_code");
                    }

                    executeUploads(context);
                }
            });

                // Official posts send both language texts; every other type sends the filtered
                // text. Both send the device language and the image count, for example 3 for three
                // attached images.
                HashMap<String, String> params;
                    if (currentUpload.getType() == PostUpload.Type.Official) {
                        params = new HashMap<String, String>() {{
                            put("text_gl", currentUpload.getText_gl());
                            put("text_pt", currentUpload.getText_pt());
                            put("language", Locale.getDefault().getLanguage());
                            put("imgQuantity", "" + currentUpload.getMediaUploadList().size());
                        }};
                    } else {
                        params = new HashMap<String, String>() {{
                            put("text", currentUpload.getTextFiltered());
                            put("language", Locale.getDefault().getLanguage());
                            put("imgQuantity", "" + currentUpload.getMediaUploadList().size());
                        }};
                    }



                    // Session token entries are merged last, so they replace any same-named key
                    // built above.
                    params.putAll(Core.settingsController.userController.getPostToken(context));

                    // The endpoint folder comes from the post type, so each type posts to its own
                    // post.php.
                    postAsync.execute(new PostParameters(
                            Core.settingsController.serverPreferences.getUrl(getServerPackageFromType(currentUpload.getType()), "post.php"),
                            params,
                            context
                    ));

        } else {
            runningUploads = false;

            if(refreshs != null) refreshs.refreshAll();
            //No post to upload
        }
    }

    /**
     * Uploads the head image of the post with its post ID and video link, and calls itself from
     * each callback until the list is empty. A success removes the image; a failure counts a try
     * and resends the same image, dropping it once its try count has reached MAX_UPLOAD_TRIES.
     */
    public static void uploadMedias(final PostUpload postUpload, final Context context) {
        if(postUpload.getMediaUploadList().size() > 0) {
            final PendingMediaUpload mediaUpload = postUpload.getMediaUploadList().get(0);

            PostInterface postInterface = new PostInterface() {
                @Override
                public void processFinish(String result) {
                    System.out.println("UPLOAD RESULT " + result);
                    postUpload.getMediaUploadList().remove(mediaUpload);
                    uploadMedias(postUpload, context);
                }

                @Override
                public void processError(String result) {
                    if(mediaUpload.getUploadTries() >= MAX_UPLOAD_TRIES) {
                        postUpload.getMediaUploadList().remove(mediaUpload);
                    } else {
                        mediaUpload.addUploadTries();
                    }

                    uploadMedias(postUpload, context);
                    System.out.println("UPLOAD RESULT ERRROR " + result);
                    Object object = Json.stringToObject(result);
                    String error_code = Json.getValueFromObject(object, "error_code");

                    "0x0005".equals(error_code);
                }
            };

            UploadUriAsync uploadUriAsync = new UploadUriAsync(postInterface);
            uploadUriAsync.execute(new FUUriParameters(
                    mediaUpload.getUri(),
                    Core.settingsController.serverPreferences.getUrl(getServerPackageFromType(postUpload.getType()), "uploadImage.php"),
                    new String[]{
                            "postid=" + postUpload.getUploadedToID(),
                            "videolink=" + mediaUpload.getVideoLink()
                    },
                    null,
                    context
            ));
        } else {
            //Finish upload
            getPostUploads().remove(postUpload);
            // With no images left the post is done, so it leaves the queue and the next post
            // begins.
            executeUploads(context);
        }
    }

    /**
     * Maps a feed category to its server folder; an unmatched category gives an empty string.
     */
    public static String getServerPackageFromCategory(FeedPost.Category category) {
        if(category == FeedPost.Category.Feed) return "backend/view/community/feed/";
        if(category == FeedPost.Category.Official) return "backend/view/community/official/";
        if(category == FeedPost.Category.AskHelp) return "backend/view/community/askhelp/";
        if(category == FeedPost.Category.BugReport) return "backend/view/community/bugreport/";

        return "";
    }

    /**
     * Same folders keyed by upload type; Unsselected or any other value gives an empty string.
     */
    public static String getServerPackageFromType(PostUpload.Type type) {
        if(type == PostUpload.Type.Feed) return "backend/view/community/feed/";
        if(type == PostUpload.Type.Akshelp) return "backend/view/community/askhelp/";
        if(type == PostUpload.Type.Bugreport) return "backend/view/community/bugreport/";
        if(type == PostUpload.Type.Official) return "backend/view/community/official/";

        return "";
    }

    //Avatar drawning
    public static void setAvatar(TextView textView, ImageView imageViews, String user, Context context) {
        // Builds up to two initials: with a space, the first letter plus the first letter of the
        // next non-empty word, so John Smith gives JS; without one, the first two characters, so
        // Bob gives Bo, Al stays Al and A becomes A with a trailing space.
        try {
            String[] userS = null;
            String userS1 = "";
            if (user.contains(" ")) {
                userS = user.split(" ");

                if(userS.length >= 2) {
                    for (int i = 1; i < userS.length; i++) {
                        if (userS[i] != null && !userS[i].isEmpty() && !userS[i].startsWith(" ")) {
                            userS1 = userS[i].substring(0, 1);
                            break;
                        }
                    }
                    if(userS1.isEmpty()) userS1 = user.substring(1, 2);
                } else {
                    // A name like Ab followed by a space splits to one word, since trailing empty
                    // pieces are dropped, so the second character is taken and the result is Ab.
                    userS1 = user.substring(1, 2);
                }
            }

            if (userS == null) {
                if (user.length() >= 3) {
                    user = user.substring(0, 2);
                } else if (user.length() < 2) {
                    user += " ";
                }
            } else {
                try {
                    user = user.substring(0, 1) + userS1;
                } catch (Exception e) {
                    user = "";
                }
            }
            textView.setText(user);

            // Red and green come from the two initials' lowercase character codes, passed with the
            // letter range 97 to 122 and the target range 20 to 220, and blue is their average;
            // any failure, such as an empty result, is printed and leaves the badge untinted.
            int red = (int) Mathf.rangeConverter(user.toLowerCase().charAt(0), 97, 122, 20, 220);
            int green = (int) Mathf.rangeConverter(user.toLowerCase().charAt(1), 97, 122, 20, 220);
            ColorINT colorINT = new ColorINT(red, green, (red + green) / 2.0F);
            ImageUtils.setColorFilter(imageViews, context, colorINT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
