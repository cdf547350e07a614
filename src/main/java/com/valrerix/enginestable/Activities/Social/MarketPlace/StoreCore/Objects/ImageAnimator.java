/*
 * Cycles a store package's images in an ImageView on a background Timer, loading each image by id
 * through Glide from the URL that the server preferences build for the pack. The constructor
 * stores its arguments and calls start. start first shows the newest image already marked loaded,
 * then schedules a task that moves to the UI thread on each tick and loads the next image. When a
 * second view (fadeIcon) is given, the previously loaded image is drawn in it while the next one
 * loads into icon. State shared across ticks is currentImage and lastLoaded, which change only
 * inside the Glide callbacks, and breakLoop, which stop sets to end the cycle.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.RandomF;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ImageUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ImageAnimator
{
    /**
     * Passed with each image id to getPackageImage to form the image URL.
     */
    public String packID;
    /**
     * Optional second view that shows the last loaded image while the next one loads into icon;
     * when it is null the single-view path is used.
     */
    public ImageView fadeIcon;
    public ImageView icon;
    /**
     * Kept as the caller passed it; the Glide callbacks set each Image's loaded flag, which
     * setLastLoadedImage reads. stop sets it to null.
     */
    public List<Image> imageList;
    private Context context;
    /**
     * Index of the next image to show; starts at 0, moves on after each load succeeds or fails,
     * and wraps to 0 once it reaches the list size.
     */
    public int currentImage;
    /**
     * Id of the most recent image that loaded; it is null until the first success, so the first
     * tick draws nothing in fadeIcon.
     */
    public String lastLoaded;

    //Min and Max time to wait and load next image
    public static final int ANIM_DELAY_MIN = 2500;
    /**
     * The tick period is drawn once from this range when the timer is scheduled, so one animator
     * keeps the same pace for its whole life.
     */
    public static final int ANIM_DELAY_MAX = 3200;

    //Time to spend in fading animation
    public static final int FADE_DELAY = 500;

    /**
     * Animation begins inside the constructor, so the views and the list must be ready before it
     * is called.
     */
    public ImageAnimator(String packID, ImageView fadeIcon, ImageView icon, List<Image> imageList, Context context)
    {
        this.packID=packID;
        this.fadeIcon=fadeIcon;
        this.icon=icon;
        this.imageList=imageList;
        this.context=context;
        start();
    }

    /**
     * Shows the image at lastImage if it is marked loaded; otherwise it steps back one index at a
     * time until it finds a loaded image or reaches index 0. Example: with size 3 and only index 0
     * loaded, it calls itself with 2, then 1, then 0 and loads image 0. With no image loaded it
     * stops at 0 and shows the failed-load drawable.
     */
    private void setLastLoadedImage(int lastImage)
    {
        // An empty list gives size() - 1 = -1; clamping that to 0 makes get(0) throw, and the
        // catch turns this into the failed-load drawable.
        if(lastImage < 0)
        {
            lastImage = 0;
        }

        try
        {
            Image image = imageList.get(lastImage);
            if(image==null && lastImage>0)
            {
                lastImage--;
                setLastLoadedImage(lastImage);
                return;
            }
            else if(image==null || !image.loaded)
            {
                if(lastImage>0)
                {
                    lastImage--;
                    setLastLoadedImage(lastImage);
                    return;
                }
                else
                {
                    ImageUtils.setFromResources(icon, R.drawable.package_failedload, context);
                }
            }
            else if (image.id != null)
            {
                // centerCrop fills the view, and error swaps in the failed-load drawable if Glide
                // cannot fetch the URL.
                final RequestOptions options = new RequestOptions().centerCrop().error(R.drawable.package_failedload);

                Glide.with(context).load(Core.settingsController.serverPreferences.getPackageImage(packID, image.id)).
                        diskCacheStrategy(DiskCacheStrategy.ALL).apply(options).into(icon);
            }
        }
        catch (Exception e)
        {
            // Catches an empty or null list (index and null errors) and any failure while building
            // the request.
            ImageUtils.setFromResources(icon, R.drawable.package_failedload, context);
        }

    }

    /**
     * Prepare and start the animator inside a timer task to change in specific secs
     */
    private void start()
    {
        // Starts from the last index so the newest loaded image is preferred; a null list still
        // goes through setLastLoadedImage, where the catch shows the placeholder.
        if(imageList != null)
        {
            setLastLoadedImage(imageList.size() - 1);
        }
        else
        {
            setLastLoadedImage(0);
        }
        // Keeps a second timer from being scheduled for the same animator.
        if(timer == null)
        {
            timer = new Timer();
            myTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    // Runs on the Timer thread. The tick is skipped while the app is out of view,
                    // and the view work is posted to the UI thread because views may only change
                    // on the main thread.
                    if(!breakLoop && Main.pageToMainListener.getCurrentPage() != Main.CurrentPage.OutOfApp)
                    {
                        Main.pageToMainListener.getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Checked again because stop may run between posting this block
                                // and running it.
                                if(!breakLoop)
                                {
                                    // A null or empty list, or a context cleared by stop, ends the
                                    // cycle in the else branch below.
                                    if (imageList !=null && imageList.size()!=0 && context!=null)
                                    {
                                        //Restart from the first image after the last one
                                        if (currentImage >= imageList.size())
                                        {
                                            currentImage = 0;
                                        }

                                        // cImage is final so the Glide callbacks can mark it
                                        // loaded after this tick returns.
                                        final Image cImage = imageList.get(currentImage);

                                        // A null entry stops the whole animator instead of
                                        // skipping to the next index.
                                        if(cImage==null)
                                        {
                                            stop();
                                            return;
                                        }

                                        // Two-view path: the previous image stays in fadeIcon
                                        // while the new one loads into icon, and fadeIcon is
                                        // hidden when the load ends.
                                        if(fadeIcon != null)
                                        {
                                            RequestOptions options = new RequestOptions().centerCrop().error(R.drawable.package_failedload);

                                            icon.setVisibility(View.VISIBLE);
                                            try
                                            {
                                                if(lastLoaded!=null)
                                                {
                                                    Glide.with(context).load(Core.settingsController.serverPreferences.getPackageImage(packID, lastLoaded)).
                                                            diskCacheStrategy(DiskCacheStrategy.ALL).apply(options).into(fadeIcon);
                                                }
                                            }
                                            catch (IllegalArgumentException e)
                                            {
                                                // If Glide rejects the context with
                                                // IllegalArgumentException, the animator stops
                                                // instead of trying again on every tick.
                                                stop();
                                                return;
                                            }
                                            fadeIcon.setVisibility(View.VISIBLE);
                                            try
                                            {
                                                // An Image with a null id is not loaded, and
                                                // currentImage does not move on this tick.
                                                if(cImage.id != null)
                                                {
                                                    Glide.with(context).load(Core.settingsController.serverPreferences.getPackageImage(packID, cImage.id)).
                                                            diskCacheStrategy(DiskCacheStrategy.ALL).
                                                            addListener(new RequestListener<Drawable>()
                                                    {
                                                        @Override
                                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                                                        {
                                                            // On failure the index still moves on, so the next
                                                            // tick tries the following image; lastLoaded keeps
                                                            // the earlier id.
                                                            fadeIcon.setVisibility(View.GONE);
                                                            currentImage++;
                                                            // Returning false lets Glide go on to put the
                                                            // drawable, or the error placeholder, on the target.
                                                            return false;
                                                        }

                                                        @Override
                                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                                                        {
                                                            // Marks the image so setLastLoadedImage can show it
                                                            // later.
                                                            cImage.loaded=true;
                                                            if(false)
                                                            {
                                                                fadeIcon.setVisibility(View.VISIBLE);
                                                                fadeOutAndHideImage(fadeIcon);
                                                            }
                                                            else
                                                            {
                                                                fadeIcon.setVisibility(View.GONE);
                                                            }
                                                            currentImage++;
                                                            // Stored so the next tick can show this image in
                                                            // fadeIcon while the next one loads.
                                                            lastLoaded = cImage.id;
                                                            return false;
                                                        }
                                                    }).apply(options).into(icon);
                                                }
                                            }
                                            catch (Exception e)
                                            {
                                                // Any other failure while building the request also
                                                // stops the animator.
                                                e.printStackTrace();
                                                stop();
                                                return;
                                            }
                                        }
                                        else
                                        {
                                            //Animate image by normal image loader
                                            if(fadeIcon != null)
                                            {
                                                fadeIcon.setVisibility(View.GONE);
                                            }

                                            // Single-view path: loads straight into icon with the
                                            // same index and lastLoaded bookkeeping, but without a
                                            // second view.
                                            if(cImage.id != null)
                                            {
                                                RequestOptions options = new RequestOptions().centerCrop().error(R.drawable.package_failedload);

                                                Glide.with(context).load(Core.settingsController.serverPreferences.getPackageImage(packID, cImage.id)).
                                                        diskCacheStrategy(DiskCacheStrategy.ALL).
                                                        addListener(new RequestListener<Drawable>() {
                                                            @Override
                                                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                                currentImage++;
                                                                return false;
                                                            }

                                                            @Override
                                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                                cImage.loaded=true;
                                                                currentImage++;
                                                                lastLoaded = cImage.id;
                                                                return false;
                                                            }
                                                        }).apply(options).into(icon);
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // Also reached after stop has cleared imageList and
                                        // context.
                                        stop();
                                    }
                                }
                            }
                        });
                    }
                }
            };
            // An initial delay of 0 runs the first tick at once. Later ticks arrive at the period
            // chosen here, whether or not the previous Glide load has finished.
            timer.scheduleAtFixedRate(myTask, 0, RandomF.intRange(ANIM_DELAY_MIN,ANIM_DELAY_MAX));
        }
    }

    /**
     * Only stop sets this, and nothing resets it, so a stopped animator stays stopped. Both the
     * Timer thread and the UI thread read it.
     */
    private boolean breakLoop = false;

    /**
     * Stop animate task and free resources
     */
    public void stop()
    {
        // Set first so any tick already posted to the UI thread returns without loading anything.
        breakLoop=true;
        if(timer != null)
        {
            timer.cancel();
            timer = null;
        }
        if(myTask != null)
        {
            myTask.cancel();
            myTask = null;
        }
        // Releases the context and the list so the animator no longer holds them.
        context = null;
        imageList = null;
    }

    /**
     * Created once in start and set to null by stop; start schedules only while it is null.
     */
    private Timer timer = null;
    private TimerTask myTask = null;

    /**
     * Fades out and hide an image view
     * @param img image to face out
     */
    private void fadeOutAndHideImage(final ImageView img)
    {
        // Makes the view visible first so the fade starts from full opacity.
        img.setVisibility(View.VISIBLE);
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(FADE_DELAY);
        fadeOut.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationEnd(Animation animation)
            {
                // An AlphaAnimation resets when it ends, so the view is hidden here to keep it
                // from reappearing.
                img.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationStart(Animation animation) {}
        });
        img.startAnimation(fadeOut);
    }
}
