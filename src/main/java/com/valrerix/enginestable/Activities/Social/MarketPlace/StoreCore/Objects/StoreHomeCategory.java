/*
 * Describes a category section on the store home screen: its id, multilingual title, parent id,
 * whether it can be opened, and the packages listed under it.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects;

import com.valrerix.enginestable.Utils.MultiLingualString.MLString;

import java.util.LinkedList;
import java.util.List;

public class StoreHomeCategory
{
    private String id;
    private MLString tittle;
    private String parent;
    private String openable;
    private List<StorePackage> packages = new LinkedList<>();

    public StoreHomeCategory(String id, MLString tittle, String parent, String openable)
    {
        this.id=id;
        this.tittle=tittle;
        this.parent=parent;
        this.openable=openable;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public MLString getTittle()
    {
        return tittle;
    }

    public void setTittle(MLString tittle)
    {
        this.tittle = tittle;
    }

    public String getParent()
    {
        return parent;
    }

    public void setParent(String parent)
    {
        this.parent = parent;
    }

    /**
     * Any text other than exactly "false" counts as openable, so "true", "0" and "" all give true;
     * a null value throws NullPointerException.
     */
    public boolean getOpenable()
    {
        return !openable.equals("false");
    }

    public void setOpenable(String openable)
    {
        this.openable = openable;
    }

    /**
     * Makes a new empty list if setPackages stored null, so callers always get a list to read or
     * add to.
     */
    public List<StorePackage> getPackages()
    {
        if(packages == null)
        {
            packages = new LinkedList<>();
        }
        return packages;
    }

    public void setPackages(List<StorePackage> packages)
    {
        this.packages = packages;
    }
}
