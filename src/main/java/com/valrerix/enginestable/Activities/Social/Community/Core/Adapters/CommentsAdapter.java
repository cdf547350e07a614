/*
 * Binds a list of comments into RecyclerView rows built from the community_comment layout. Each
 * bind fills the text fields and avatar and attaches click handlers. The username, avatar and two
 * extra areas open the author's profile, and the like area sends an async POST. A menu button is
 * shown only on the signed-in user's own comments. The POST reply's "action" field decides whether
 * the local like count goes up or down, and the row's likes text is then rewritten. addComents,
 * removeAll and destroy change the same list the constructor received, so the caller's list sees
 * those changes.
 */
package com.valrerix.enginestable.Activities.Social.Community.Core.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Social.Community.Core.CommunityCore;
import com.valrerix.enginestable.Activities.Social.Community.Core.FeedComent;
import com.valrerix.enginestable.Activities.Utils.UserProfile.UserProfile;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.Post.PostAsync;
import com.valrerix.enginestable.Utils.Post.PostUtils;
import com.valrerix.enginestable.Utils.Post.objects.Json;
import com.valrerix.enginestable.Utils.Post.objects.PostInterface;
import com.valrerix.enginestable.Utils.Post.objects.PostParameters;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every row uses one holder type, and each holder is rebuilt on bind, because RecyclerView reuses
 * holders across positions.
 */
public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private Activity activity;
    private FragmentManager fragmentManager;
    private LayoutInflater mInflater;
    /**
     * Stored by reference, not copied, so this is the caller's own list.
     */
    private List<FeedComent> coments;

    public CommentsAdapter(Context context, Activity activity, FragmentManager fragmentManager, List<FeedComent> coments) {
        this.context = context;
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.mInflater = LayoutInflater.from(context);
        this.coments = coments;
    }

    /**
     * A single view type means onCreateViewHolder always returns a PostHolder, which is what lets
     * onBindViewHolder cast without a check.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // gives the row the parent's layout params.
        View view = inflater.inflate(R.layout.community_comment, parent, false);
        return new PostHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        workPost((PostHolder) holder, position);
    }

    /**
     * Listeners are created anew on each bind and capture this position's comment, so a recycled
     * holder never keeps acting on the comment it showed before.
     */
    private void workPost(PostHolder holder, int position) {
        FeedComent feedComent = coments.get(position);

        holder.username.setText(feedComent.getSentByUsername());
        holder.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfile.show(feedComent.getUserid(), activity);
            }
        });
        holder.datetime.setText(feedComent.getCreatedAt());
        holder.text.setText(feedComent.getText());
        holder.likes.setText(feedComent.getLikesQuantity());

        CommunityCore.setAvatar(holder.thumbText, holder.avatar, feedComent.getSentByUsername(), context);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfile.show(feedComent.getUserid(), activity);
            }
        });

        View.OnClickListener openUser = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfile.show(feedComent.getUserid(), activity);
            }
        };
        // The like request is sent only when requestLogin returns true; otherwise nothing is
        // posted.
        View.OnClickListener like = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Core.settingsController.userController.requestLogin(context)) {
                    like(feedComent, holder.likes);

                }

            }
        };
        View.OnClickListener menu = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "Coming soon possible.", Toast.LENGTH_SHORT).show();
            }
        };

        holder.openUser1.setOnClickListener(openUser);
        holder.openUser2.setOnClickListener(openUser);
        holder.openLikes.setOnClickListener(like);

        // Both branches that hide the menu also clear its listener. A recycled holder that last
        // showed the user's own comment would otherwise keep a visible, clickable menu.
        if (Core.settingsController.userController.isLogged()) {
            if (feedComent.getUserid().equals(Core.settingsController.userController.getUserID())) {
                holder.menu.setVisibility(View.VISIBLE);
                holder.menu.setOnClickListener(menu);
            } else {
                holder.menu.setVisibility(View.GONE);
                holder.menu.setOnClickListener(null);
            }
        } else {
            holder.menu.setVisibility(View.GONE);
            holder.menu.setOnClickListener(null);
        }
    }

    /**
     * Sends the like toggle to the server, and the server's answer picks the change. For example,
     * a count of "4" with reply action "liked" becomes "5" and is written into likesViewer. Any
     * other action value leaves the count as it was but still rewrites the text.
     */
    private void like(FeedComent feedComent, TextView likesViewer) {
        PostAsync postAsync = new PostAsync(new PostInterface() {
            @Override
            public void processFinish(String output) {
                String actionResult = Json.getValueFromObject(Json.stringToObject(output), "action");
                if ("liked".equals(actionResult)) {
                    //Like
                    feedComent.like();
                } else if ("unliked".equals(actionResult)) {
                    //Remove like
                    feedComent.unLike();
                }
                likesViewer.setText(feedComent.getLikesQuantity());
            }

            @Override
            public void processError(String output) {
                int errorCode = PostUtils.checkError(output, context, null);
                if (errorCode != 1) {
                    Json.getValueFromObject(Json.stringToObject(output), "error_code");
                }
                // The toast appears whatever checkError returned.
                Toast.makeText(context, "Error while processing request.", Toast.LENGTH_SHORT).show();
            }
        });
        // The double-brace form creates an anonymous HashMap subclass. Token entries are added
        // afterwards, so a token key also named commentid would replace the comment id.
        Map<String, String> values = new HashMap<String, String>() {{
            put("commentid", feedComent.getId());
        }};
        values.putAll(Core.settingsController.userController.getPostToken(context));//Add token
        // The endpoint is likeComment.php under the server package picked from the comment's
        // category.
        postAsync.execute(
                new PostParameters(
                        Core.settingsController.serverPreferences.getUrl(
                                CommunityCore.getServerPackageFromCategory(feedComent.getCategory()),
                                "likeComment.php"),
                        values, context));
    }

    /**
     * The old size must be read before addAll, because it is the first new position. For example,
     * with 10 comments and 5 new ones, rows 10 to 14 are announced as inserted.
     */
    public void addComents(List<FeedComent> newPosts) {
        int sizeCurrent = coments.size();
        int newValues = newPosts.size();
        coments.addAll(newPosts);
        this.notifyItemRangeInserted(sizeCurrent, newValues);
    }

    /**
     * Clearing everything gives no range to report, so the whole data set is marked changed.
     */
    public void removeAll() {
        coments.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return coments.size();
    }

    /**
     * Empties the caller's list as well, then drops the reference; the null check makes a second
     * call do nothing.
     */
    public void destroy() {
        if (coments != null) {
            coments.clear();
            coments = null;
        }
    }

    /**
     * Looks up each child view once when a row is inflated, so binding only reads these fields.
     */
    public class PostHolder extends RecyclerView.ViewHolder {
        TextView username, datetime, text, thumbText, likes;
        ImageView avatar, likesIcon;
        View openUser1, openUser2, menu, openLikes;

        PostHolder(View itemView) {
            super(itemView);

            username = (TextView) itemView.findViewById(R.id.username);
            datetime = (TextView) itemView.findViewById(R.id.datetime);
            text = (TextView) itemView.findViewById(R.id.text);
            thumbText = (TextView) itemView.findViewById(R.id.thumbText);
            likes = (TextView) itemView.findViewById(R.id.likes);
            // The avatar image has the id thumb, not avatar.
            avatar = (ImageView) itemView.findViewById(R.id.thumb);
            likesIcon = (ImageView) itemView.findViewById(R.id.likesIcon);
            openUser1 = (View) itemView.findViewById(R.id.openuser);
            openUser2 = (View) itemView.findViewById(R.id.openuser1);
            menu = (View) itemView.findViewById(R.id.menu);
            openLikes = (View) itemView.findViewById(R.id.openlikes);
        }
    }
}
