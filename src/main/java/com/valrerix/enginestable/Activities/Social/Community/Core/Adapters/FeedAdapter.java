/*
 * Binds a list of feed entries to a RecyclerView using three row layouts: a full post, a prompt to
 * publish, and a banner shown while a publication is being sent. getItemViewType turns each
 * entry's FeedPost.Type into 0, 1 or 2, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder hands the row to workPost, workPublish or workUpload. Each post row and its
 * post point to each other through tempHolder and tempFeedPost, and lostFocus and returnFocus
 * follow those links to clear and rebuild media. Opening posts, media or the publish screen goes
 * out through the AdapterToFragment listener, while likes are sent to the server from here. The
 * list is kept as passed in, so the caller and the adapter share one list that addPosts, removeAll
 * and destroy change.
 */
package com.valrerix.enginestable.Activities.Social.Community.Core.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valrerix.enginestable.Activities.Social.Community.Activities.CommunityPostViewerActivity;
import com.valrerix.enginestable.Activities.Social.Community.Activities.MediaListener;
import com.valrerix.enginestable.Activities.Social.Community.Core.CommunityCore;
import com.valrerix.enginestable.Activities.Social.Community.Core.FeedMedia;
import com.valrerix.enginestable.Activities.Social.Community.Core.FeedPost;
import com.valrerix.enginestable.Activities.Utils.UserProfile.UserProfile;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.PopupMenu.Listener;
import com.valrerix.enginestable.Utils.PopupMenu.PopupMenu;
import com.valrerix.enginestable.Utils.Post.PostAsync;
import com.valrerix.enginestable.Utils.Post.PostUtils;
import com.valrerix.enginestable.Utils.Post.objects.Json;
import com.valrerix.enginestable.Utils.Post.objects.PostInterface;
import com.valrerix.enginestable.Utils.Post.objects.PostParameters;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.HashMap;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * The same list object the caller passed in, not a copy, so changes made here are visible to
     * the caller and the other way round.
     */
    private List<FeedPost> posts;
    private Context context;
    private Activity activity;
    /**
     * May be null; every click that uses it checks first, so a null listener turns those taps into
     * no-ops.
     */
    private AdapterToFragment listener;
    private FragmentManager fragmentManager;
    /**
     * Fixed for the adapter's lifetime; in this adapter only Official changes what a post row
     * shows.
     */
    private Type type;
    public FeedAdapter(Type type, Context context, Activity activity, List<FeedPost> posts, FragmentManager fragmentManager, AdapterToFragment listener){
        this.type = type;
        this.context = context;
        this.activity = activity;
        mInflater = LayoutInflater.from(context);
        this.posts = posts;
        this.listener = listener;
        this.fragmentManager = fragmentManager;
    }


    @Override
    public int getItemViewType(int position) {
        // The codes returned here must match the cases in onCreateViewHolder and onBindViewHolder.
        // A FeedPost type other than the three listed keeps the starting value 0 and is shown as a
        // post.
        FeedPost feedPost = posts.get(position);

        int type = 0;

        if(feedPost.getType() == FeedPost.Type.Post){
            type = 0;
        }else if(feedPost.getType() == FeedPost.Type.Publish){
            type = 1;
        }else if(feedPost.getType() == FeedPost.Type.Upload){
            type = 2;
        }

        return type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType){
            case 0: return new PostHolder(LayoutInflater.from(context).inflate(R.layout.community_feed_post,parent,false));
            case 1: return new PublishHolder(LayoutInflater.from(context).inflate(R.layout.community_publish,parent,false));
            case 2: return new UploadHolder(LayoutInflater.from(context).inflate(R.layout.community_upload,parent,false));
            default: return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,  int position) {
        // Switches on the holder's own view type instead of recomputing it from the position, so
        // each cast matches the holder class created for that code.
        switch (holder.getItemViewType()){
            case 0: workPost((PostHolder) holder, position); break;
            case 1: workPublish((PublishHolder) holder, position); break;
            case 2: workUpload((UploadHolder) holder, position); break;
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Clears the media before the holder is reused and cuts the holder's link to its post.
        // After that, returnFocus's check that tempFeedPost equals the post fails, so media is not
        // rebuilt into a holder that has left the screen.
        if(holder instanceof PostHolder){
            PostHolder postHolder = (PostHolder) holder;
            CommunityPostViewerActivity.clearMediaContent(postHolder.mediaListContent);
            postHolder.tempFeedPost = null;
        }
        super.onViewRecycled(holder);
    }

    private void workPost(final PostHolder holder, int position){
        final FeedPost post = posts.get(position);
        //Temp holder to access lated
        post.tempHolder = holder;
        // The post can now reach its holder, and the holder records which post it shows. When the
        // holder is rebound to another post, tempFeedPost is overwritten, which is how returnFocus
        // tells a stale tempHolder apart from a live one.
        holder.tempFeedPost = post;

        holder.username.setText(post.getSentByUsername());

        // Only the exact string "yes" gives the primary colour. The else branch matters because a
        // recycled holder would otherwise keep the colour of the row it showed before.
        if(post.getPartenerUser().equals("yes")){
            holder.username.setTextColor(context.getResources().getColor(R.color.interface_primary));
        }else{
            holder.username.setTextColor(context.getResources().getColor(R.color.interface_text_color));
        }

        holder.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfile.show(post.getUserid(), activity);
            }
        });
        holder.datetime.setText(post.getCreatedAt());

        CommunityPostViewerActivity.prepareText(post.getText(), context, holder.text, false);

        CommunityCore.setAvatar(holder.thumbText, holder.avatar, post.getSentByUsername(), context);

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfile.show(post.getUserid(), activity);
            }
        });

        holder.likes.setText(post.getLikesQuantity());

        // For Official feeds the comment count is left untouched because the comment button is
        // hidden further down.
        if(type != Type.Official)
            holder.comments.setText(post.getComentsQuantity());

        // Same action as the username and avatar clicks, shared by both user areas of the row.
        View.OnClickListener openUser = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfile.show(post.getUserid(), activity);
            }
        };

        View.OnClickListener openPost = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.openPost(post);
                }
            }
        };

        View.OnClickListener like = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like request is sent only when requestLogin returns true; otherwise the tap
                // does nothing more here.
                if(Core.settingsController.userController.requestLogin(context)){
                    like(post,holder.likes);
                }
            }
        };

        // Comments open through the same openPost call as the post body, so the receiver shows the
        // full post.
        View.OnClickListener openComments = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.openPost(post);
                }
            }
        };

        View.OnClickListener showMenu = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu pu = new PopupMenu(context, view);
                pu.show(new String[]{"Report"}, new Listener() {
                    @Override
                    public void onItemSelected(MenuItem item, String text) {
                        switch (text){
                            case "Report": {

                                break;
                            }
                        }
                    }
                });

            }
        };

        holder.openUser1.setOnClickListener(openUser);
        holder.openUser2.setOnClickListener(openUser);

        holder.openPost1.setOnClickListener(openPost);
        holder.mediaContent.setOnClickListener(openPost);

        holder.openLikes.setOnClickListener(like);
        holder.openComments.setOnClickListener(openComments);

        // No branch makes the button visible again; type never changes for this adapter, so a
        // holder never moves between an Official feed and another feed.
        if(type == Type.Official){
            holder.openComments.setVisibility(View.GONE);
        }

        // The view counter appears only for posts in the Feed category. Both branches set
        // visibility because a recycled holder keeps the last row's state.
        if(post.getCategory() == FeedPost.Category.Feed){
            holder.openViews.setVisibility(View.VISIBLE);
            holder.views.setText(""+post.getViewQuantity());
        }else{
            holder.openViews.setVisibility(View.GONE);
        }

        holder.menu.setVisibility(View.VISIBLE);
        holder.menu.setOnClickListener(showMenu);

        // The media box height comes from the layout params. The width is derived from that height
        // through Mathf.matchAspectRatio with 16 and 9, and both values are cut back to int for
        // createImageList.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.mediaContent.getLayoutParams();

        float height = layoutParams.height;
        float width = Mathf.matchAspectRatio(16,9,height);

        // createImageList fills mediaListContent for this post. A tap on a single item goes to
        // listener.openMedia, while a tap on the surrounding mediaContent area opens the whole
        // post.
        CommunityPostViewerActivity.createImageList(holder.mediaContent, holder.mediaListContent, post, (int)width, (int)height, context, new MediaListener() {
            @Override
            public void openMedia(FeedMedia media) {
                if(listener != null)
                    listener.openMedia(media);
            }
        });
    }

    /**
     * Sends the post id and the user's post token to like.php under the server package picked by
     * the post's category. The server's "action" answer, not the local state, decides whether the
     * post counts as liked or unliked.
     */
    private void like(final FeedPost feedPost, final TextView likesViewer){
        PostAsync async = new PostAsync(new PostInterface() {
            @Override
            public void processFinish(String result) {
                //The return object
                Object json = Json.stringToObject(result);

                String what = Json.getValueFromObject(json,"action");

                // "liked" calls like(), "unliked" calls unLike(), and any other answer changes
                // nothing. In every case the counter is redrawn from the post's current likes
                // quantity.
                if("liked".equals(what)) {
                    feedPost.like();
                }else if("unliked".equals(what)){
                    feedPost.unLike();
                }

                likesViewer.setText(feedPost.getLikesQuantity());
            }


            @Override
            public void processError(String result) {
                //On error, the function returns an Json object containing the error information
                //Try to handle the error and get the code.
                int handledError = PostUtils.checkError(result, context, null);
                // checkError runs first on the error text; the returned code decides whether the
                // error object is parsed here.
                if(handledError != 1){
                    Object json = Json.stringToObject(result);
                    Json.getValueFromObject(json, "error_code");
                }

                // The toast appears for every failed request, whether or not checkError dealt with
                // it.
                Toast.makeText(context,"Error while processing request.", Toast.LENGTH_SHORT).show();
            }
        });

        // The post id is put in first, so if the token map held a "postid" key, putAll would
        // replace it.
        HashMap<String,String> map = new HashMap<String, String>(){
            {
                put("postid",feedPost.getId());
            }
        };

        map.putAll(Core.settingsController.userController.getPostToken(context));

        // The URL is built per request from the post's category, so posts from different
        // categories go to different server packages.
        async.execute(new PostParameters(
                Core.settingsController.serverPreferences.getUrl(CommunityCore.getServerPackageFromCategory(feedPost.getCategory()),"like.php"),
                map,
                context
        ));
    }

    /**
     * The whole touch area opens the publish screen through the listener, whether the user is
     * logged in or not.
     */
    private void workPublish(PublishHolder holder, int position){
        holder.toucharea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.openPublish();
                }
            }
        });

        // The label follows the login state at bind time. MLString is given an English and a
        // Portuguese version of each label.
        if(Core.settingsController.userController.isLogged()){
            holder.text.setText(new MLString("Publish something...", "Publique algo...").toString());
        }else{
            holder.text.setText(new MLString("Sing in to publish", "Faça login para publicar").toString());
        }

    }

    /**
     * Sets a fixed "sending" label; the position is not used because the row carries no data of
     * its own.
     */
    private void workUpload(UploadHolder holder, int position){
        holder.toucharea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        holder.text.setText(new MLString("Sending publication", "Enviando publicação").toString());
    }

    /**
     * Appends after the current end and announces only the new range. For example, with 10 posts
     * and 5 new ones, positions 10 to 14 are notified. An empty list notifies a range of zero.
     */
    public void addPosts(List<FeedPost> list){
        int starter = posts.size();
        int count = list.size();
        posts.addAll(list);
        notifyItemRangeInserted(starter,count);
    }

    /**
     * Every position is gone, so the whole data set is announced as changed instead of a range.
     */
    public void removeAll(){
        posts.clear();
        notifyDataSetChanged();
    }

    /**
     * Clears media for each post whose tempHolder is a PostHolder, without checking tempFeedPost.
     * A holder that now shows another post is therefore cleared as well. Null entries are skipped,
     * and a null tempHolder fails the instanceof check.
     */
    public void lostFocus(){
        for(int i = 0; i < posts.size(); i++){
            final FeedPost post = posts.get(i);
            if(post == null)
                continue;
            if(post.tempHolder instanceof PostHolder) {
                final PostHolder ph = (PostHolder) post.tempHolder;
                CommunityPostViewerActivity.clearMediaContent(ph.mediaListContent);
            }
        }
    }

    /**
     * Rebuilds media only where the holder still points back to this post, with the same 16 by 9
     * sizing as workPost. A mismatch means the holder was rebound or recycled, so that post is
     * skipped.
     */
    public void returnFocus(){
        for(int i = 0; i < posts.size(); i++){
            final FeedPost post = posts.get(i);
            if(post == null)
                continue;
            if(post.tempHolder instanceof PostHolder && ((PostHolder) post.tempHolder).tempFeedPost == post){
                final PostHolder ph = (PostHolder) post.tempHolder;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ph.mediaContent.getLayoutParams();

                float height = layoutParams.height;
                float width = Mathf.matchAspectRatio(16,9,height);

                CommunityPostViewerActivity.createImageList(ph.mediaContent, ph.mediaListContent, post, (int)width, (int)height, context, new MediaListener() {
                    @Override
                    public void openMedia(FeedMedia media) {
                        if(listener != null)
                            listener.openMedia(media);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts every entry, including the publish and upload rows, since they live in the same
        // list.
        return posts.size();
    }

    /**
     * Empties the shared list and drops the reference. The null check makes a second call do
     * nothing.
     */
    public void destroy() {
        if(posts != null) {
            posts.clear();
            posts = null;
        }
    }

    /**
     * Finds every view once per holder. The view with id openpost2 is stored as mediaContent, a
     * click target that opens the post, and the view with id mediaContent is stored as
     * mediaListContent, the container that receives the media items.
     */
    public class PostHolder extends RecyclerView.ViewHolder{
        TextView username, datetime, text, thumbText;
        LinearLayout mediaListContent;
        SmartTabLayout mediaTabs;
        ViewPager mediaPager;
        ImageView avatar;
        View openUser1, openUser2;
        View openPost1, mediaContent;
        /**
         * Public so code that holds the holder can see which post it last showed. onViewRecycled
         * sets it to null.
         */
        public FeedPost tempFeedPost;
        View openComments;
        TextView comments;
        TextView likes;
        TextView views;
        ImageView likesIcon;
        View openLikes;
        View openViews;
        View menu;

        PostHolder(View itemView){
            super(itemView);
            username = itemView.findViewById(R.id.username);
            datetime = itemView.findViewById(R.id.datetime);
            text = itemView.findViewById(R.id.text);
            thumbText = itemView.findViewById(R.id.thumbText);
            likes = itemView.findViewById(R.id.likes);
            comments = itemView.findViewById(R.id.comments);
            views = itemView.findViewById(R.id.views);
            avatar = itemView.findViewById(R.id.thumb);
            likesIcon = itemView.findViewById(R.id.likesIcon);
            openUser1 = itemView.findViewById(R.id.openuser);
            openUser2 = itemView.findViewById(R.id.openuser1);
            menu = itemView.findViewById(R.id.menu);
            openPost1 = itemView.findViewById(R.id.openpost);
            mediaContent = itemView.findViewById(R.id.openpost2);
            openLikes = itemView.findViewById(R.id.openlikes);
            openViews = itemView.findViewById(R.id.openViews);
            openComments = itemView.findViewById(R.id.opencomments);

            mediaPager = itemView.findViewById(R.id.imagesPager);
            mediaTabs = itemView.findViewById(R.id.imagestab);
            mediaListContent = itemView.findViewById(R.id.mediaContent);
        }
    }

    /**
     * Both this holder and UploadHolder read the same ids (openPublish, text, thumb), each from
     * its own layout.
     */
    public class PublishHolder extends RecyclerView.ViewHolder{
        View toucharea;
        TextView text;
        ImageView avatar;

        PublishHolder(View itemView) {
            super(itemView);
            toucharea = itemView.findViewById(R.id.openPublish);
            text = itemView.findViewById(R.id.text);
            avatar = itemView.findViewById(R.id.thumb);
        }
    }

    public class UploadHolder extends RecyclerView.ViewHolder{
        View toucharea;
        TextView text;
        ImageView avatar;

        UploadHolder(View itemView) {
            super(itemView);
            toucharea = itemView.findViewById(R.id.openPublish);
            text = itemView.findViewById(R.id.text);
            avatar = itemView.findViewById(R.id.thumb);
        }
    }

    /**
     * Only Official is checked in this adapter. Feed, AskHelp and BugReport all render post rows
     * the same way.
     */
    public enum Type{
        Feed,
        Official,
        AskHelp,
        BugReport
    }

}
