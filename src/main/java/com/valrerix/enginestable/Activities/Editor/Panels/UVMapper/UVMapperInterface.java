/*
 * Binds the UV mapper toolbar views to in-panel buttons. It creates four toggles, each given an on
 * message and an off message. It also creates unselect and apply buttons that call the supplied
 * listeners, and a vertex, edge and face mode group. onCreate must run before any field is read,
 * since every field stays null until then. The edge and face buttons are created but hidden, so
 * vertex is the only visible mode.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.UVMapper;

import android.content.Context;
import android.view.View;

import com.valrerix.enginestable.Activities.Editor.Utils.InPanelButton.IPButton;
import com.valrerix.enginestable.Activities.Editor.Utils.InPanelButton.IPButtonListener;
import com.valrerix.enginestable.Activities.Editor.Utils.InPanelButton.IPToggleButton;
import com.valrerix.enginestable.Activities.Editor.Utils.InPanelButton.IPToggleGroup;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;

public class UVMapperInterface {

    public IPToggleButton multiSelection, wireframe, singleVerticeMode, texture;
    public IPButton unselect, save;
    public IPToggleGroup MDToggleGroup;

    public void onCreate(View mapper, Context context, UVMapperInterfaceListeners listeners){
        // Each message is built from an English and a Portuguese MLString and turned into a plain
        // string with toString once, at creation.
        multiSelection = new IPToggleButton(mapper.findViewById(R.id.multiselection), context, new MLString("Multi selection activated", "Multi seleção ativada.").toString(), new MLString("Multi selection disabled", "Muili seleção desativada.").toString());
        // Wireframe and texture get an extra leading true argument that the multi selection and
        // single vertex toggles do not.
        wireframe = new IPToggleButton(true, mapper.findViewById(R.id.wireframe), context, new MLString("Wireframe activated", "Wireframe ativado").toString(), new MLString("Wireframe disabled", "Wireframe desativado").toString());
        singleVerticeMode = new IPToggleButton(mapper.findViewById(R.id.singleverticemode), context, new MLString("Consider vertices in the same position as unique", "Considerar vertices na mesma posição como unicos").toString(), new MLString("Disregard vertices in the same position", "Desconsiderar vertices na mesma posição").toString());
        texture = new IPToggleButton(true, mapper.findViewById(R.id.texture), context, new MLString("Enabled to render material texture", "Ativado a renderizar a textura do material").toString(), new MLString("Disabled rendering material texture", "Desativado a renderizar a textura do material").toString());

        // Clicks only forward to the listeners passed to onCreate; the context and the clicked
        // view are not used.
        unselect = new IPButton(mapper.findViewById(R.id.unselect), context, new IPButtonListener() {
            @Override
            public void onClick(Context context, View activator) {
                listeners.unselect();
            }
        });
        // The save callback is wired to the apply view.
        save = new IPButton(mapper.findViewById(R.id.apply), context, new IPButtonListener() {
            @Override
            public void onClick(Context context, View activator) {
                listeners.save();
            }
        });

        // These mode toggles get no messages; the group holds all three, but only the vertex
        // button stays visible.
        IPToggleButton vertice = new IPToggleButton(mapper.findViewById(R.id.verticemode), context);
        IPToggleButton edge = new IPToggleButton(mapper.findViewById(R.id.edgemode), context);
        edge.setVisible(false);
        IPToggleButton face = new IPToggleButton(mapper.findViewById(R.id.facemode), context);
        face.setVisible(false);

        MDToggleGroup = new IPToggleGroup(vertice, edge, face);
    }
}
