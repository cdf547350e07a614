/*
 * Binds a double engine value to a float input field in an inspector row, and uses the title as
 * both a horizontal drag slider and a long-press target. Reads and writes go through the entry's
 * InsEntryCallBack. Edits are committed on IME done, on focus loss and on each drag move, while a
 * UI repeater at the inspector refresh rate and engineToInspectorCallback bring engine changes
 * back. setValue, shared by draw and the repeater, also refreshes the input's background drawable
 * from the entry's refreshBackgroundListener. It needs the context field, which draw assigns
 * first. isEditing and lastValue stop polling from overwriting text during typing and from
 * rewriting text that hasn't changed.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Entries;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.EngineToInspectorCallback;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Editor.Utils.Utils;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.Main.Core.RepeatListener;
import com.valrerix.enginestable.Activities.Main.Core.Repeater;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Screen;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ImageUtils;

public class TextDouble {
    /**
     * Stored by draw for setValue's drawable lookups, and null until draw runs.
     */
    private Context context;
    /**
     * True while the input has focus, set by the focus listener; setValue does nothing while it is
     * true.
     */
    boolean isEditing = false;
    /**
     * Last engine string shown; it starts null, so the first setValue always writes the text.
     */
    String lastValue;

    public void draw(InsEntry entry,View v, TextView tittle, Context context) {
        // Must come before setValue, which resolves drawables through this context.
        this.context = context;
        if(entry.insEntryCallBack != null) {
            final View inputField = v.findViewById(R.id.input);
            Utils.setInputEditType(Utils.InputEditTextType.FloatNumber, inputField);

            // Wrapped so that a failing first read does not stop the rest of the wiring.
            try {
                setValue(entry, inputField);
            }catch (Exception e){
                e.printStackTrace();
            }

            LinearLayout background = inputField.findViewById(R.id.background);
            if(background != null){
                // A backgroundColor of -1 means no custom color, so the panel color resource is
                // used instead; this runs after the first setValue has already set the background
                // drawable.
                if(entry.backgroundColor != -1) {
                    ImageUtils.setColorFilter(background, context, entry.backgroundColor);
                }else{
                    ImageUtils.setColorFilter(background, context, R.color.interface_panel_2);
                }
            }

            // Posted on touch down and removed on release or on moving past the dead zone; if it
            // survives the long-press timeout it calls the entry's longClickListener with the
            // title view.
            Handler longClickHandler=new Handler();
            Runnable mLongPressed=new Runnable() {
                public void run() {
                    System.out.println("TITTLE LONG CLICK");
                    if(entry.longClickListener != null){
                        try {
                            entry.longClickListener.onLongClick(tittle,context);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            };

            // Index 0 holds the previous event's position for the slide step, and index 1 holds
            // the touch-down position for the dead-zone check.
            final float[] px = new float[2];
            final float[] py = new float[2];
            Vector2 diffV = new Vector2();
            // 5 dp converted to pixels; moving farther than this from the down point cancels the
            // pending long click.
            int slidingFrictionDeadZone = Mathf.dpToPx(5, context);
            // Dragging horizontally over the title changes the value; holding still triggers a long click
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
                            // Anchors the dead-zone origin, and unlike index 0 it is not updated
                            // on moves.
                            px[1] = px[0];
                            py[1] = py[0];
                            try {
                                // The long click fires after the system long-press timeout. A
                                // move past the dead zone or a release removes it in this listener.
                                longClickHandler.postDelayed(mLongPressed, ViewConfiguration.getLongPressTimeout());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            System.out.println("TITTLE LONG CLICK FLAGED");
                            break;

                        case MotionEvent.ACTION_MOVE:
                            float x = motionEvent.getX(0);
                            float y = motionEvent.getY(0);

                            float diffX = x - px[0];
                            float diffY = y - py[0];

                            // Distance is measured from the position where the touch went down,
                            // not from the previous event's position.
                            diffV.set(x - px[1], y - py[1]);

                            // Example: if the dead zone comes to 15 px, a drift of 9 px right and
                            // 12 px down has length 15, which is not greater, so the long click
                            // stays pending; a drift of 16 px cancels it.
                            if(diffV.length() > slidingFrictionDeadZone){
                                try {
                                    longClickHandler.removeCallbacks(mLongPressed);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                System.out.println("TITTLE LONG CLICK REMOVED");
                            }

                            // Same squared, signed scaling as in TextChar: width 1000 px,
                            // slideMultiplier 1 and diffX 40 give 0.04, then 0.0016, then 0.8.
                            float normalizedX = diffX / Screen.getWidth();
                            normalizedX *= normalizedX;
                            if (diffX < 0) normalizedX = -normalizedX;
                            normalizedX *= (entry.slideMultiplier) * 500f;

                            Editable editable = Utils.getTiet(inputField).getText();
                            if (editable != null) {
                                double value = Mathf.stringToDouble(editable.toString());
                                // No accumulator is needed here because the fraction is added
                                // directly, so 0.8 turns 2.5 into roughly 3.3 in one move, and the
                                // text shows the full double, float rounding included.
                                value += normalizedX;
                                try {
                                    // The engine write and the text update both happen on every
                                    // move, even when the change is tiny.
                                    entry.insEntryCallBack.set(new Variable("temp", value));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                Utils.getTiet(inputField).setText("" + value);
                            }

                            // Moves the slide reference to this event, so the next move uses only
                            // the motion since now.
                            px[0] = motionEvent.getX(motionEvent.getActionIndex());
                            py[0] = motionEvent.getY(motionEvent.getActionIndex());
                            break;
                    }

                    // A release removes the pending long click, so a tap shorter than the timeout
                    // never fires it.
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                        longClickHandler.removeCallbacks(mLongPressed);
                    }

                    if(motionEvent.getAction() == MotionEvent.ACTION_MOVE){

                    }

                    // Returning true keeps the title receiving the whole gesture after
                    // ACTION_DOWN.
                    return true;
                }
            });

            Main.pageToMainListener.getUIRepeater().addRepeater(new Repeater(new RepeatListener() {
                @Override
                public void execute(Activity activity, Repeater repeater) {
                    Log.e("Handler repeat", TextDouble.this.getClass().getSimpleName() + " l:132");

                    try {
                        // A failure here stops polling without printing the exception.
                        setValue(entry, inputField);
                    } catch (Exception e) {
                        Main.pageToMainListener.getUIRepeater().removeRepeater(repeater);
                    }

                    try {
                        // Removes the repeater once the entry is garbage or the inspector has no
                        // selected GameObject.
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
                    // Writes the engine string directly, bypassing setValue's isEditing and
                    // lastValue checks and its background refresh.
                    Utils.setInputEditText(entry.insEntryCallBack.get().str_value, inputField);
                }
            };

            try {
                Utils.getTiet(inputField).setOnEditorActionListener((textView, actionId, event) -> {
                    // Only IME done commits; returning false lets the default action handling
                    // continue.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        try {
                            entry.insEntryCallBack.set(new Variable("temp", Mathf.stringToDouble(textView.getText().toString())));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    return false;
                });
            }catch (Exception e){
                e.printStackTrace();
            }

            Utils.getTiet(inputField).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean isFocused) {
                    if(!entry.isGarbage()) {
                        // Losing focus commits the parsed text, while gaining focus only sets
                        // isEditing, which pauses setValue.
                        if (!isFocused) {
                            Editable editable = Utils.getTiet(inputField).getText();
                            if (editable != null) {
                                try {
                                    entry.insEntryCallBack.set(new Variable("temp", Mathf.stringToDouble(editable.toString())));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                        TextDouble.this.isEditing = isFocused;
                    }
                }
            });
        }
    }

    private void setValue(InsEntry entry,View inputField){
        // Nothing happens while the field is being edited, so the background is not refreshed
        // during typing either.
        if (!isEditing && inputField != null && entry != null) {
            if(!entry.insEntryCallBack.get().str_value.equals(lastValue)) {
                Utils.setInputEditText(entry.insEntryCallBack.get().str_value, inputField);
                lastValue = entry.insEntryCallBack.get().str_value;
            }

            try {
                LinearLayout background = inputField.findViewById(R.id.background);
                if (background != null) {
                    if(entry.refreshBackgroundListener != null){
                        int color = entry.refreshBackgroundListener.refreshBackground();
                        // The listener returns a drawable resource id, and 0 or -1 fall back to
                        // the default input background, as does having no listener at all.
                        if(color != 0 && color != -1){
                            // This runs on every repeater tick while the field is not being
                            // edited, so the background follows the listener's answer live.
                            background.setBackground(ContextCompat.getDrawable(context, color));
                        }else{
                            background.setBackground(ContextCompat.getDrawable(context, R.drawable.editor3d_v2_input_text_background));
                        }
                    }else {
                        background.setBackground(ContextCompat.getDrawable(context, R.drawable.editor3d_v2_input_text_background));
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
