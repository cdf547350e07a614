/*
 * Chooses the tree-row icon for a game object from its enabled components. When no component
 * qualifies, it falls back to a tinted group icon for objects that have children, or hides the
 * icon for leaf objects.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Objects;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeElement;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeIconDrawer;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ObjectIconDrawer implements TreeIconDrawer {
    @Override
    public void draw(Context context, ImageView imageView, TreeElement element) {
        if (element instanceof ObjectElement) {
            GameObject gameObject = ((ObjectElement) element).getGameObject();
            if (gameObject != null)
                setIcon(imageView, gameObject, context);
        }
    }

    public static void setIcon(ImageView iconImage, GameObject gameObject, Context context) {
        if (gameObject == null) return;
        if (iconImage == null) return;

        List<Component> components = new ArrayList<>(gameObject.componentCount());

        for (int i = 0; i < gameObject.componentCount(); i++) {
            final Component component = gameObject.componentAt(i);
            if (component != null && component.enabled) {
                // Disabled components, and components that report the generic unknown icon, are
                // skipped, so they never decide the icon.
                if (component.getIconResource() != R.drawable.unknow_component_icon_2) {
                    components.add(component);
                }
            }
        }

        if (!components.isEmpty()) {
            // The component with the highest icon priority provides the icon
            Collections.sort(components, (o1, o2) -> Float.compare(o1.iconPriority(), o2.iconPriority()));
            // The sort is ascending by iconPriority, so the last element wins. With priorities 0.5
            // and 2.0, the 2.0 component's icon is shown; on a tie, the stable sort keeps
            // component order and the later component wins.
            Component component = components.get(components.size() - 1);
            iconImage.setVisibility(View.VISIBLE);

            ImageUtils.setFromResources(iconImage, component.getIconResource(), context);
            // Component icons keep their own colours, so this clears any tint a previous fallback
            // call left on the same view.
            ImageUtils.clearColor(iconImage);
        } else {
            if (!gameObject.getChildren().isEmpty()) {
                iconImage.setVisibility(View.VISIBLE);
                ImageUtils.setFromResources(iconImage, R.drawable.wo_multi, context);
            } else {
                // A leaf object with no qualifying component shows no icon at all.
                iconImage.setVisibility(View.GONE);
            }
            // Fallback icons are tinted with the interface text colour. The filter stays on the
            // view until the component branch clears it.
            iconImage.setColorFilter(ContextCompat.getColor(context, R.color.interface_text_color));
        }
    }
}
