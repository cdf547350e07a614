/*
 * Binds an integer engine value to a text input in an inspector row, and lets the title act as a
 * horizontal drag slider. Values go to the engine through the entry's InsEntryCallBack on IME
 * done, on focus loss and on each drag move. Engine changes come back through a UI repeater
 * running at the inspector refresh rate and through engineToInspectorCallback. The isEditing and
 * lastValue fields, shared by the focus listener and setValue, stop polling from overwriting text
 * while the field has focus and from rewriting text that hasn't changed.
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

public class TextChar {
    /**
     * Set by the focus listener, and true while the input has focus, which pauses the writes in
     * setValue.
     */
    boolean isEditing = false;
    /**
     * Last engine string written into the field; it starts null, so the first setValue always
     * writes.
     */
    String lastValue;

    public void draw(InsEntry entry, View v, TextView tittle) {
        if (entry.insEntryCallBack != null) {
            final View inputField = v.findViewById(R.id.input);
            // Puts the field in IntNumber input mode before any value is shown.
            Utils.setInputEditType(Utils.InputEditTextType.IntNumber, inputField);

            setValue(entry,inputField);

            // One-element arrays let the anonymous touch listener keep state across events: px and
            // py hold the last pointer position, and acc holds the fractional step not yet
            // applied.
            final float[] px = new float[1];
            final float[] py = new float[1];
            final float[] acc = new float[1];

            // Dragging horizontally over the title changes the value
            tittle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    int action = motionEvent.getAction();
                    switch (action & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_POINTER_DOWN:
                            // Pointer 0, the one a move measures from.
                            px[0] = motionEvent.getX(0);
                            py[0] = motionEvent.getY(0);
                            // A new touch drops any fraction left over from an earlier drag.
                            acc[0] = 0;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            float x = motionEvent.getX(0);
                            float y = motionEvent.getY(0);

                            float diffX = x - px[0];

                            // Squaring the fraction of screen width keeps small drags slow and
                            // makes fast ones large, and the sign is restored afterwards. Example:
                            // width 1000 px, slideMultiplier 1 and diffX 40 give 0.04, then
                            // 0.0016, and times 500 that is 0.8 per move.
                            float normalizedX = diffX / Screen.getWidth();
                            normalizedX *= normalizedX;
                            if (diffX < 0) normalizedX = -normalizedX;
                            normalizedX *= (entry.slideMultiplier) * 500f;

                            Editable editable = Utils.getTiet(inputField).getText();
                            if (editable != null) {
                                int value = Mathf.stringToInt(editable.toString());
                                // Steps accumulate; only the whole part is applied and the
                                // fraction is kept for the next move, the same in both directions.
                                acc[0] += normalizedX;
                                // Continuing the example, two moves of 0.8 give acc 1.6, so step
                                // is 1 and about 0.6 is kept; a leftward -1.6 casts to -1 and
                                // keeps about -0.6.
                                int step = (int) acc[0];
                                acc[0] -= step;
                                value += step;

                                // The value is written on every move, even when step is 0, so the
                                // engine receives the parsed field text each time.
                                entry.insEntryCallBack.set(new Variable("temp", value));
                                Utils.getTiet(inputField).setText("" + value);
                            }

                            // Moves the reference point to this event, so the next move measures
                            // only the motion since now.
                            px[0] = motionEvent.getX(motionEvent.getActionIndex());
                            py[0] = motionEvent.getY(motionEvent.getActionIndex());
                            break;
                    }
                    // Consuming every event, ACTION_DOWN included, is what makes Android keep
                    // delivering the later move events to this view.
                    return true;
                }
            });

            Main.pageToMainListener.getUIRepeater().addRepeater(new Repeater(new RepeatListener() {
                @Override
                public void execute(Activity activity, Repeater repeater) {
                    Log.e("Handler repeat", TextChar.this.getClass().getSimpleName() + " l:96");
                    try {
                        // A failure here stops polling without printing the exception.
                        setValue(entry,inputField);
                    } catch (Exception e) {
                        Main.pageToMainListener.getUIRepeater().removeRepeater(repeater);
                    }

                    try {
                        // Stops once the entry is garbage or nothing is selected in the inspector,
                        // so the repeater does not outlive the row.
                        if (entry.isGarbage()) {
                            Main.pageToMainListener.getUIRepeater().removeRepeater(repeater);
                        } else {
                            if (Core.editor.inspectorConfig.selectedGameObject == null) {
                                Main.pageToMainListener.getUIRepeater().removeRepeater(repeater);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Main.pageToMainListener.getUIRepeater().removeRepeater(repeater);
                    }
                }
            }, Core.settingsController.editor.inspectorRefreshRate, Main.CurrentPage.Editor));

            entry.engineToInspectorCallback = new EngineToInspectorCallback() {
                @Override
                public void onValueChange() {
                    // Writes the engine string straight into the field, without the isEditing or
                    // lastValue checks that setValue makes.
                    Utils.setInputEditText(entry.insEntryCallBack.get().str_value, inputField);
                }
            };

            try {
                Utils.getTiet(inputField).setOnEditorActionListener((textView, actionId, event) -> {
                    // Only IME done commits; returning false leaves the action unconsumed, so the
                    // system's default handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        entry.insEntryCallBack.set(new Variable("temp", Mathf.stringToInt(textView.getText().toString())));
                    }
                    return false;
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            Utils.getTiet(inputField).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean isFocused) {
                    if (!entry.isGarbage()) {
                        // Losing focus commits the parsed text, while gaining focus only sets
                        // isEditing; garbage entries are ignored, so isEditing keeps its last
                        // value.
                        if (!isFocused) {
                            Editable editable = Utils.getTiet(inputField).getText();
                            if (editable != null) {
                                entry.insEntryCallBack.set(new Variable("temp", Mathf.stringToInt(editable.toString())));
                            }
                        }
                        TextChar.this.isEditing = isFocused;
                    }
                }
            });
        }
    }

    private void setValue(InsEntry entry,View inputField) {
        // While the field is focused, polling leaves it alone so typing is not overwritten;
        // otherwise the text is rewritten only when the engine string differs from lastValue.
        if (!isEditing) {
            if (!entry.insEntryCallBack.get().str_value.equals(lastValue)) {
                Utils.setInputEditText(entry.insEntryCallBack.get().str_value, inputField);
                lastValue = entry.insEntryCallBack.get().str_value;
            }
        }
    }
}
