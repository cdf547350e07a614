package com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects;

/**
 * Only id comes from the server; loaded is tracked locally.
 */
public class Image
{
    public Image(String id)
    {
        this.id=id;
    }

    public String id;
    //Not a json value, use it locally to keep track of
    //which image was loaded and can be safe to set
    //on image view
    public boolean loaded;
}
