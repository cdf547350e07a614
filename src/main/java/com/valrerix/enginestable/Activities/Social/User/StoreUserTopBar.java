/*
 * Drives a store top bar that shows the signed-in user's name and coin balance, with a user bar
 * panel under it that opens and closes. The constructor binds the views, fills them from
 * UserController state and wires the click handlers. It then adds an OnCoinsUpdate callback to the
 * controller's onCoinsUpdateList, so later balance or user changes refresh the bar, and destroy()
 * must be called to remove it. Plus users get primary-coloured name and avatar with coins hidden,
 * and signed-out users see "Sign in", which opens the login screen. setUserBarState animates the
 * panel's height, and in homeMode toggling also asks the main page to open its top bar.
 */
package com.valrerix.enginestable.Activities.Social.User;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Activities.MPPublishActivity;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Activities.PlusActivity;
import com.valrerix.enginestable.Activities.Utils.UserProfile.UserProfile;
import com.valrerix.enginestable.Activities.UtilsClasses.InterfaceAnimations;
import com.valrerix.enginestable.Core.Components.Settings.Server.UserSystem.OnCoinsUpdate;
import com.valrerix.enginestable.Core.Components.Settings.Server.UserSystem.UserController;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ImageUtils;

public class StoreUserTopBar
{

    public UserController userController;
    public static int random = -1;

    /**
     * userbarOpen is the logical panel state; in homeMode it is flipped on each toggle while the
     * panel itself is always animated open.
     */
    private boolean userbarOpen = false, homeMode = false;
    private Activity activity;
    private Listeners listeners;

    public LinearLayout layout;
    public TextView username, coins;
    public ImageView avatar;
    public ImageView coinIcon;
    public View userbar;
    public OnCoinsUpdate onCoinsUpdate;

    /**
     * Starts with the panel closed and homeMode off.
     */
    public StoreUserTopBar(Activity activity, LinearLayout layout, UserController userController, View userbar, Listeners listeners)
    {
        this(activity, layout, userController, userbar, false, false, listeners);
    }

    public StoreUserTopBar(Activity activity, LinearLayout layout, UserController userController, View userbar, boolean userbarOpen, boolean homeMode, Listeners listeners)
    {
        this.activity = activity;
        this.layout = layout;
        this.userController = userController;
        this.userbar = userbar;
        this.userbarOpen = userbarOpen;
        this.homeMode = homeMode;
        this.listeners = listeners;

        // A missing layout, controller or userbar ends construction here: no views are bound,
        // nothing is registered with the controller and onCoinsUpdate stays null.
        if (layout == null || userController == null || userbar == null)
        {
            return;
        }

        // Runs before the top-bar views are looked up, and also sets the panel's starting height
        // from userbarOpen.
        workUserbar(userbar);

        username = (TextView) layout.findViewById(R.id.username);
        coins = (TextView) layout.findViewById(R.id.coins);
        avatar = (ImageView) layout.findViewById(R.id.imageView42);
        coinIcon = (ImageView) layout.findViewById(R.id.imageView46);

        // If the layout lacks any of these views, construction also stops before the coin callback
        // is registered.
        if (username == null || coins == null || avatar == null || coinIcon == null)
        {
            return;
        }

        if (userController.isLogged())
        {
            username.setText(userController.getUsername());
            try
            {
                // The controller's getInfo text becomes the coin label; setCoinsText hides it
                // again for Plus users.
                setCoinsText(userController.getInfo(Main.pageToMainListener.getContext()));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                if (userController.isPlus())
                {
                    username.setTextColor(Main.pageToMainListener.getContext().getResources().getColor(R.color.colorPrimary));
                    ImageUtils.setColorFilter(avatar, Main.pageToMainListener.getContext(), R.color.colorPrimary);
                }
                else
                {
                    username.setTextColor(Main.pageToMainListener.getContext().getResources().getColor(R.color.interface_text_color));
                    ImageUtils.setColorFilter(avatar, Main.pageToMainListener.getContext(), R.color.interface_text_color);
                }
            }
            catch (Exception | Error e)
            {
                e.printStackTrace();
            }

            // Plus users are skipped here because setCoinsText has already hidden the coins and
            // icon for them.
            if (!userController.isPlus())
            {
                coinIcon.setVisibility(View.VISIBLE);
                coins.setVisibility(View.VISIBLE);
            }

            // When signed in, tapping the name or avatar toggles the user bar.
            View.OnClickListener onClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    StoreUserTopBar.this.toggleUserbar();
                }
            };
            username.setOnClickListener(onClickListener);
            avatar.setOnClickListener(onClickListener);
        }
        else
        {
            coins.setText("");
            username.setText("Sign in");

            try
            {
                username.setTextColor(Main.pageToMainListener.getContext().getResources().getColor(R.color.interface_text_color));
                ImageUtils.setColorFilter(avatar, Main.pageToMainListener.getContext(), R.color.interface_text_color);
            }
            catch (Exception | Error e)
            {
                e.printStackTrace();
            }

            coinIcon.setVisibility(View.GONE);
            coins.setVisibility(View.GONE);

            // When signed out, the same taps open the login screen instead.
            View.OnClickListener onClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    userController.openLoginScreen(Main.pageToMainListener.getContext());
                }
            };
            username.setOnClickListener(onClickListener);
            avatar.setOnClickListener(onClickListener);
        }

        // update(nvalue) may arrive off the main thread, so it posts to the activity's UI thread,
        // and with no activity the change is dropped. There it shows nvalue and then runs
        // update(), which sets the coin text again from getInfo. updateUser() calls update()
        // directly on the caller's thread.
        onCoinsUpdate = new OnCoinsUpdate()
        {
            @Override
            public void update(String nvalue)
            {
                if (activity != null)
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setCoinsText(nvalue);
                            StoreUserTopBar.this.update();
                        }
                    });
                }
            }

            @Override
            public void updateUser()
            {
                StoreUserTopBar.this.update();
            }
        };

        // From here the controller holds a reference to this bar until destroy() removes the
        // callback.
        userController.onCoinsUpdateList.add(onCoinsUpdate);
    }


    /**
     * Wires the panel entries. Profile shows the user's profile through the listeners' activity
     * when logged in; otherwise it only refreshes the bar. The upload entry is always made
     * visible, and its target is fixed once here, so later changes to Plus or seller status do not
     * rewire it.
     */
    private void workUserbar(View view)
    {
        TextView profile = (TextView) view.findViewById(R.id.profile);
        profile.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (userController.isLogged())
                {
                    UserProfile.show(userController.getUserID(), listeners.getActivity());
                }
                else
                {
                    StoreUserTopBar.this.update();
                }

            }
        });

        TextView legalinfo = (TextView) view.findViewById(R.id.legalinfo);
        legalinfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Main.pageToMainListener.openLegalInformation();
            }
        });

        TextView privacy = (TextView) view.findViewById(R.id.privacy);
        privacy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Main.pageToMainListener.openPrivacyPolicy();
            }
        });

        final TextView openmarketplaceupload = (TextView) view.findViewById(R.id.openmarketplaceupload);
        openmarketplaceupload.setVisibility(View.VISIBLE);
        // && binds tighter than ||, so this reads (adm non-null and contains "MPSeller") or
        // isPlus(). Example: adm null and isPlus() true opens the publish screen; adm "MPSeller"
        // and not Plus does too; anything else opens the Plus screen.
        if (userController.getAdm() != null && userController.getAdm().contains("MPSeller") || userController.isPlus())
        {
            openmarketplaceupload.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        Main.pageToMainListener.getContext().startActivity(new Intent(Main.pageToMainListener.getContext(), MPPublishActivity.class));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        else
        {
            openmarketplaceupload.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        Main.pageToMainListener.getContext().startActivity(new Intent(Main.pageToMainListener.getContext(), PlusActivity.class));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Animates from the userbar's current layout height to the starting open or closed size.
        setUserBarState(userbarOpen);
    }

    /**
     * Outside homeMode the flag flips and the panel follows it. In homeMode the flag flips but the
     * panel is always animated open, and the main page is told to open its top bar. Example: two
     * taps in homeMode leave the flag false while the panel stays open.
     */
    public void toggleUserbar()
    {
        if (!homeMode)
        {
            userbarOpen = !userbarOpen;
            setUserBarState(userbarOpen);
        }
        else
        {
            userbarOpen = !userbarOpen;
            setUserBarState(true);
            Main.pageToMainListener.openCloseTopbar(true, true);
        }
    }

    /**
     * Animates the userbar's height from its current layout height to the userbar_opensize
     * dimension when open, or to 0 px when closed. Any exception or error, such as missing layout
     * params, is printed, and the height is then left as it was.
     */
    private void setUserBarState(boolean open)
    {
        try
        {
            ViewGroup.LayoutParams layoutParams = userbar.getLayoutParams();

            InterfaceAnimations interfaceAnimations = new InterfaceAnimations((int) Main.pageToMainListener.getContext().getResources().getDimension(R.dimen.userbar_opensize),
                    InterfaceAnimations.Interpolator.AccelerateDecelerate);

            if (open)
            {
                interfaceAnimations.scaleHeight(userbar, layoutParams.height, (int) Main.pageToMainListener.getContext().getResources().getDimension(R.dimen.userbar_opensize));
            }
            else
            {
                interfaceAnimations.scaleHeight(userbar, layoutParams.height, Mathf.dpToPx(0, Main.pageToMainListener.getContext()));
            }
        }
        catch (Exception | Error e)
        {
            e.printStackTrace();
        }
    }

    /**
     * In homeMode this flag may not match what the panel shows.
     */
    public boolean isUserbarOpen()
    {
        return userbarOpen;
    }

    /**
     * Re-reads the controller and refreshes the name, colours, coins and click handlers, returning
     * early if the text views were never bound. Click listeners are replaced on every call, so a
     * bar built while signed out gets the toggle behaviour after sign-in. Coin visibility in the
     * signed-in branch comes only from setCoinsText.
     */
    public void update()
    {
        try
        {
            if (this.username == null || coins == null)
            {
                return;
            }


            if (userController.isLogged())
            {
                setCoinsText(userController.getInfo(Main.pageToMainListener.getContext()));
                username.setText(userController.getUsername());

                if (userController.isPlus())
                {
                    username.setTextColor(Main.pageToMainListener.getContext().getResources().getColor(R.color.colorPrimary));
                    ImageUtils.setColorFilter(avatar, Main.pageToMainListener.getContext(), R.color.colorPrimary);
                }
                else
                {
                    username.setTextColor(Main.pageToMainListener.getContext().getResources().getColor(R.color.interface_text_color));
                    ImageUtils.setColorFilter(avatar, Main.pageToMainListener.getContext(), R.color.interface_text_color);
                }

                View.OnClickListener onClickListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        StoreUserTopBar.this.toggleUserbar();
                    }
                };
                username.setOnClickListener(onClickListener);
                avatar.setOnClickListener(onClickListener);
            }
            else
            {
                coins.setText("");
                username.setText("Sign in");

                username.setTextColor(Main.pageToMainListener.getContext().getResources().getColor(R.color.interface_text_color));
                ImageUtils.setColorFilter(avatar, Main.pageToMainListener.getContext(), R.color.interface_text_color);
                coinIcon.setVisibility(View.GONE);
                coins.setVisibility(View.GONE);

                View.OnClickListener onClickListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        userController.openLoginScreen(Main.pageToMainListener.getContext());
                    }
                };
                username.setOnClickListener(onClickListener);
                avatar.setOnClickListener(onClickListener);
            }


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (Error e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Plus users always get an empty, hidden coin label and icon, whatever coinsText is. Everyone
     * else gets the text with both views shown.
     */
    public void setCoinsText(String coinsText)
    {
        if(userController.isPlus())
        {
            coins.setText("");
            coins.setVisibility(View.GONE);
            coinIcon.setVisibility(View.GONE);
        }
        else
        {
            coins.setText(coinsText);
            coins.setVisibility(View.VISIBLE);
            coinIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unregisters the callback so the controller stops calling into this bar, then drops the
     * field.
     */
    public void destroy()
    {
        if (userController != null)
        {
            userController.onCoinsUpdateList.remove(onCoinsUpdate);
        }
        onCoinsUpdate  = null;
    }
}
