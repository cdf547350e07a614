/*
 * Connects one float-valued inspector entry to a text input and keeps the two in step. draw wires
 * everything once: it fills the field from the entry's string value and lets the title open an
 * EntryEditorPanel. It also registers a repeating UI refresh, installs the engine-to-inspector
 * callback and writes parsed input back on the IME Done action or on focus loss. The listeners
 * share isEditing, set from focus changes, and lastValue, the last string written. Together these
 * stop a refresh from overwriting text being typed and limit rewrites to when the engine's string
 * changes. An optional Listener can change each value before it is stored and is told the stored
 * value afterwards.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Entries;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.EngineToInspectorCallback;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Editor.Panels.InspectorEntryEditors.EntryEditorPanel;
import com.valrerix.enginestable.Activities.Editor.Utils.Utils;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.Main.Core.RepeatListener;
import com.valrerix.enginestable.Activities.Main.Core.Repeater;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ImageUtils;

public class TextFloat {
    private Context context;
    private InsEntry entry;
    /**
     * The container passed to draw; inputField is the R.id.input child inside it, and that child
     * is the view every read and write targets.
     */
    private View input;
    private View inputField;

    /**
     * The editor panel last opened from the title, kept so that opening another one, or finding
     * the entry garbage, can detach it first.
     */
    private EntryEditorPanel panel;

    /**
     * Last string copied from the entry into the field; setValue compares against it so an
     * unchanged value is not rewritten. It is null until the first write, so the first refresh
     * always writes.
     */
    String lastValue;
    /**
     * True while the text field has focus, as set by the focus listener; setValue skips all
     * updates, background included, while it is true.
     */
    boolean isEditing = false;

    /**
     * Optional hook used on every write path: filterValue runs first and its result is what gets
     * stored, then onValueChanged receives that stored value. For example, a filter clamping to
     * 0..1 turns a typed 3.5 into 1, which is stored and reported.
     */
    public interface Listener{
        void onValueChanged(float value);
        float filterValue(float value);
    }

    /**
     * Same as the five-argument draw with no Listener, so values are stored unfiltered and nobody
     * is notified.
     */
    public void draw(InsEntry entry, View input, TextView tittle, Context context) {
        draw(entry, input, tittle, context, null);
    }

    /**
     * Does nothing when the entry has no insEntryCallBack; context, entry and input are still
     * stored but inputField stays null, so update remains a no-op.
     */
    public void draw(InsEntry entry, View input, TextView tittle, Context context, Listener modListener) {
        this.context = context;
        this.entry = entry;
        this.input = input;
        if (entry.insEntryCallBack != null) {
            View text_dot_insta = input.findViewById(R.id.input);
            this.inputField = text_dot_insta;

            Utils.setInputEditType(Utils.InputEditTextType.FloatNumber, text_dot_insta);

            // A failing first read is printed and ignored so the listeners below are still
            // attached.
            try {
                setValue(entry, text_dot_insta);
            }
            catch (Exception e){
                e.printStackTrace();
            }

            LinearLayout background = text_dot_insta.findViewById(R.id.background);
            if(background != null) {
                // A backgroundColor of -1 means no colour was chosen, so the panel colour is used
                // instead.
                if (entry.backgroundColor != -1) ImageUtils.setColorFilter(background, context, entry.backgroundColor);
                else ImageUtils.setColorFilter(background, context, R.color.interface_panel_2);
            }

            //Config label events
            tittle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inflateEditorPanel(entry, context, text_dot_insta, tittle, modListener);
                }
            });
            // A tap and a long press on the title both open the editor panel; the long press
            // returns true so it counts as consumed.
            tittle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    inflateEditorPanel(entry, context, text_dot_insta, tittle, modListener);
                    return true;
                }
            });

            //Auto refresh
            Main.pageToMainListener.getUIRepeater().addRepeater(
                    new Repeater(
                            new RepeatListener() {
                                @Override
                                public void execute(Activity main, Repeater t) {
                                    Log.e("Handler repeat", TextFloat.this.getClass().getSimpleName() + " l:132");
                                    // Runs at the configured inspector refresh rate. A failing
                                    // read removes this repeater, as does an entry marked garbage
                                    // or no selected game object, so refreshing stops once this
                                    // entry is no longer shown.
                                    try {
                                        setValue(entry, text_dot_insta);
                                    } catch (Exception e) {
                                        Main.pageToMainListener.getUIRepeater().removeRepeater(t);
                                    }
                                    try {
                                        if (entry.isGarbage()) {
                                            Main.pageToMainListener.getUIRepeater().removeRepeater(t);
                                            return;
                                        }

                                        if (Core.editor.inspectorConfig.selectedGameObject == null) {
                                            Main.pageToMainListener.getUIRepeater().removeRepeater(t);
                                            return;
                                        }
                                    } catch (Exception err) {
                                        err.printStackTrace();
                                        Main.pageToMainListener.getUIRepeater().removeRepeater(t);
                                    }
                                }
                            }
                            , Core.settingsController.editor.inspectorRefreshRate
                            , Main.CurrentPage.Editor
                    )
            );

            //Engine to inspector
            {
                // Lets the engine push a changed value into the field at once. Unlike setValue it
                // checks neither isEditing nor updates lastValue, so the next refresh still sees a
                // differing string and writes the same text again.
                entry.engineToInspectorCallback =
                        new EngineToInspectorCallback() {
                            @Override
                            public void onValueChange() {
                                Utils.setInputEditText(entry.insEntryCallBack.get().str_value, text_dot_insta);
                            }
                        };
            }

            //Inspector to engine
            try {
                TextInputEditText tiet = Utils.getTiet(text_dot_insta);

                tiet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                        if (i == EditorInfo.IME_ACTION_DONE) {
                            try {

                                // Parse, filter, store, notify: the same order as the focus-loss
                                // path and the panel's set.
                                float val = Mathf.stringToFloat(textView.getText().toString());

                                if(modListener != null) val = modListener.filterValue(val);

                                // The value reaches the engine wrapped in a Variable; the field
                                // text is not reformatted here, and the next refresh rewrites it
                                // only if the engine's string differs from lastValue.
                                entry.insEntryCallBack.set(new Variable("temp", val));

                                if(modListener != null) modListener.onValueChanged(val);

                                // When the field had focus, clearing it runs the focus listener
                                // below, which stores the same text once more and sets isEditing
                                // back to false so refreshes resume.
                                tiet.clearFocus();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Returning false lets the default Done handling still run.
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            //Inspector to engine
            {
                Utils.getTiet(text_dot_insta).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        // A garbage entry is left untouched, and isEditing is not updated either.
                        if(entry.isGarbage())
                            return;
                        // Only losing focus commits a value; gaining focus just marks the field as
                        // being edited.
                        if(!b){

                            Editable txt = Utils.getTiet(text_dot_insta).getText();
                            if(txt != null){

                                try {

                                    // If parsing, filtering or storing throws, the exception is
                                    // printed and the later steps, including the notification, are
                                    // skipped.
                                    float val = Mathf.stringToFloat(txt.toString());

                                    if(modListener != null) val = modListener.filterValue(val);

                                    entry.insEntryCallBack.set(new Variable("temp", val));

                                    if(modListener != null) modListener.onValueChanged(val);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        isEditing = b;
                    }
                });
            }
        }
    }

    /**
     * Replaces any open panel with a new one titled by the entry. Its get reads the entry's
     * current string as a float, and its set filters, stores, writes the field and notifies. Once
     * the entry is garbage both detach the panel instead, and get returns 0.
     */
    private void inflateEditorPanel(InsEntry entry, Context context, View text_dot_insta, TextView tittle, Listener mod) {
        if(panel != null) panel.requestDetach();
        panel = EntryEditorPanel.inflate(tittle, entry.tittle, context, new EntryEditorPanel.FloatListener() {
            @Override
            public float get() {
                if (entry.isGarbage()){
                    if(panel != null) panel.requestDetach();
                    return 0;
                }
                return Mathf.stringToFloat(entry.insEntryCallBack.get().str_value);
            }

            @Override
            public void set(float value) {
                if (entry.isGarbage()){
                    if(panel != null) panel.requestDetach();
                    return;
                }

                float val = value;
                if(mod != null) val = mod.filterValue(val);

                entry.insEntryCallBack.set(new Variable("", val));
                // The field is written straight from the filtered float, so 2.5f shows as "2.5";
                // lastValue is left as is, so a later refresh may replace this with the engine's
                // own string for the value.
                Utils.setInputEditText(val + "", text_dot_insta);

                if(mod != null) mod.onValueChanged(val);
            }
        });
    }

    /**
     * Refresh for callers outside the repeater; it does nothing before draw or when draw found no
     * callback, and any error is only printed.
     */
    public void update() {
        try {
            if (entry != null && inputField != null) {
                setValue(entry, inputField);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the entry's string into the field only when not editing and only when it differs from
     * lastValue, then re-applies the background on every such call. refreshBackgroundListener
     * returns a drawable resource id, where 0 or -1 choose the default input background.
     */
    private void setValue(InsEntry entry, View text_dot_insta) {
        if (!isEditing && text_dot_insta != null) {
            if (entry != null) {
                if(!entry.insEntryCallBack.get().str_value.equals(lastValue)){
                    Utils.setInputEditText(entry.insEntryCallBack.get().str_value, text_dot_insta);
                    lastValue = entry.insEntryCallBack.get().str_value;
                }
                try{
                    LinearLayout background = text_dot_insta.findViewById(R.id.background);
                    if(background != null) {
                        if (entry.refreshBackgroundListener != null) {
                            int r = entry.refreshBackgroundListener.refreshBackground();
                            if (r == 0 || r == -1) {
                                background.setBackground(ContextCompat.getDrawable(context, R.drawable.editor3d_v2_input_text_background));
                            } else {
                                background.setBackground(ContextCompat.getDrawable(context, r));
                            }
                        } else background.setBackground(ContextCompat.getDrawable(context, R.drawable.editor3d_v2_input_text_background)); //Default
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
