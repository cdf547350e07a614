/*
 * Represents one store package as sent by the server, with getters that put fallback text in place
 * of empty fields, and a method that fetches the package's image ids. downloadImageList posts the
 * package id and the user's token to the backend, parses the returned images array into a new list
 * of Image objects, then notifies the listener. imageList and imageAnimator are transient, so Java
 * serialization skips these runtime-only fields.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects;

import android.content.Context;

import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Utils.Post.PostAsync;
import com.valrerix.enginestable.Utils.Post.objects.Json;
import com.valrerix.enginestable.Utils.Post.objects.PostInterface;
import com.valrerix.enginestable.Utils.Post.objects.PostParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StorePackage
{
    public String id;
    public String name;
    public int costMC;
    public int costAccessUage;
    public String tags;
    public String download_quantity;
    public String created_at;
    public String description;
    public String sent_by_user_id;
    public String sent_by_username;
    public String minimalVersion;
    public String promotion;
    public String promotionAcessUsage;
    /**
     * The constructor without this argument leaves it at 0.
     */
    public int userOwned;

    transient public List<Image> imageList;
    public transient ImageAnimator imageAnimator;

    /**
     * Package virtual representation
     * @param id sql id
     */
    public StorePackage(String id,
                        String name,
                        int costMC,
                        int costAccessUage,
                        String tags,
                        String download_quantity,
                        String created_at,
                        String description,
                        String sent_by_user_id,
                        String sent_by_username,
                        String minimalVersion,
                        String promotion,
                        String promotionAcessUsage)
    {
        this.id = id;
        this.name = name;
        this.costMC = costMC;
        this.costAccessUage = costAccessUage;
        this.tags = tags;
        this.download_quantity = download_quantity;
        this.created_at = created_at;
        this.description = description;
        this.sent_by_user_id = sent_by_user_id;
        this.sent_by_username = sent_by_username;
        this.minimalVersion = minimalVersion;
        this.promotion = promotion;
        this.promotionAcessUsage = promotionAcessUsage;
    }

    /**
     * Same as the first constructor, but it also sets userOwned.
     */
    public StorePackage(String id,
                        String name,
                        int costMC,
                        int costAccessUage,
                        String tags,
                        String download_quantity,
                        String created_at,
                        String description,
                        String sent_by_user_id,
                        String sent_by_username,
                        String minimalVersion,
                        String promotion,
                        String promotionAcessUsage,
                        int userOwned)
    {
        this.id = id;
        this.name = name;
        this.costMC = costMC;
        this.costAccessUage = costAccessUage;
        this.tags = tags;
        this.download_quantity = download_quantity;
        this.created_at = created_at;
        this.description = description;
        this.sent_by_user_id = sent_by_user_id;
        this.sent_by_username = sent_by_username;
        this.minimalVersion = minimalVersion;
        this.promotion = promotion;
        this.promotionAcessUsage = promotionAcessUsage;
        this.userOwned = userOwned;
    }

    /**
     * Returns fallback text for an empty name. A null name throws NullPointerException here, and
     * the same holds for the other fallback getters below.
     */
    public String getName()
    {
        if(!name.isEmpty())
        {
            return name;
        }
        return "Missing package name";
    }

    /**
     * Returns the cost as text, so 150 becomes "150"; getCost returns the int.
     */
    public String getCostMC()
    {
        return costMC+"";
    }

    public int getCost()
    {
        return costMC;
    }

    public int getCostAccessUage()
    {
        return costAccessUage;
    }

    public String getTags()
    {
        if(!tags.isEmpty())
        {
            return tags;
        }
        return "Empty tags";
    }

    public String getDownload_quantity()
    {
        if(!download_quantity.isEmpty())
        {
            return download_quantity;
        }
        return "Missing download statistic";
    }

    public String getCreated_at()
    {
        if(!created_at.isEmpty())
        {
            return created_at;
        }
        return "Missing upload date";
    }

    public String getDescription()
    {
        if(!description.isEmpty())
        {
            return description;
        }
        return "Missing description information";
    }

    public String getPromotion()
    {
        return promotion;
    }

    public int getIntPromotion()
    {
        return Mathf.stringToInt(promotion, 0);
    }

    public int getIntAccessUsagePromotion()
    {
        return Mathf.stringToInt(promotionAcessUsage);
    }

    public String getId()
    {
        return id;
    }

    public String getSent_by_user_id()
    {
        return sent_by_user_id;
    }

    public String getSent_by_username()
    {
        return sent_by_username;
    }

    public String getMinimalVersion()
    {
        return minimalVersion;
    }

    /**
     * Null until downloadImageList has completed once.
     */
    public List<Image> getImageList()
    {
        return imageList;
    }

    /**
     * Runs asynchronously: it returns at once and fills imageList later in processFinish. Each
     * call replaces imageList with a new ArrayList, so loaded flags on earlier Image objects are
     * not carried over.
     */
    public void downloadImageList(final Context context, final ImageListDownloadListener listener)
    {
        PostAsync postAsync = new PostAsync(new PostInterface()
        {
            @Override
            public void processFinish(String output)
            {
                JSONObject mainObject = Json.stringToObject(output);

                final JSONArray images = Json.getArray(mainObject,"images");
                imageList= new ArrayList<>();

                JSONObject object;
                for (int i = 0; i < images.length(); i++)
                {
                    object = Json.getObjectFromArray(images,i);

                    // Entries whose error value is "zero" are skipped, and every other entry adds
                    // an Image with its image_id, in array order. Example: three entries with the
                    // middle one marked "zero" give a two-item list.
                    if(!Json.getValueFromObject(object,"error").equals("zero"))
                    {
                        imageList.add(
                                new Image(Json.getValueFromObject(object,"image_id")));
                    }
                }

                // The listener is optional and is called only after the new list is in place.
                if(listener != null)
                {
                    listener.onFinished();
                }
            }

            // Errors are ignored: imageList keeps its old value and the listener is not called, so
            // a caller waiting on onFinished gets no signal.
            @Override
            public void processError(String output)
            {

            }
        });

        // Double-brace initialisation makes an anonymous HashMap subclass holding packid. The
        // token entries are added afterwards and would overwrite packid if they used the same key.
        final HashMap<String, String> post = new HashMap<String, String>()
        {
            {
                put("packid", id);
            }
        };
        post.putAll(Core.settingsController.userController.getPostToken(context));

        // The server preferences build the URL from the backend path and the script name; the
        // context goes along with the request.
        postAsync.execute(new PostParameters(
                Core.settingsController.serverPreferences.getUrl("backend/view/packageStore/","getPackageImageList.php"),
                post,
                context));
    }
}
