/*
 * Builds the modeller toolbar by binding each ImageView found under the root view to a toggle or
 * an action button. Action buttons forward their clicks to the supplied
 * ModellerInterfaceListeners. The delete button instead opens a floating menu whose entries call
 * the matching listener methods. The toggles are public fields so other code can read their state;
 * VertexModeller, for example, checks multiSelection.isActive() while picking. onCreate must run
 * before any of these fields is read, because every field stays null until then.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Modeller;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.valrerix.enginestable.Activities.Editor.Interface.Popups.PopupUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.PopupMenu.FloatingPopupMenu;
import com.valrerix.enginestable.Activities.Editor.Utils.InPanelButton.IPButton;
import com.valrerix.enginestable.Activities.Editor.Utils.InPanelButton.IPButtonListener;
import com.valrerix.enginestable.Activities.Editor.Utils.InPanelButton.IPToggleButton;
import com.valrerix.enginestable.Activities.Editor.Utils.InPanelButton.IPToggleGroup;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.PopupMenu.MenuItem;
import com.valrerix.enginestable.Utils.PopupMenu.OnSelectedListener;

import java.util.LinkedList;
import java.util.List;

public class ModellerInterface {

    public IPToggleButton multiSelection;
    public IPToggleButton backfaceCulling;
    public IPToggleButton wireframe;
    public IPToggleButton singleVerticeMode;
    public IPToggleButton showVerticesPoint;

    public IPButton extrude;
    public IPButton fillface;
    public IPButton unselect;
    public IPButton invertFaces;
    public IPButton delete;
    public IPButton save;

    public IPToggleGroup IPToggleGroup;

    public void onCreate(View root, Context context, ModellerInterfaceListeners listeners) {
        // Each toggle gets two MLString texts. toString() turns them into plain Strings once, here
        // at creation, so the messages stay as they were resolved at that moment.
        multiSelection = new IPToggleButton(
                (ImageView) root.findViewById(R.id.multiselection),
                context,
                new MLString("Multi selection activated", "Multi seleção ativada.").toString(),
                new MLString("Multi selection disabled", "Muili seleção desativada.").toString()
        );

        // backfaceCulling and wireframe pass true as a leading boolean, and showVerticesPoint
        // passes false. multiSelection and singleVerticeMode use the constructor that has no
        // boolean.
        backfaceCulling = new IPToggleButton(
                true,
                (ImageView) root.findViewById(R.id.backfaceculling),
                context,
                new MLString("Backface culling disabled", "Renderização de face oculta ativada").toString(),
                new MLString("Backface culling activated", "Renderização de face oculta desativada").toString()
        );

        wireframe = new IPToggleButton(
                true,
                (ImageView) root.findViewById(R.id.wireframe),
                context,
                new MLString("Wireframe activated", "Wireframe ativado").toString(),
                new MLString("Wireframe disabled", "Wireframe desativado").toString()
        );

        singleVerticeMode = new IPToggleButton(
                (ImageView) root.findViewById(R.id.singleverticemode),
                context,
                new MLString("Consider vertices in the same position as unique", "Considerar vertices na mesma posição como unicos").toString(),
                new MLString("Disregard vertices in the same position", "Desconsiderar vertices na mesma posição").toString()
        );

        showVerticesPoint = new IPToggleButton(
                false,
                (ImageView) root.findViewById(R.id.points),
                context,
                new MLString("Points activated", "Pontos ativado").toString(),
                new MLString("Points disabled", "Pontos desativado").toString()
        );

        // The click's own Context and View are ignored. Every action button calls exactly one
        // method on the listeners object captured from onCreate's parameter.
        extrude = new IPButton((ImageView) root.findViewById(R.id.extrude), context, new IPButtonListener() {
            @Override
            public void onClick(Context context, View view) {
                listeners.extrude();
            }
        });

        fillface = new IPButton((ImageView) root.findViewById(R.id.fillface), context, new IPButtonListener() {
            @Override
            public void onClick(Context context, View view) {
                listeners.fillface();
            }
        });

        unselect = new IPButton((ImageView) root.findViewById(R.id.unselect), context, new IPButtonListener() {
            @Override
            public void onClick(Context context, View view) {
                listeners.unselect();
            }
        });

        invertFaces = new IPButton((ImageView) root.findViewById(R.id.invertfaces), context, new IPButtonListener() {
            @Override
            public void onClick(Context context, View view) {
                listeners.invertFaces();
            }
        });

        // Delete does not act directly: each click builds a fresh item list and shows it as a
        // popup.
        delete = new IPButton((ImageView) root.findViewById(R.id.delete), context, new IPButtonListener() {
            @Override
            public void onClick(Context context, View view) {
                List<MenuItem> items = new LinkedList<>();
                items.add(new MenuItem("Vertices", new OnSelectedListener() {
                    @Override
                    public void onSelected() {
                        listeners.deleteVertices();
                    }
                }));

                items.add(new MenuItem("Faces", new OnSelectedListener() {
                    @Override
                    public void onSelected() {
                        listeners.deleteFaces();
                    }
                }));

                // A Tittle-type item with no listener, placed between the two delete entries and
                // Remove doubles.
                items.add(new MenuItem(MenuItem.Type.Tittle, "---"));

                items.add(new MenuItem("Remove doubles", new OnSelectedListener() {
                    @Override
                    public void onSelected() {
                        listeners.removeDoubles();
                    }
                }));

                // The popup is anchored to the panel's root view on its right side, not to the
                // clicked button.
                FloatingPopupMenu.show(root, PopupUtils.AnchorSide.Right, items, context);
            }
        });

        // The save action is bound to the view with id apply.
        save = new IPButton((ImageView) root.findViewById(R.id.apply), context, new IPButtonListener() {
            @Override
            public void onClick(Context context, View view) {
                listeners.save();
            }
        });

        // The three mode toggles are locals, so only the group keeps them. The edge and face
        // toggles are hidden, which leaves vertex mode as the only visible choice in the group.
        IPToggleButton verticeMode = new IPToggleButton((ImageView) root.findViewById(R.id.verticemode), context);
        IPToggleButton edgeMode = new IPToggleButton((ImageView) root.findViewById(R.id.edgemode), context);
        edgeMode.setVisible(false);
        IPToggleButton faceMode = new IPToggleButton((ImageView) root.findViewById(R.id.facemode), context);
        faceMode.setVisible(false);
        IPToggleGroup = new IPToggleGroup(verticeMode, edgeMode, faceMode);
    }
}
