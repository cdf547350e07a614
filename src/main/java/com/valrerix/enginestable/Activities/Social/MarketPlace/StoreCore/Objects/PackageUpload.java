/*
 * Holds everything needed to publish a package: titles and descriptions in tittle/tittle_pt and
 * description/description_pt forms, categories, the package file, a thumbnail and extra media as
 * PendingMediaUpload items, and a price, plus the listener to notify. It also keeps progress
 * counters and a server id that callers update while the upload runs. The class sends nothing
 * itself; it only stores what it is given.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects;

import android.net.Uri;

import com.valrerix.enginestable.Activities.Social.Community.Core.PendingMediaUpload;

import java.io.File;
import java.util.List;

public class PackageUpload
{
    private String tittle;
    private String tittle_pt;
    private String description;
    private String description_pt;
    private String categories;
    private File packageFile;
    private int price;

    private PendingMediaUpload thumbnail;
    private List<PendingMediaUpload> mediaList;

    //Patameters to help app controls if is all sucess uploaded
    private int requestedUploadMedia;
    /**
     * A plain counter owned by the caller; only setRequestReturn changes it here.
     */
    private int requestReturn;
    /**
     * Null until a caller stores an id with setUploadedToID.
     */
    private String uploadedToID;
    /**
     * Starts at 0 and only goes up, through addUploadPackgeTries. There is no setter, so it resets
     * only when a new object is made.
     */
    private int uploadPackageTries;

    private PackageUploadListener listener;

    /**
     * Stores each reference as passed, including mediaList, so later changes to the caller's list
     * show up here. The counters start at 0 and uploadedToID at null.
     */
    public PackageUpload(String tittle,
                         String tittle_pt,
                         String description,
                         String description_pt,
                         String categories,
                         File packageFile,
                         PendingMediaUpload thumbnail,
                         List<PendingMediaUpload> mediaList,
                         int price,
                         PackageUploadListener listener)
    {
        this.tittle=tittle;
        this.tittle_pt=tittle_pt;
        this.description=description;
        this.description_pt=description_pt;
        this.categories=categories;
        this.packageFile=packageFile;
        this.thumbnail=thumbnail;
        this.mediaList=mediaList;
        this.price=price;
        this.listener=listener;
    }

    public String getTittle()
    {
        return tittle;
    }

    public void setTittle(String tittle)
    {
        this.tittle = tittle;
    }

    public String getTittle_pt()
    {
        return tittle_pt;
    }

    public void setTittle_pt(String tittle_pt)
    {
        this.tittle_pt = tittle_pt;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getDescription_pt()
    {
        return description_pt;
    }

    public void setDescription_pt(String description_pt)
    {
        this.description_pt = description_pt;
    }

    public String getCategories()
    {
        return categories;
    }

    public void setCategories(String categories)
    {
        this.categories = categories;
    }

    public File getPackageFile()
    {
        return packageFile;
    }

    public void setPackageFile(File packageFile)
    {
        this.packageFile = packageFile;
    }

    public List<PendingMediaUpload> getMediaList()
    {
        return mediaList;
    }

    public void setMediaList(List<PendingMediaUpload> mediaList)
    {
        this.mediaList = mediaList;
    }

    public int getPrice()
    {
        return price;
    }

    public void setPrice(int price)
    {
        this.price = price;
    }

    public PendingMediaUpload getThumbnail()
    {
        return thumbnail;
    }

    public void setThumbnail(PendingMediaUpload thumbnail)
    {
        this.thumbnail = thumbnail;
    }

    public String getUploadedToID()
    {
        return uploadedToID;
    }

    public void setUploadedToID(String uploadedToID)
    {
        this.uploadedToID = uploadedToID;
    }

    public int getRequestReturn()
    {
        return requestReturn;
    }

    public void setRequestReturn(int requestReturn)
    {
        this.requestReturn = requestReturn;
    }

    public int getRequestedUploadMedia()
    {
        return requestedUploadMedia;
    }

    public void setRequestedUploadMedia(int requestedUploadMedia)
    {
        this.requestedUploadMedia = requestedUploadMedia;
    }

    public int getUploadPackageTries()
    {
        return uploadPackageTries;
    }

    public void addUploadPackgeTries()
    {
        this.uploadPackageTries++;
    }

    /**
     * Builds a file Uri from packageFile on each call; Uri.fromFile throws NullPointerException if
     * packageFile is null.
     */
    public Uri getPackageUri()
    {
        return Uri.fromFile(getPackageFile());
    }

    public PackageUploadListener getListener()
    {
        return listener;
    }

    public void setListener(PackageUploadListener listener)
    {
        this.listener = listener;
    }
}
