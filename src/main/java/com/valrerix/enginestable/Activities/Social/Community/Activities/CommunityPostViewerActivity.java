/*
 * Shows one community post taken from CommunityCore.selectedPost: its author, date, formatted
 * text, like and comment counts, and a media strip built from YouTube and build links found in the
 * text plus the post's uploaded images. createView binds the views and hands off to workPost,
 * which wires the listeners, fills the strip through the static createImageList and, unless the
 * post is Official, creates the comments adapter and asks for the first page. Comment pages are
 * fetched by downloadMore, parsed by createList and appended by addPosts, while the downloading
 * flag keeps only one request in flight. Scrolling near the end of the comment list asks for the
 * next page. The player and web views in the strip are released in onDestroy.
 */
package com.valrerix.enginestable.Activities.Social.Community.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputEditText;
import com.valrerix.enginestable.Activities.Editor.Utils.ClickListener;
import com.valrerix.enginestable.Activities.Editor.Utils.LinkPair;
import com.valrerix.enginestable.Activities.Editor.Utils.LinkableTextView;
import com.valrerix.enginestable.Activities.Social.Community.Core.Adapters.CommentsAdapter;
import com.valrerix.enginestable.Activities.Social.Community.Core.CommunityCore;
import com.valrerix.enginestable.Activities.Social.Community.Core.FeedComent;
import com.valrerix.enginestable.Activities.Social.Community.Core.FeedMedia;
import com.valrerix.enginestable.Activities.Social.Community.Core.FeedPost;
import com.valrerix.enginestable.Activities.Utils.UserProfile.UserProfile;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.Listener;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.PopupDialog;
import com.valrerix.enginestable.Activities.UtilsClasses.SocialActivity;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.ReplaceInterface;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.Tags;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.BadWordFilter;
import com.valrerix.enginestable.Utils.ImageUtils;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.Post.PostAsync;
import com.valrerix.enginestable.Utils.Post.PostUtils;
import com.valrerix.enginestable.Utils.Post.objects.Json;
import com.valrerix.enginestable.Utils.Post.objects.PostInterface;
import com.valrerix.enginestable.Utils.Post.objects.PostParameters;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityPostViewerActivity extends SocialActivity {
    /**
     * requested stops the scroll listener from firing another page request while the list stays
     * near its end. downloading is set for the whole life of a comments request.
     */
    private boolean requested, downloading;
    private TextView username, datetime, text, likes, comments;
    private ImageView avatar, likesIcon;
    private TextView thumbText;
    private View openUser1, openUser2, menu, openPost1, mediaContent, openLikes, openComments;
    private ViewPager mediaPager;
    private SmartTabLayout mediaTabs;
    private LinearLayout mediaListContent;
    private List<FeedComent> commentsList;
    /**
     * Page size sent as "limit" with each comments request. The offset is the current size of the
     * comments list.
     */
    private int postDownloadQuantity = 20;
    private RecyclerView commentsRecycler;
    private CommentsAdapter myAdapter;
    private View sendComment;
    private TextInputEditText commentEdit;
    private FeedPost post;
    private NestedScrollView scrollView;
    private View commentLayout;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Both hold this activity so the anonymous listeners below can pass it to helpers expecting a
     * Context or an Activity.
     */
    private Context context;
    private Activity activity;

    public CommunityPostViewerActivity() {
        // The layout is handed to the base class, which inflates it and later passes its root to
        // createView.
        super(R.layout.activity_community_postviewer);

        restartWhenChangeOrientation = false;
        allowExitPopup = false;
    }

    @Override
    public void createView(View main, Bundle savedInstanceState) {
        super.createView(main, savedInstanceState);
        super.setTittle(new MLString("Publication", "Publicação").toString());

        // The post is handed over through a static field on CommunityCore rather than through the
        // Intent, so the caller must set it before starting this activity.
        post = CommunityCore.selectedPost;

        if (post == null) {
            try{
                Toast.makeText(this, "Invalid post", Toast.LENGTH_SHORT).show();
            }catch (Exception e){
                e.printStackTrace();
            }
            // Returning here leaves every view field null. onDestroy still calls clearMediaContent
            // with the null container, and that method's try block absorbs the resulting
            // exception.
            exit();
            return;
        }

        context = this;
        activity = this;

        username = main.findViewById(R.id.username);
        datetime = main.findViewById(R.id.datetime);
        text = main.findViewById(R.id.text);
        likes = main.findViewById(R.id.likes);
        comments = main.findViewById(R.id.comments);
        avatar = main.findViewById(R.id.thumb);
        thumbText = main.findViewById(R.id.thumbText);
        likesIcon = main.findViewById(R.id.likesIcon);

        openUser1 = main.findViewById(R.id.openuser);
        openUser2 = main.findViewById(R.id.openuser1);
        menu = main.findViewById(R.id.menu);
        openPost1 = main.findViewById(R.id.openpost);
        mediaContent = main.findViewById(R.id.openpost2);

        openLikes = main.findViewById(R.id.openlikes);
        openComments = main.findViewById(R.id.opencomments);

        mediaPager = main.findViewById(R.id.imagesPager);
        mediaTabs = main.findViewById(R.id.imagestab);

        mediaListContent = main.findViewById(R.id.mediaContent);

        commentsRecycler = main.findViewById(R.id.commentsrecycler);

        sendComment = main.findViewById(R.id.sendComment);
        commentEdit = main.findViewById(R.id.commentEdit);

        scrollView = main.findViewById(R.id.scrollview);

        commentLayout = main.findViewById(R.id.commentLayout);

        // Runs only after every findViewById above, since workPost and the comment methods read
        // these fields without null checks.
        workViews();

    }

    @Override
    public void onBackPressed() {
        // The first back press from a scrolled position only scrolls back to the top. Only a press
        // made while already at the top leaves the screen.
        if(scrollView.getScrollY() == 0){
            super.onBackPressed();
        }else{
            scrollView.smoothScrollTo(0,0);
        }
    }

    private void workViews() {
        workPost();
    }

    private void createPopupDialog() {
        // Any earlier dialog is destroyed before it is replaced, so only one popup belongs to this
        // screen at a time. Both callbacks are empty, so the dialog shows progress and errors but
        // triggers nothing.
        if (popupDialog != null) {
            popupDialog.destroy();
        }
        popupDialog = new PopupDialog(context, new Listener() {
            @Override
            public void onOk() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

//POST WORK
    private void workPost(){

        username.setText(post.getSentByUsername());
        username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfile.show(post.getUserid(), activity);
            }
        });
        datetime.setText(post.getCreatedAt());
        // true makes the links found in the text clickable, on top of the formatting.
        prepareText(post.getText(), context, text, true);

        likes.setText(post.getLikesQuantity());
        comments.setText(post.getComentsQuantity());

        CommunityCore.setAvatar(thumbText, avatar, post.getSentByUsername(), context);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfile.show(post.getUserid(), activity);
            }
        });

        View.OnClickListener emptyListner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };

        View.OnClickListener likeListner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requestLogin is checked on each tap, so a like request is sent only when it
                // reports a logged-in user.
                if (Core.settingsController.userController.requestLogin(context)) {
                    like(post, likes);
                }
            }
        };

        View.OnClickListener commentListner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };

        openUser1.setOnClickListener(emptyListner);
        openUser2.setOnClickListener(emptyListner);
        openLikes.setOnClickListener(likeListner);
        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Core.settingsController.userController.requestLogin(context)) {
                    if(verifyComment()){
                        sendComment();
                    }
                }
            }
        });

        // The menu shows only when someone is logged in and the post's user ID equals theirs.
        // Every other case hides it and drops its listener.
        if (Core.settingsController.userController.isLogged()) {
            if (post.getUserid().equals(Core.settingsController.userController.getUserID())) {

                menu.setVisibility(View.VISIBLE);
                menu.setOnClickListener(commentListner);
            } else {
                menu.setVisibility(View.GONE);
                menu.setOnClickListener(null);
            }
        } else {
            menu.setVisibility(View.GONE);
            menu.setOnClickListener(null);
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mediaContent.getLayoutParams();

        int imagesHeight = layoutParams.height;
        // The width is derived from the layout's fixed media height through Mathf.matchAspectRatio
        // with a 16:9 ratio, and every player, web view and image in the strip gets that same
        // size.
        int imageWidth = (int) Mathf.matchAspectRatio(16, 9, imagesHeight);

        createImageList(mediaContent, mediaListContent, post,
                imageWidth, imagesHeight, context, new MediaListener() {
                    @Override
                    public void openMedia(FeedMedia media) {
                        openMediaAct(media);
                    }
                });


        // Official posts get no comment section: the adapter is never created and no comments are
        // requested, so the scroll listener and refresh never run for them.
        if (post.getCategory() == FeedPost.Category.Official) {
            openComments.setVisibility(View.GONE);

            commentsRecycler.setVisibility(View.GONE);

            commentLayout.setVisibility(View.GONE);
        } else {
            createAdapter(context);
            // false marks this as a user-visible load, so downloadMore shows the progress popup.
            downloadMore(context, false);
        }

    }

    /**
     * Turns plain post text into styled, clickable text. URLs are first swapped for colored
     * labels, then the custom markers become HTML tags, then line breaks become <br>, and finally
     * the result is parsed with Html.fromHtml. Each URL also yields a LinkPair whose listener
     * opens the pair's extra text through Core.eventListeners.openUrl; the matched link is always
     * passed as the last constructor argument.
     */
    public static void prepareText(String text, Context context, TextView ip, boolean addLinkInteractions) {
        String regex = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        String newText = text;
        Matcher m = p.matcher(text);

        // Every link label takes the theme's primary color, both as the hex used in the font tag
        // and as the int stored in each LinkPair.
        ColorINT coloring = new ColorINT(context.getResources().getColor(R.color.colorPrimary));
        String hex = coloring.getHex(true);

        List<LinkPair> links = new ArrayList<>();
        while (m.find()) {
            // Matches are found in the original text, but replacements grow newText, so the growth
            // so far is added to each position. For example, if the first link was replaced by a
            // label 30 characters longer, a link starting at 40 in the original starts at 70 in
            // newText.
            int shift = newText.length() - text.length();
            int start = m.start(1) + shift;
            int end = m.end() + shift;

            String left = newText.substring(0, start);
            String link = newText.substring(start, end);
            String right = newText.substring(end);

            // YouTube links are shown as "youtube/" followed by the ID from determineYoutubeID,
            // while the full link stays in the pair for the click.
            if (link.contains("youtu.be") || link.contains("youtube.com")) {
                String vidID = CommunityPostViewerActivity.determineYoutubeID(link);

                String youtube = "youtube/" + vidID;
                links.add(new LinkPair(youtube, coloring.intColor, new ClickListener() {
                    @Override
                    public void onClick(LinkPair p) {
                        Core.eventListeners.openUrl(p.getExtraText(), context);
                    }
                }, link));

                link = "<font color='" + hex + "'>" + youtube + "</font>";
            } else if (link.contains("builds.example/getBuild/index.php?at=")) {
                String gameLink = new MLString("(Download my game)", "(Baixe meu jogo)").toString();
                links.add(new LinkPair(gameLink, coloring.intColor, new ClickListener() {
                    @Override
                    public void onClick(LinkPair p) {
                        Core.eventListeners.openUrl(p.getExtraText(), context);
                    }
                }, link));

                link = "<font color='" + hex + "'>" + gameLink + "</font>";
            } else {
                links.add(new LinkPair(link, coloring.intColor, new ClickListener() {
                    @Override
                    public void onClick(LinkPair p) {
                        Core.eventListeners.openUrl(p.getExtraText(), context);
                    }
                }, link));

                link = "<font color='" + hex + "'>" + link + "</font>";
            }

            newText = left + link + right;
        }

        // Markers are listed longest first, ***, ** and then *. The subscript and superscript
        // pairs mirror each other: "-_" opens subscript closed by "_-", while "_-" opens
        // superscript closed by "-_".
        newText = StringUtils.replaceTagsFromText(newText,
                new Tags("\\*\\*\\*", "\\*\\*\\*", new ReplaceInterface() {
                    @Override
                    public String replaceText(String text) {
                        return "<B><I>" + text + "</I></B>";
                    }
                }),

                new Tags("\\*\\*", "\\*\\*", new ReplaceInterface() {
                    @Override
                    public String replaceText(String text) {
                        return "<b>" + text + "</b>";
                    }
                }),

                new Tags("\\*", "\\*", new ReplaceInterface() {
                    @Override
                    public String replaceText(String text) {
                        return "<i>" + text + "</i>";
                    }
                }),

                new Tags("\\_\\_", "\\_\\_", new ReplaceInterface() {
                    @Override
                    public String replaceText(String text) {
                        return "<u>" + text + "</u>";
                    }
                }),

                new Tags("\\-\\-", "\\-\\-", new ReplaceInterface() {
                    @Override
                    public String replaceText(String text) {
                        return "<del>" + text + "</del>";
                    }
                }),

                new Tags("\\-\\_", "\\_\\-", new ReplaceInterface() {
                    @Override
                    public String replaceText(String text) {
                        return "<sub>" + text + "</sub>";
                    }
                }),

                new Tags("\\_\\-", "\\-\\_", new ReplaceInterface() {
                    @Override
                    public String replaceText(String text) {
                        return "<sup>" + text + "</sup>";
                    }
                }),

                new Tags("\\'color=", "\\'\\'", new ReplaceInterface() {
                    @Override
                    public String replaceText(String text) {
                        try{
                            // The captured text is expected as color, quote, content. For
                            // 'color=255,0,0'hi'' the color part is "255,0,0", which is split,
                            // converted through ColorINT and written as hex. A value starting with
                            // # or without commas is used as written.
                            String color = text.substring(0, text.indexOf("'"));
                            if(!color.startsWith("#")){
                                if(color.contains(",")){
                                    String[] data = color.split("\\,");
                                    int r = Mathf.stringToInt(data[0]);
                                    int g = Mathf.stringToInt(data[1]);
                                    int b = Mathf.stringToInt(data[2]);

                                    color = new ColorINT(r, g, b).getHex(true);
                                }
                            }

                            String txt = text.substring(text.indexOf("'") + 1);
                            System.out.println(color + "    " + text);
                            return "<font color='" + color + "'>" + txt + "</font>";
                        }catch (Exception e){
                            e.printStackTrace();
                            return text;
                        }
                    }
                }),

                new Tags("\\'big", "\\'\\'", new ReplaceInterface() {
                    @Override
                    public String replaceText(String text) {
                        try{
                            // If the text has no quote, indexOf gives -1, so the substring starts
                            // at 0 and the whole text is wrapped. The same holds for the small
                            // marker below.
                            String txt = text.substring(text.indexOf("'") + 1);
                            txt = "<big>" + txt + "</big>";
                            return txt;
                        }catch (Exception e){
                            e.printStackTrace();
                            return text;
                        }
                    }
                }),

                new Tags("\\'small", "\\'\\'", new ReplaceInterface() {
                    @Override
                    public String replaceText(String text) {
                        try{
                            String txt = text.substring(text.indexOf("'") + 1);
                            txt = "<small>" + txt + "</small>";
                            return txt;
                        }catch (Exception e){
                            e.printStackTrace();
                            return text;
                        }
                    }
                })
        );

        // This comes after the tag pass because Html.fromHtml treats raw line breaks as spaces. A
        // "\r\n" pair turns into two <br> tags.
        newText = newText.replace("\n", "<br>");
        newText = newText.replace("\r", "<br>");

        final Spanned s = Html.fromHtml(newText);
        ip.setText(s, TextView.BufferType.SPANNABLE);

        if (addLinkInteractions) {
            // The pairs' first values are exactly the label texts now on screen, which is what
            // makeLinks receives along with the TextView.
            new LinkableTextView().makeLinks(ip, links, context);
        }
    }

    /**
     * Sends a like toggle for the post. The server's "action" field decides whether the local
     * count goes up or down, and any other value leaves it as it is. The label is rewritten in
     * both cases.
     */
    private void like(FeedPost post, TextView likesText) {

        PostAsync postAsync = new PostAsync(new PostInterface() {
            @Override
            public void processFinish(String result) {
                System.out.println(result);

                JSONObject obj = Json.stringToObject(result);
                String action = Json.getValueFromObject(obj, "action");
                if ("liked".equals(action)) {
                    post.like();
                } else if ("unliked".equals(action)) {
                    post.unLike();
                }

                likesText.setText(post.getLikesQuantity());
            }

            @Override
            public void processError(String error) {
                System.out.println("ERROR: " + error);

                int r = PostUtils.checkError(error, context, null);
                if(r != 1){
                    JSONObject obj = Json.stringToObject(error);

                    String errorCode = Json.getValueFromObject(obj, "error_code");

                }

                // This toast is shown on every error, whatever checkError returned.
                Toast.makeText(context, "Error while processing request.", Toast.LENGTH_SHORT).show();
            }
        });

        HashMap<String, String> params = new HashMap<String, String>() {{
            put("postid", post.getId());
        }};

        params.putAll(Core.settingsController.userController.getPostToken(context));

        postAsync.execute(new PostParameters(Core.settingsController.serverPreferences.getUrl(CommunityCore.getServerPackageFromCategory(this.post.getCategory()), "like.php"), params, context));

    }

    /**
     * Rebuilds the media strip from scratch. Old children are released first. Then, for each URL
     * in the text in order, a YouTube link adds a player and a link accepted by isBuildLink adds a
     * web view, each followed by an 8 dp spacer. Then each uploaded image adds a spacer and then
     * the image. For one YouTube link and one image the children are player, space, space, image.
     */
    public static void createImageList(View mediaContent, LinearLayout mediaListContent, FeedPost post,
                                       int widht, int height, Context context, MediaListener listener) {
        RequestOptions maskOptions = new RequestOptions()
                .centerCrop()
                .error(R.drawable.package_failedload);

        clearMediaContent(mediaListContent);

        int imageQuantity = 0;

        // Other URLs in the text add nothing to the strip. A link that appears twice adds two
        // players.
        List<String> urls = extractUrls(post.getText());
        for (String url : urls) {
            if (url.contains("youtu.be") || url.contains("youtube.com")) {
                YouTubePlayerView youtubePlayerView = new YouTubePlayerView(context);
                // Automatic initialization is turned off so the player is set up only once, by the
                // explicit initialize call that follows, with the web player's own controls.
                youtubePlayerView.setEnableAutomaticInitialization(false);
                youtubePlayerView.initialize(new AbstractYouTubePlayerListener() {
                }, true, new IFramePlayerOptions.Builder().controls(1).build());
                mediaListContent.addView(youtubePlayerView);

                // Entering full screen is undone at once, so the player always stays inline in the
                // strip.
                youtubePlayerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
                    @Override
                    public void onYouTubePlayerEnterFullScreen() {
                        youtubePlayerView.exitFullScreen();
                    }

                    @Override
                    public void onYouTubePlayerExitFullScreen() {

                    }
                });

                // getLayoutParams is only non-null after addView has given the child default
                // LinearLayout params, which is why each view is added before it is sized.
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) youtubePlayerView.getLayoutParams();

                layoutParams1.width = widht;
                layoutParams1.height = height;

                youtubePlayerView.setLayoutParams(layoutParams1);
                addSpace(mediaListContent, Mathf.dpToPx(8, context), height, context);
                youtubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady(YouTubePlayer youTubePlayer) {
                        // The video is loaded only once the player reports ready, starting at 0
                        // seconds.
                        youTubePlayer.loadVideo(CommunityPostViewerActivity.determineYoutubeID(url), 0);
                    }
                });

                imageQuantity++;
            } else if (isBuildLink(url)) {
                WebView webView = new WebView(context);
                mediaListContent.addView(webView);

                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) webView.getLayoutParams();

                layoutParams1.width = widht;
                layoutParams1.height = height;

                webView.setLayoutParams(layoutParams1);
                addSpace(mediaListContent, Mathf.dpToPx(8, context), height, context);

                webView.getSettings().setJavaScriptEnabled(true);

                webView.setWebViewClient(new WebViewClient());

                webView.loadUrl(url);

                imageQuantity++;
            }
        }

        for (int i = 0; i < post.getMediaList().size(); i++) {

            FeedMedia media = post.getMediaList().get(i);
            // Images are fetched by media ID from the server package picked by the post's
            // category. DiskCacheStrategy.ALL tells Glide to keep both the original and the
            // resized image on disk.
            final String path = Core.settingsController.serverPreferences.getImage(CommunityCore.getServerPackageFromCategory(post.getCategory()),
                    post.getMediaList().get(i).getId(), false);
            addSpace(mediaListContent, Mathf.dpToPx(8, context), height, context);
            ImageView imageView = new ImageView(context);
            ImageUtils.setFromFile(imageView, path, context, maskOptions, DiskCacheStrategy.ALL);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Static callers may pass null, in which case taps on images do nothing.
                    if (listener != null) {
                        listener.openMedia(media);
                    }
                }
            });

            mediaListContent.addView(imageView);

            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) imageView.getLayoutParams();

            layoutParams1.width = widht;
            layoutParams1.height = height;

            imageView.setLayoutParams(layoutParams1);

            imageQuantity++;
        }

        // The count covers players, web views and images. If it is zero, the whole media container
        // is hidden, so a text-only post shows no empty strip.
        if (imageQuantity <= 0) {
            mediaContent.setVisibility(View.GONE);
        } else {
            mediaContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Accepts only http or https URLs whose host is the build host or one of its subdomains, whose
     * path is exactly /getBuild/index.php and whose query starts with "at=". A URL that only
     * contains the host name somewhere in its path or query fails the host test. Any parse failure
     * counts as not a build link.
     */
    private static boolean isBuildLink(String url) {
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String query = uri.getEncodedQuery();
            if (scheme == null || host == null || query == null) return false;
            scheme = scheme.toLowerCase(Locale.ROOT);
            host = host.toLowerCase(Locale.ROOT);
            return (scheme.equals("http") || scheme.equals("https"))
                    && (host.equals("builds.example") || host.endsWith(".builds.example"))
                    && "/getBuild/index.php".equals(uri.getPath())
                    && query.startsWith("at=");
        } catch (Exception e) {
            return false;
        }
    }

    public static void clearMediaContent(LinearLayout container) {
        try{
            // Players are released, and web views have their cache cleared and are destroyed,
            // before removeAllViews drops them. Each child has its own catch, including one for
            // Error, so a failure on one child does not stop the others from being released.
            for (int i = 0; i < container.getChildCount(); i++) {
                try{
                    View v = container.getChildAt(i);
                    if (v instanceof YouTubePlayerView) {
                        YouTubePlayerView youTubePlayerView = ((YouTubePlayerView) v);
                        youTubePlayerView.release();
                    } else if (v instanceof WebView) {
                        WebView webView = (WebView) v;
                        webView.clearCache(true);
                        webView.destroy();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }catch (Error e){
                    e.printStackTrace();
                }
            }
            container.removeAllViews();
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }
    }

    /**
     * Uses the same pattern as prepareText, so the URLs found here are the ones prepareText turns
     * into labels. They are returned in text order, with duplicates kept.
     */
    public static List<String> extractUrls(String input) {
        List<String> result = new ArrayList<>();

        String regex = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(input);
        while (m.find()) {
            int start = m.start(0);
            int end = m.end(0);
            result.add(input.substring(start, end));
        }

        return result;
    }

    public static String determineYoutubeID(String url) {
        String result = url;

        if (url.contains("youtu.be")) {
            int posInit = url.indexOf("youtu.be/");
            result = url.substring(posInit + "youtu.be/".length());
        } else if (url.contains("youtube.com")) {
            int posInit = url.indexOf("watch?v=");
            result = url.substring(posInit + "watch?v=".length());

        }

        return result;
    }

    public static void addSpace(LinearLayout list, int width, int height, Context context) {
        Space space = new Space(context);

        // Added before sizing for the same reason as the media views: the params exist only once
        // the view has a parent.
        list.addView(space);
        LinearLayout.LayoutParams output = (LinearLayout.LayoutParams) space.getLayoutParams();

        output.width = width;
        output.height = height;

        space.setLayoutParams(output);
    }


    //COMMENTS

    private void createAdapter(Context context) {
        // Both guards keep this idempotent: getMyAdapter and workPost can both reach it, and only
        // the first call with a context builds the adapter and adds the scroll listener.
        if(context == null) return;
        if(myAdapter != null) return;

        // The adapter receives the same list object that getCommentsList returns, and the request
        // offset is read from that list.
        myAdapter = new CommentsAdapter(context, activity, getSupportFragmentManager(), getCommentsList());
        linearLayoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        commentsRecycler.setLayoutManager(linearLayoutManager);
        commentsRecycler.setAdapter(myAdapter);
        commentsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int threshold = 5;

                int size = getCommentsList().size();
                // A request starts when the last visible row is within 5 of the end. With 20
                // comments, row 15 gives 20 >= 20 and asks for more, while row 14 gives 19 and
                // resets requested. requested is only cleared after leaving that range, so staying
                // near the end triggers one request.
                boolean inRange = (linearLayoutManager.findLastVisibleItemPosition() + threshold) >=  size ;

                if(size > 0 && inRange){
                    if(!requested){
                        requested = true;
                        downloadMore(context, true);
                    }
                }else{
                    requested = false;
                }
            }
        });
    }

    private void downloadMore(Context context, boolean packageDownload) {
        // Only one comment request runs at a time. The flag is cleared in addPosts once a result
        // has been added to the adapter, or when the request fails.
        if (downloading) return;
        downloading = true;

        PostAsync postAsync = new PostAsync(new PostInterface() {
            @Override
            public void processFinish(String result) {

                JSONObject newObj = Json.stringToObject(result);

                JSONArray array = Json.getArray(newObj, "comments");

                List<FeedComent> list = createList(array, context);

                addPosts(list);
            }

            @Override
            public void processError(String error) {
                // Cleared first so a later scroll or refresh can try again after a failed load.
                downloading = false;

                int r = PostUtils.checkError(error, context, popupDialog);
                if(r != 1){
                    JSONObject obj = Json.stringToObject(error);

                    String errorCode = Json.getValueFromObject(obj, "error_code");

                    if (popupDialog != null) {
                        // The error code picks one of two messages, and the popup is used only if
                        // it exists.
                        if (errorCode.equals("0x0005")) {
                            popupDialog.showError("Ops!", "Invalid credentials", "Got it");
                        } else {
                            popupDialog.showError("Sorry", "Our server returned unknown error", "Got it");
                        }
                    }
                }


            }

        });

        HashMap<String, String> params = new HashMap<String, String>() {{
            put("offset", "" + getCommentsList().size());
            put("limit", "" + postDownloadQuantity);
            put("postid", "" + post.getId());
        }};
        params.putAll(Core.settingsController.userController.getPostToken(context));
        postAsync.execute(new PostParameters(Core.settingsController.serverPreferences.getUrl(CommunityCore.getServerPackageFromCategory(post.getCategory()), "getComments.php"), params, context));

        // Scroll-triggered loads run silently. Initial loads and refreshes show a progress popup,
        // creating it first if needed, and createList dismisses it once a response has been
        // parsed.
        boolean selectedDownload = !packageDownload;
        if (selectedDownload) {
            if (popupDialog == null) createPopupDialog();
            if (popupDialog != null) popupDialog.showProgress("Going on!", "Loading comment list");
        }
    }

    private List<FeedComent> createList(JSONArray array, Context context) {
        List<FeedComent> result = new LinkedList<>();

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = Json.getObjectFromArray(array, i);

                String error = Json.getValueFromObject(obj, "error");

                // Entries whose "error" value is "zero" are skipped, so such a response yields an
                // empty page rather than a blank comment.
                if (error.equals("zero")) {
                    continue;
                }

                // Each comment takes the post's category, which is used later to pick the server
                // package for that comment.
                FeedComent comment = new FeedComent(Json.getValueFromObject(obj, "id"), Json.getValueFromObject(obj, "user_id"),
                        Json.getValueFromObject(obj, "text"), Json.getValueFromObject(obj, "likes"),
                        Json.getValueFromObject(obj, "created_at"), Json.getValueFromObject(obj, "sent_by_username"),
                        Json.getValueFromObject(obj, "partner_user"), Json.getValueFromObject(obj, "adm_user"), post.getCategory());

                result.add(comment);
            }
        }

        if (popupDialog != null) popupDialog.dimiss();

        return result;
    }

    private void addPosts(List<FeedComent> lst) {
        // getMyAdapter can still return null when no context is set, and then the page is dropped,
        // but the flag is cleared either way.
        CommentsAdapter myAdapter = getMyAdapter();

        if (myAdapter != null) {
            myAdapter.addComents(lst);
        }

        downloading = false;
    }

    private void clearAll() {
        CommentsAdapter myAdapter = getMyAdapter();
        if (myAdapter != null) {
            myAdapter.removeAll();
        }
    }

    private void refresh() {
        // downloadMore returns early while a load is running, so a refresh during a load clears
        // the list without starting a new request.
        clearAll();
        downloadMore(context, false);
    }

    private boolean verifyComment() {
        if (!getCommentText().isEmpty()) {
            return true;
        } else {
            Toast.makeText(context, "Please write something", Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    private String getCommentText(){
        // Returns an empty string for empty input, which verifyComment treats as nothing written.
        // Any other text passes through BadWordFilter before it is checked or sent.
        if(commentEdit.getText() == null) return "";

        String text = commentEdit.getText().toString();
        if(text == null || text.isEmpty()) return "";

        String s = BadWordFilter.getCensoredText(text);

        return s;
    }

    private void sendComment() {

        PostAsync postAsync = new PostAsync(new PostInterface() {
            @Override
            public void processFinish(String result) {
                JSONObject newObj = Json.stringToObject(result);

                refresh();
            }

            @Override
            public void processError(String error) {
                int r = PostUtils.checkError(error, context, popupDialog);
                if(r != 1){
                    JSONObject obj = Json.stringToObject(error);

                    String errorCode = Json.getValueFromObject(obj, "error_code");

                    if (popupDialog != null) {
                        if (errorCode.equals("0x0005")) {
                            popupDialog.showError("Ops!", "Invalid credentials", "Got it");
                        } else {
                            popupDialog.showError("Sorry", "Our server returned unknown error", "Got it");
                        }
                    }
                }
            }
        });

        HashMap<String, String> params = new HashMap<String, String>() {{
            // The filtered text is read into the parameters before the field is cleared below, so
            // clearing the box does not affect the request.
            put("text", getCommentText());
            put("postid", "" + post.getId());
        }};
        params.putAll(Core.settingsController.userController.getPostToken(context));
        // On success the whole comment list is cleared and reloaded, so the new comment appears
        // through the normal download path.
        postAsync.execute(new PostParameters(Core.settingsController.serverPreferences.getUrl(CommunityCore.getServerPackageFromCategory(post.getCategory()), "postComment.php"), params, context));

        commentEdit.setText("");
    }


    public void openMediaAct(FeedMedia selectedMedia) {
        // The chosen media is handed to the image viewer through a static field on CommunityCore,
        // the same way this screen receives its post.
        CommunityCore.selectedMedia = selectedMedia;

        Intent intent = new Intent(context, CommunityImageViewerActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public List<FeedComent> getCommentsList() {
        // Created on first use, so the adapter and the offset calculation always see the same
        // non-null list.
        if (commentsList == null) commentsList = new LinkedList<>();
        return commentsList;
    }

    public CommentsAdapter getMyAdapter() {
        if (myAdapter == null) {
            createAdapter(context);
        }
        return myAdapter;
    }

    @Override
    public void onDestroy() {
        // Releases the players and web views in the media strip before the activity is torn down.
        clearMediaContent(mediaListContent);

        super.onDestroy();
    }

}
