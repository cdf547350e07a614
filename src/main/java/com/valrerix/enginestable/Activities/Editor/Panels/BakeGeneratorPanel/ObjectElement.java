/*
 * Represents one ObjectDisplay as a row in a tree list, holding it only through a weak reference
 * so the row does not keep it alive. A toggle extra reads and writes the display's selected flag,
 * and the draw interface picks the row's text colour from that same flag. When the row is bound to
 * a view holder, toggling recolours the name straight away. Name lookups return null once the
 * display is collected or its game object fails the ObjectUtils.notGarbage check.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.BakeGeneratorPanel;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Panels.Objects.ObjectIconDrawer;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.DrawInterface;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.Extras.ToggleEntry;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.Extras.ToggleListener;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TextViewAppearance;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeElement;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.R;

import java.lang.ref.WeakReference;

public class ObjectElement extends TreeElement {
    public static final int TYPE = 1;
    /**
     * Static, so every ObjectElement shares it; each recolour writes the colour into it and reads
     * it straight back, so its contents only matter between those two steps.
     */
    public static final TextViewAppearance textViewAppearance = new TextViewAppearance();

    /**
     * Weak, so the element never extends the display's lifetime; every accessor must cope with
     * get() returning null.
     */
    public WeakReference<ObjectDisplay> objectReference;

    public ObjectElement(ObjectDisplay objectDisply) {
        // The initial name is read eagerly, so the display, its game object and that object's
        // transform must all be non-null when the element is constructed.
        super(objectDisply.gameObject.transform.getNameString(), new ObjectIconDrawer());
        super.addExtra(new ToggleEntry(new ToggleListener() {
            @Override
            public boolean isChecked() {
                ObjectDisplay obj = getGameObject();
                if (obj != null) return obj.selected;
                else return false;
            }

            @Override
            public void onChange(boolean isChecked) {
                ObjectDisplay obj = getGameObject();
                if (obj != null) {
                    obj.selected = isChecked;

                    // Recolours only when the row is currently bound and a draw interface exists;
                    // otherwise only the selected flag changes here.
                    if (treeViewHolder != null && drawInterface != null) {
                        drawInterface.determineAppearance(ObjectElement.this, adapterToTreeElement.getContext(), textViewAppearance);
                        treeViewHolder.name.setTextColor(textViewAppearance.color);
                    }
                }
            }
        }));
        drawInterface = new DrawInterface() {
            @Override
            public void determineAppearance(TreeElement treeElement, Context context, TextViewAppearance textViewAppearance) {
                // Selected rows get the high text colour and unselected rows the background
                // colour; a collected display or an element that is not an ObjectElement falls
                // back to the high text colour.
                if (treeElement instanceof ObjectElement) {
                    ObjectDisplay obj = ((ObjectElement) treeElement).getGameObject();
                    if (obj != null) {
                        if (obj.selected) {
                            textViewAppearance.color = context.getResources().getColor(R.color.editor3d_v2_high_text_color);
                        } else {
                            textViewAppearance.color = context.getResources().getColor(R.color.editor3d_v2_background);
                        }
                    } else {
                        textViewAppearance.color = context.getResources().getColor(R.color.editor3d_v2_high_text_color);
                    }

                } else {
                    textViewAppearance.color = context.getResources().getColor(R.color.editor3d_v2_high_text_color);
                }
            }
        };

        this.objectReference = new WeakReference<>(objectDisply);
    }


    @Override
    public String getDisplayName() {
        ObjectDisplay objectDisplay = objectReference.get();
        if (objectDisplay != null) {
            if (ObjectUtils.notGarbage(objectDisplay.gameObject)) {
                return objectDisplay.gameObject.transform.getNameString();
            }
        }

        // Null means either the display has been collected or its game object no longer passes the
        // garbage check.
        return null;
    }

    /**
     * Returns the weakly held display or null. The referent is read twice and the second read is
     * the one returned, so a collection between the two reads still yields null rather than a
     * stale value.
     */
    public ObjectDisplay getGameObject() {
        if (objectReference.get() != null) {
            ObjectDisplay objectDisplay = objectReference.get();
            if (objectDisplay != null) return objectDisplay;
            else return null;
        } else return null;

    }
}
