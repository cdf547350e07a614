/*
 * Binds a CheckBox in an inspector row to a boolean engine value that is read and written through
 * the entry's InsEntryCallBack. draw fills the box from the engine and then keeps it in sync three
 * ways: a UI repeater polling at the inspector refresh rate, the entry's engineToInspectorCallback
 * for pushed changes, and a checked-change listener that writes user toggles back. Clicking the
 * title toggles the box, so it goes through the same write path. The repeater unregisters itself
 * when the entry is garbage, when no GameObject is selected, or when a step throws.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Entries;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.EngineToInspectorCallback;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.Main.Core.RepeatListener;
import com.valrerix.enginestable.Activities.Main.Core.Repeater;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

public class SLBoolean {

    public void draw(InsEntry entry, View v,TextView tittle) {
        // Without a get/set callback there is no value to bind, so nothing is wired up, and the
        // same holds when the layout has no R.id.toggle.
        if(entry.insEntryCallBack != null) {
            CheckBox checkBox = v.findViewById(R.id.toggle);

            if(checkBox != null) {
                // This first fill happens before the change listener is attached below, so it
                // writes nothing back to the engine.
                setValue(entry,checkBox);

                // Periodically syncs the checkbox with the engine value
                Main.pageToMainListener.getUIRepeater().addRepeater(new Repeater(new RepeatListener() {
                    @Override
                    public void execute(Activity activity, Repeater repeater) {
                        Log.e("Handler repeat",SLBoolean.this.getClass().getSimpleName()+" l:96");
                        // A failed read stops polling instead of retrying on every tick, but the
                        // garbage and selection checks below still run on this tick.
                        try{
                            setValue(entry,checkBox);
                        }catch (Exception e){
                            e.printStackTrace();
                            Main.pageToMainListener.getUIRepeater().removeRepeater(repeater);
                        }

                        try{
                            // The repeater stops when the entry is garbage or the inspector has no
                            // selected GameObject, so polling does not outlive the row.
                            if(entry.isGarbage()){
                                Main.pageToMainListener.getUIRepeater().removeRepeater(repeater);
                            }else {
                                if (Core.editor.inspectorConfig.selectedGameObject == null) {
                                    Main.pageToMainListener.getUIRepeater().removeRepeater(repeater);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Main.pageToMainListener.getUIRepeater().removeRepeater(repeater);
                        }
                    }
                }, Core.settingsController.editor.inspectorRefreshRate, Main.CurrentPage.Editor));

                entry.engineToInspectorCallback = new EngineToInspectorCallback() {
                    @Override
                    public void onValueChange() {
                        try {
                            // Pushes the engine value at once, without waiting for the next
                            // repeater tick.
                            checkBox.setChecked("true".equals(entry.insEntryCallBack.get().str_value));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                };

                if(tittle != null) {
                    tittle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Toggling here fires the checked-change listener, which writes
                                // the new state to the engine.
                                checkBox.setChecked(!checkBox.isChecked());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        try {
                            // setChecked calls from setValue or onValueChange also reach this
                            // listener whenever the state actually changes, and each one writes
                            // that same value back through set.
                            entry.insEntryCallBack.set(new Variable("temp", b));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    private void setValue(InsEntry entry,CheckBox checkBox){
        // Garbage entries are skipped, and any str_value other than exactly "true", including a
        // different letter case, shows as unchecked.
        if(checkBox != null && entry != null && !entry.isGarbage()){
            checkBox.setChecked("true".equals(entry.insEntryCallBack.get().str_value));
        }
    }
}
