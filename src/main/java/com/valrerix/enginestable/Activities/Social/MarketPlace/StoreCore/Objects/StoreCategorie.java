/*
 * Models a store category as a node in a tree. It holds the id, name, parent id and order index
 * read from the database, plus local state: the selected flag, the CheckBox that shows it, the
 * child nodes and a link to the parent node.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects;

import android.widget.CheckBox;

import java.util.LinkedList;
import java.util.List;

public class StoreCategorie
{
    //SQL atributes
    private String id;
    private String name;
    private String parent;
    //Ordering attributes
    private String orderIndex;

    //Local aplication status
    private boolean checked;
    private CheckBox checkButton;
    /**
     * Starts as an empty list so children can be added at once; setChildrens may replace it, even
     * with null.
     */
    private List<StoreCategorie> childrens = new LinkedList<>();
    /**
     * parent holds the parent's id as text while this holds the linked node; nothing here keeps
     * the two in step.
     */
    private StoreCategorie parentClass;

    public StoreCategorie(String id, String name, String parent, String orderIndex)
    {
        this.id=id;
        this.name=name;
        this.parent=parent;
        this.orderIndex=orderIndex;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getParent()
    {
        return parent;
    }

    public void setParent(String parent)
    {
        this.parent = parent;
    }

    public String getOrderIndex()
    {
        return orderIndex;
    }

    public void setOrderIndex(String orderIndex)
    {
        this.orderIndex = orderIndex;
    }

    public boolean isChecked()
    {
        return checked;
    }

    /**
     * Checking a child also ticks the parent's CheckBox, so a selected subcategory shows its
     * parent as selected. Unchecking does not touch the parent.
     */
    public void setChecked(boolean checked)
    {
        this.checked = checked;
        if(checked && parentClass!=null && parentClass.getCheckButton() != null)
        {
            parentClass.getCheckButton().setChecked(checked);
        }
    }

    /**
     * Sets only the flag and changes no CheckBox.
     */
    public void setCheckedQuick(boolean checked)
    {
        this.checked = checked;
    }

    public List<StoreCategorie> getChildrens()
    {
        return childrens;
    }

    public void setChildrens(List<StoreCategorie> childrens)
    {
        this.childrens = childrens;
    }

    public StoreCategorie getParentClass()
    {
        return parentClass;
    }

    public void setParentClass(StoreCategorie parentClass)
    {
        this.parentClass = parentClass;
    }

    public CheckBox getCheckButton()
    {
        return checkButton;
    }

    public void setCheckButton(CheckBox checkButton)
    {
        this.checkButton = checkButton;
    }

    @Override
    public String toString()
    {
        // Example: id 4, name Tools and parent 1 give "4 Tools 1".
        return id+" "+name+" "+parent;
    }
}
