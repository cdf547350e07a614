/*
 * Shows a game object as a row in the editor's tree list, holding it only through a weak reference
 * so the row never keeps the object alive. Three toggles are attached to the row: visibility and
 * selectable as image toggles, and enabled as a plain toggle. Each toggle reads and writes the
 * object through getGameObject only when it is invoked. The draw interface colours the row text by
 * the enabled state, and ObjectIconDrawer picks the icon. Once the object is collected or rejected
 * by ObjectUtils.notGarbage, the accessors return null, the toggles report false and their changes
 * do nothing.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Objects;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.DrawInterface;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.Extras.ImageToggleEntry;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.Extras.ToggleEntry;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.Extras.ToggleListener;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TextViewAppearance;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeElement;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.R;

import java.lang.ref.WeakReference;

public class ObjectElement extends TreeElement {
    public final static int TYPE = 1;
    public final static TextViewAppearance textViewAppearance = new TextViewAppearance();

    /**
     * Read this through getGameObject rather than directly, because that method also filters out
     * objects that ObjectUtils.notGarbage rejects.
     */
    public WeakReference<GameObject> objectReference;

    public ObjectElement(final GameObject gameObject) {
        // The label is taken from the transform name during construction, so gameObject must be
        // non-null here. The weak reference is only stored at the end of the constructor; this
        // works because the listeners below read it when they are invoked, not when they are
        // built.
        super(gameObject.transform.getNameString(), new ObjectIconDrawer());
        {//visibility
            ImageToggleEntry visibilityEntry = new ImageToggleEntry(new ToggleListener() {
                @Override
                public void onChange(boolean value) {
                    GameObject go = getGameObject();
                    // Visibility is applied to the object and its whole child hierarchy in one
                    // call.
                    if (go != null) go.setVisibleAndChildren(value);
                }

                @Override
                public boolean isChecked() {
                    GameObject go = getGameObject();
                    // A missing object reports unchecked, so the toggle shows its off colour.
                    if (go != null) return go.isVisible();
                    else return false;
                }
            });
            // Both image toggles use the same image for on and off, so only the colour shows the
            // state.
            visibilityEntry.setOffImage(R.drawable.vision);
            visibilityEntry.setOnImage(R.drawable.vision);
            visibilityEntry.setOffColor(R.color.editor3d_v2_background);
            visibilityEntry.setOnColor(R.color.editor3d_v2_high_text_color);
            visibilityEntry.setPadding(4);
            super.addLeftExtra(visibilityEntry);
        }
        {//selectable
            ImageToggleEntry selectableEntry = new ImageToggleEntry(new ToggleListener() {
                @Override
                public void onChange(boolean value) {
                    GameObject go = getGameObject();
                    if (go != null) go.setSelectable(value);
                }

                @Override
                public boolean isChecked() {
                    GameObject go = getGameObject();
                    if (go != null) return go.isSelectable();
                    else return false;
                }
            });
            selectableEntry.setOffImage(R.drawable.touch);
            selectableEntry.setOnImage(R.drawable.touch);
            selectableEntry.setOffColor(R.color.editor3d_v2_background);
            selectableEntry.setOnColor(R.color.editor3d_v2_high_text_color);
            selectableEntry.setPadding(4);
            super.addLeftExtra(selectableEntry);
        }

        {//enable
            // Enabled uses a plain ToggleEntry registered with addExtra, not addLeftExtra like the
            // two image toggles above.
            ToggleEntry toggleEntry = new ToggleEntry(new ToggleListener() {
                @Override
                public void onChange(boolean value) {
                    GameObject go = getGameObject();
                    if (go != null) go.setEnabled(value);
                }

                @Override
                public boolean isChecked() {
                    GameObject obj = getGameObject();
                    if (obj != null) return obj.isEnabled();
                    else return false;
                }
            });
            super.addExtra(toggleEntry);
        }

        drawInterface = new DrawInterface() {
            @Override
            public void determineAppearance(TreeElement element, Context context, TextViewAppearance textViewAppearance) {
                if (element instanceof ObjectElement) {
                    GameObject obj = ((ObjectElement) element).getGameObject();

                    // A disabled object gets the background colour, which dims its name. A missing
                    // object, or an element that is not an ObjectElement, falls back to the high
                    // text colour.
                    if (obj != null)
                        if (obj.isEnabled())
                            textViewAppearance.color = context.getResources().getColor(R.color.editor3d_v2_high_text_color);
                        else
                            textViewAppearance.color = context.getResources().getColor(R.color.editor3d_v2_background);
                    else
                        textViewAppearance.color = context.getResources().getColor(R.color.editor3d_v2_high_text_color);
                } else {
                    textViewAppearance.color = context.getResources().getColor(R.color.editor3d_v2_high_text_color);
                }
            }
        };

        this.objectReference = new WeakReference<>(gameObject);
    }

    @Override
    public String getDisplayName() {
        // Returns null once the object is collected or rejected by notGarbage, so callers must
        // cope with a null name.
        if (objectReference.get() != null) {
            final GameObject gameObject = objectReference.get();
            if (ObjectUtils.notGarbage(gameObject))
                return gameObject.transform.getNameString();
        }

        return null;
    }

    public GameObject getGameObject() {
        if (objectReference.get() != null) {
            final GameObject gameObject = objectReference.get();
            if (ObjectUtils.notGarbage(gameObject))
                return gameObject;
        }
        return null;
    }
}
