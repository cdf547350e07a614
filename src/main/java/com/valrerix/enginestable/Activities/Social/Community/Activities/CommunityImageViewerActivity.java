/*
 * Shows one community media image full screen with pinch zoom. createView takes the media from
 * CommunityCore.selectedMedia and closes the screen with a toast if none is set. workViews then
 * builds the image URL from the parent post's category and the media id, and loads it with Glide
 * while a progress dialog covers the screen. Zoom is turned on only once the bitmap is in the
 * view, and a failed load closes the screen.
 */
package com.valrerix.enginestable.Activities.Social.Community.Activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.valrerix.enginestable.Activities.Social.Community.Core.CommunityCore;
import com.valrerix.enginestable.Activities.Social.Community.Core.FeedMedia;
import com.valrerix.enginestable.Activities.UtilsClasses.SocialActivity;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;
import com.jsibbold.zoomage.ZoomageView;

public class CommunityImageViewerActivity extends SocialActivity {

    private ZoomageView zoomageView;
    private Context context;
    private FeedMedia media;

    /**
     * Passes the layout to SocialActivity and turns off restartWhenChangeOrientation and
     * allowExitPopup for this screen.
     */
    public CommunityImageViewerActivity() {
        super(R.layout.activity_community_imageviewer, false, true);
        restartWhenChangeOrientation = false;
        allowExitPopup = false;
    }

    @Override
    public void createView(View view, Bundle savedInstanceState) {
        super.createView(view, savedInstanceState);

        context = this;
        media = CommunityCore.selectedMedia;

        // Returning right after exit keeps workViews from reading a null media.
        if (null == media) {
            Toast.makeText(context, "Invalid media", Toast.LENGTH_SHORT).show();
            exit();
            return;
        }

        zoomageView = view.findViewById(R.id.myZoomageView);

        workViews();
    }

    private void workViews() {
        // Zoom stays off while nothing is loaded; the target turns it on together with the bitmap.
        zoomageView.setZoomable(false);
        String url = Core.settingsController.serverPreferences.getImage(
                CommunityCore.getServerPackageFromCategory(media.getParentPost().getCategory()), media.getId(), true);

        RequestOptions options = new RequestOptions()
                .error(R.drawable.anchor_remove);

        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitle("Loading media");

        dialog.show();

        // Touches outside the dialog do not cancel it; only the load result closes it.
        dialog.setCanceledOnTouchOutside(false);

        Glide.with(context)
                .asBitmap()
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(options)
                .listener(new RequestListener<Bitmap>() {
                    // Returning true marks the failure as handled, so Glide does not pass it on to
                    // the target and the error drawable is not drawn; the screen closes instead.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        dialog.dismissWithAnimation();
                        Toast.makeText(context, "Ops! something went wrong.", Toast.LENGTH_SHORT).show();
                        exit();
                        return true;
                    }

                    // Returning false lets Glide deliver the bitmap to the CustomTarget below.
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        zoomageView.setImageBitmap(resource);
                        zoomageView.setZoomable(true);

                        dialog.dismissWithAnimation();
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }


}
