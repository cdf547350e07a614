/*
 * Binds one long-valued inspector entry to a text input and makes its title a horizontal drag
 * control. draw attaches a touch handler that turns finger movement into whole steps. A repeating
 * refresh and an engine callback copy the entry's string into the field, and IME Done and
 * focus-loss handlers store typed text. There is no filter hook and no public refresh, so values
 * go to the entry unchanged. isEditing, set from focus, pauses the refresh, and lastValue limits
 * rewrites to changed strings.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Entries;

import android.app.Activity;
import android.text.Editable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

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

public class TextLong {
    /**
     * Last string setValue copied into the field; null before the first write.
     */
    String lastValue;
    /**
     * True while the field has focus; setValue does nothing then.
     */
    boolean isEditing = false;

    /**
     * Does nothing when the entry has no insEntryCallBack. The entry and views are held only by
     * the listeners' closures, not in fields.
     */
    public void draw(InsEntry entry, View input, TextView tittle) {
        if (entry.insEntryCallBack != null) {
            View text_dot_insta = input.findViewById(R.id.input);
            // Uses the integer input type, while the text is parsed as a long.
            Utils.setInputEditType(Utils.InputEditTextType.IntNumber, text_dot_insta);
            setValue(entry, text_dot_insta);
            //Drag
            final float[] px = new float[1];
            final float[] py = new float[1];
            final float[] acc = new float[1];
            // px and acc are shared across touch events: the last x of pointer 0 and the
            // fractional step not yet applied.
            tittle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {

                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_POINTER_DOWN:

                            // Pointer 0, the one a move measures from.
                            px[0] = motionEvent.getX(0);
                            py[0] = motionEvent.getY(0);
                            acc[0] = 0;
                            break;

                        case MotionEvent.ACTION_MOVE:

                            float x = motionEvent.getX(0);
                            motionEvent.getY(0);
                            // Same scaling as an integer drag: on a 1000 px screen with
                            // slideMultiplier 2, a 50 px move gives 0.05, squared 0.0025, times
                            // 1000 is 2.5, so 2 is applied and 0.5 carried.
                            float fx = x - px[0];

                            fx = fx / Screen.getWidth();

                            fx = fx * fx * (fx < 0 ? -1 : 1);

                            fx = fx * entry.slideMultiplier * 500;

                            Editable txt = Utils.getTiet(text_dot_insta).getText();

                            if (txt != null) {
                                // Based on the field text, so successive moves build on the shown
                                // value.
                                long str = Mathf.stringToLong(txt.toString());
                                // Steps accumulate; only the whole part is applied and the
                                // fraction is kept for the next move, the same in both directions.
                                acc[0] += fx;
                                long step = (long) acc[0];
                                acc[0] -= step;
                                long value = str + step;


                                // Stored without any filter; the field is then set directly,
                                // leaving lastValue for the next refresh to compare against.
                                entry.insEntryCallBack.set(new Variable("temp", value));
                                Utils.getTiet(text_dot_insta).setText(value + "");


                            }

                            // The action index is 0 for a move, so this resets the reference to
                            // pointer 0's current x.
                            px[0] = motionEvent.getX(motionEvent.getActionIndex());
                            py[0] = motionEvent.getY(motionEvent.getActionIndex());
                            break;
                    }
                    // Consumes every touch so the title keeps getting the move events.
                    return true;
                }
            });


            //Auto refresh
            Main.pageToMainListener.getUIRepeater().addRepeater(
                    new Repeater(
                            new RepeatListener() {
                                @Override
                                public void execute(Activity main, Repeater t) {
                                    Log.e("Handler repeat", TextLong.this.getClass().getSimpleName() + " l:96");
                                    // Rereads the engine value each tick, and removes this
                                    // repeater on a failing read, a garbage entry or no selected
                                    // game object.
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
                // Pushes engine changes straight into the field, without the isEditing check that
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
                Utils.getTiet(text_dot_insta).setOnEditorActionListener((textView, actionId, keyEvent) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // Done stores the parsed text but keeps focus, so isEditing stays true and
                        // refreshes stay paused until focus leaves, which stores the text again.
                        entry.insEntryCallBack.set(new Variable("temp", Mathf.stringToLong(textView.getText().toString())));
                    }
                    // false lets the default Done handling still run.
                    return false;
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
                        // Only focus loss stores a value; gaining focus just sets isEditing.
                        if(!b){

                            Editable txt = Utils.getTiet(text_dot_insta).getText();
                            if(txt != null){
                                entry.insEntryCallBack.set(new Variable("temp", Mathf.stringToLong( txt.toString())));
                            }
                        }
                        isEditing = b;
                    }
                });
            }
        }
    }

    /**
     * Copies the entry's string into the field when not editing and when it differs from
     * lastValue, then caches that string.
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
