/*
 * Builds and shows a floating picker that lists variables and reports the one the user picks to a
 * Listener. The list has three parts in order: one group for the superclass's variables, then the
 * script's own variables, then a "Select none" button. Each variable row shows its type and a
 * Select button. Pressing a button detaches the panel and then notifies the listener. The panel is
 * created on the activity's UI thread and kept in a field until it detaches or destroy runs.
 */
package org.ValreRix.ThermalFlow.Dropdowns;

import android.content.Context;
import android.view.View;

import com.valrerix.enginestable.Activities.Editor.Interface.Popups.PopupUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanelCallbacks;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.ButtonViewCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.Screen;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.R;

import java.util.LinkedList;
import java.util.List;

import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.ThermalFlowScript;
import org.ValreRix.ThermalFlow.Variable.ThermalFlowVariable;

public class GetVariableDropDown{

    /**
     * The panel currently shown. It is assigned on the UI thread once inflateFloatingPanel
     * returns, and set back to null by the onDetach callback or by destroy.
     */
    private EntriesClassPanel panel = null;

    public void inflateEditorPanel(int xp, int yp, String tittle, final EditorListener editorListener, final ThermalFlowScript script, final Listener listener){
        editorListener.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Converts pixel coordinates to fractions of the screen; for example, xp = 540 on
                // a 1080-pixel-wide screen gives 0.5.
                final float xp2 = xp / ((float) Screen.getWidth());
                final float yp2 = yp / ((float) Screen.getHeight());
                // The entry list is built here, inside the Runnable, so every entry and its button
                // callback is created on the UI thread.
                panel = PopupUtils.inflateFloatingPanel(getEditorEntries(editorListener, editorListener.getContext(), script, listener), tittle, PopupUtils.AnchorSide.Below, new EntriesClassPanelCallbacks() {
                    @Override
                    public void onValueChange(EntriesClassPanel panel) {

                    }

                    @Override
                    public void onDetach(EntriesClassPanel panel) {
                        // The qualified name is needed because the callback's parameter, also
                        // called panel, shadows the field.
                        GetVariableDropDown.this.panel = null;
                    }
                }, xp2, yp2, .2f, .8f);
            }
        });
    }

    private List<InsEntry> getEditorEntries(final EditorListener editorListener, Context context, final ThermalFlowScript script, final Listener listener){
        List<InsEntry> in = new LinkedList<>();

        // If the superclass name cannot be resolved, the group is titled "Super" instead.
        OHString superSimpleClassName = script.getSuperClassSimpleName(editorListener.getProvider());
        if(superSimpleClassName == null){
            superSimpleClassName = new OHString("Super");
        }

        final InsEntry superEntry = new InsEntry(new InsComponent(superSimpleClassName.toString(), true, script.getSuperGetVariableEditor()));
        superEntry.insComponent.topbarColor = R.color.interface_panel;

        // The count and each variable are looked up through the editor's provider on every pass,
        // so the loop follows whatever the provider reports.
        for(int i = 0; i < script.superVariableCount(editorListener.getProvider()); i++){
            final ThermalFlowVariable var = script.superVariableAt(editorListener.getProvider(), i);

            final InsEntry nameEntry = new InsEntry(new InsComponent(var.getName().toString(), true, var.getInspectorEditor()));
            nameEntry.insComponent.topbarColor = R.color.interface_panel;

            // When the type resolves to a Class, its simple name is shown, so java.lang.String
            // becomes "Type: String". Otherwise the stored type name text is shown.
            Class superVarTypeClass = var.getTypeClass(editorListener);
            nameEntry.insComponent.entries.add(new InsEntry("Type: " + (superVarTypeClass != null ? superVarTypeClass.getSimpleName() : var.getTypeClassName().toString()), 12));
            nameEntry.insComponent.entries.add(new InsEntry(new ButtonViewCallBack() {
                @Override
                public void set(View value) {
                    // The button closes the picker first and then passes the chosen variable,
                    // which the anonymous class captured from this loop pass.
                    panel.requestDetach();
                    listener.onSelected(var);
                }
            }, "Select", InsEntry.Type.Button));
            superEntry.insComponent.entries.add(nameEntry);
        }
        // The superclass group is added even when it contains no variables.
        in.add(superEntry);

        // The script's own variables are added as top-level entries after the superclass group, in
        // index order.
        for(int i = 0; i < script.variableCount(); i++){
            final ThermalFlowVariable var = script.variableAt(i);

            Class varTypeClass = var.getTypeClass(editorListener);
            //TODO improve this class found stuff

            String varType;
            if(varTypeClass != null){
                varType = varTypeClass.getSimpleName();
            }else{
                varType = var.getTypeClassName().toString();
            }

            final InsEntry varEntry = new InsEntry(new InsComponent(var.getName().toString(), true, var.getInspectorEditor()));
            varEntry.insComponent.topbarColor = R.color.interface_panel;

            varEntry.insComponent.entries.add(new InsEntry("Type: " + varType, 12));
            varEntry.insComponent.entries.add(new InsEntry(new ButtonViewCallBack() {
                @Override
                public void set(View value) {
                    panel.requestDetach();
                    listener.onSelected(var);
                }
            }, "Select", InsEntry.Type.Button));
            in.add(varEntry);
        }

        in.add(new InsEntry(new ButtonViewCallBack() {
            @Override
            public void set(View value) {
                panel.requestDetach();
                // "Select none" passes null, so listeners must accept a null variable.
                listener.onSelected(null);
            }
        }, "Select none", InsEntry.Type.Button));

        return in;
    }

    /**
     * Detaching is posted to the UI thread; if the panel has already detached, the field is null
     * and nothing happens.
     */
    public void destroy(final EditorListener editorListener){
        editorListener.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(panel != null){
                    panel.requestDetach();
                    panel = null;
                }
            }
        });
    }

    /**
     * Receives the selected variable, or null when "Select none" is pressed.
     */
    public interface Listener{
        void onSelected(ThermalFlowVariable tfv);
    }

}
