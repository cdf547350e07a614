/*
 * Groups four string search fields: query text, publisher, categories and sort key, all set
 * together by the constructor.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.StoreHome;

public class Params
{
    public String text;
    public String publisher;
    public String categories;
    public String sortby;

    public Params(String text, String publisher, String categories, String sortby)
    {
        this.text = text;
        this.publisher = publisher;
        this.categories = categories;
        this.sortby = sortby;
    }
}
