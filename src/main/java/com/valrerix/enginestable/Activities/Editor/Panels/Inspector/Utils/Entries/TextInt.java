/*
 * Binds one integer inspector entry to a text input and makes the entry's title a horizontal drag
 * control. draw attaches every handler at once: a title touch listener turning finger movement
 * into whole-number steps, and a repeating refresh copying the engine's string into the field. It
 * also installs the engine-to-inspector callback, plus IME Done and focus-loss handlers that parse
 * and store typed text. isEditing and lastValue are shared so refreshes pause while the field has
 * focus and only rewrite changed text. An optional Listener filters each value before it is stored
 * and is notified after.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Entries;

import android.app.Activity;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.EngineToInspectorCallback;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Editor.Utils.Utils;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.Main.Core.RepeatListener;
import com.valrerix.enginestable.Activities.Main.Core.Repeater;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Screen;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

public class TextInt {
    private InsEntry entry;
    private View input;
    private View inputField;
    /**
     * Last string setValue wrote into the field; null until the first write, so the first refresh
     * always writes.
     */
    String lastValue;
    boolean isEditing = false;

    /**
     * filterValue runs before every store and its result is both stored and passed to
     * onValueChanged; it applies to drag steps as well as typed values.
     */
    public interface Listener{
        void onValueChanged(int value);
        int filterValue(int value);
    }

    public void draw(InsEntry entry, View input, TextView tittle) {
        draw(entry, input, tittle, null);
    }

    /**
     * Nothing is attached when insEntryCallBack is null; inputField then stays null and update
     * does nothing.
     */
    public void draw(InsEntry entry, View input, TextView tittle, Listener listener) {
        this.entry = entry;
        this.input = input;
        if (entry.insEntryCallBack != null) {
            View text_dot_insta = input.findViewById(R.id.input);
            this.inputField = text_dot_insta;

            Utils.setInputEditType(Utils.InputEditTextType.IntNumber, text_dot_insta);
            // Not wrapped in a try, so an exception from this first read stops draw before any
            // listener is attached.
            setValue(entry, text_dot_insta);
            //Drag
            final float[] px = new float[1];
            final float[] py = new float[1];
            final float[] acc = new float[1];
            // px and acc are one-element arrays so this listener can update them between events:
            // the last x of pointer 0 and the fractional step not yet applied.
            tittle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Masking drops the pointer-index bits so a second finger's
                    // ACTION_POINTER_DOWN matches its case.
                    switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {

                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_POINTER_DOWN:

                            // Records pointer 0, the same pointer a move measures from, so a
                            // second finger landing does not shift the reference.
                            px[0] = motionEvent.getX(0);
                            py[0] = motionEvent.getY(0);
                            acc[0] = 0;
                            break;

                        case MotionEvent.ACTION_MOVE:

                            float x = motionEvent.getX(0);
                            motionEvent.getY(0);
                            // Horizontal distance since the last event, scaled to a fraction of
                            // screen width, squared with its sign kept, then multiplied by
                            // slideMultiplier and 500. On a 1000 px screen with slideMultiplier 1,
                            // a 100 px move gives 0.1, then 0.01, then 5 steps. A 20 px move gives
                            // only 0.2, so slow drags change the value finely and fast ones
                            // coarsely.
                            float fx = x - px[0];

                            fx = fx / Screen.getWidth();

                            fx = fx * fx * (fx < 0 ? -1 : 1);

                            fx = fx * entry.slideMultiplier * 500;

                            Editable txt = Utils.getTiet(text_dot_insta).getText();

                            if (txt != null) {
                                // The base is the field's current text, not the engine value, so
                                // each move builds on what was last shown.
                                int str = Mathf.stringToInt(txt.toString());
                                // Steps accumulate; only the whole part is applied and the
                                // fraction is kept for the next move, the same in both directions.
                                acc[0] += fx;
                                // The cast truncates toward zero, so an accumulated -1.7 applies
                                // -1 and keeps -0.7.
                                int step = (int) acc[0];
                                acc[0] -= step;
                                int value = str + step;

                                if(listener != null) value = listener.filterValue(value);

                                entry.insEntryCallBack.set(new Variable("temp", value));
                                // The field is set directly with setText and lastValue is left
                                // alone, so the next refresh may rewrite it with the engine's
                                // string for the stored value.
                                Utils.getTiet(text_dot_insta).setText(value + "");

                                if(listener != null) listener.onValueChanged(value);
                            }

                            // For a move event the action index is 0, so the reference again
                            // follows pointer 0 and the next move measures only new distance.
                            px[0] = motionEvent.getX(motionEvent.getActionIndex());
                            py[0] = motionEvent.getY(motionEvent.getActionIndex());
                            break;
                    }
                    // Returning true consumes every touch, so the title keeps receiving the move
                    // events of the gesture.
                    return true;
                }
            });


            //Auto refresh
            Main.pageToMainListener.getUIRepeater().addRepeater(
                    new Repeater(
                            new RepeatListener() {
                                @Override
                                public void execute(Activity main, Repeater t) {
                                    Log.e("Handler repeat", TextInt.this.getClass().getSimpleName() + " l:96");
                                    // Each tick rereads the engine value; a failing read, a
                                    // garbage entry or no selected game object removes this
                                    // repeater so it stops refreshing.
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
                // Writes pushed values at once, without the isEditing and lastValue checks that
                // setValue makes.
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
                            // This is outside any try, so if parsing throws the exception leaves
                            // the listener instead of being printed.
                            int value = Mathf.stringToInt(textView.getText().toString());
                            
                            if(listener != null) value = listener.filterValue(value);

                            entry.insEntryCallBack.set(new Variable("temp", value));

                            if(listener != null) listener.onValueChanged(value);


                            // When the field had focus, clearing it runs the focus listener, which
                            // stores the text again and sets isEditing to false.
                            tiet.clearFocus();
                        }
                        // false lets the default Done handling still run.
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
                        if(entry.isGarbage())
                            return;
                        // Only focus loss commits: typing 12 and tapping elsewhere stores 12, or
                        // whatever the filter returns for it.
                        if(!b){

                            Editable txt = Utils.getTiet(text_dot_insta).getText();
                            if(txt != null){
                                int value = Mathf.stringToInt(txt.toString());
                                if(listener != null) value = listener.filterValue(value);

                                entry.insEntryCallBack.set(new Variable("temp", value));

                                if(listener != null) listener.onValueChanged(value);
                            }
                        }
                        isEditing = b;
                    }
                });
            }
        }
    }

    /**
     * Does nothing before draw or when draw found no callback; errors are printed.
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
     * Rewrites the field only when not editing and the entry's string differs from lastValue.
     * Unlike update, it checks neither the entry nor the view for null.
     */
    private void setValue(InsEntry entry, View text_dot_insta) {
        if (!isEditing) {
            if (!entry.insEntryCallBack.get().str_value.equals(lastValue)) {
                Utils.setInputEditText(entry.insEntryCallBack.get().str_value, text_dot_insta);
                lastValue = entry.insEntryCallBack.get().str_value;
            }
        }
    }
}
