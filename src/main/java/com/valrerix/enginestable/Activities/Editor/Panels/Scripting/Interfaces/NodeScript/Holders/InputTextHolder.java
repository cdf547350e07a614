/*
 * Edits one typed literal in place with two views sharing one slot: an underlined label for view
 * mode and a text field for edit mode, and viewMode and editMode each show exactly one of them.
 * The constructor appends the inflated layout to the given row; bind sets the value, plus the
 * field's hint, keyboard type and filter for the chosen Type, and wires the commit paths. Tapping
 * the label switches to edit mode; losing focus or pressing the done key reads the text, returns
 * to view mode and passes the text to InputInterface.onChanged. unbind replaces the field's
 * listeners with ones that do nothing.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.BaseHolders.ViewHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.NodeScriptV2Editor;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;

public class InputTextHolder extends ViewHolder {
    /**
     * Selects the hint, the keyboard input type and, for NonSpaceString only, a letters-only
     * filter applied in bind.
     */
    public enum Type {
        String,
        NonSpaceString,
        Float,
        Int,
        Double,
        Long,
        Char
    }

    private LinearLayout parent;
    private TextInputEditText textInputEditText;
    private TextView textView;

    public InputTextHolder(LayoutInflater inflater, Context context, LinearLayout parent) {
        super(inflater.inflate(R.layout.nse_input_text, null));
        this.parent = parent;
        parent.addView(getRoot());
        textInputEditText = (TextInputEditText) getRoot().findViewById(R.id.inputText);
        textView = (TextView) getRoot().findViewById(R.id.textView);
    }

    public void bind(Type type, String value, LayoutInflater inflater, Context context, InputInterface inputInterface) {
        // Removes any filter left from an earlier bind before setText, so the new value is never
        // rejected by the previous type's filter; the new filter is added after setText, so the
        // bound value itself is not filtered.
        textInputEditText.setFilters(new InputFilter[0]);
        textInputEditText.setText(value);
        // The done flag shows a done action key, and the no-extract flag keeps the keyboard from
        // opening a full-screen editor.
        textInputEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        // Each bind starts in view mode, even if the field was being edited.
        viewMode();

        // The label shows the value passed through StringUtils with a space and 4, while the field
        // holds the raw value.
        textView.setText(StringUtils.setMinimalLengthCentered(value, " ", 4));
        // ORs the underline flag into the existing paint flags so the others are kept.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast appears on every tap; the field then becomes visible but is not given
                // focus here.
                Toast.makeText(context, new MLString("Tap again", "Toque novamente").toString(), Toast.LENGTH_SHORT).show();
                editMode();
            }
        });

        // type must not be null, since switching on a null enum throws a NullPointerException.
        switch (type) {

            case String: {
                textInputEditText.setHint("String");
                textInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
                break;
            }
            case NonSpaceString: {
                textInputEditText.setHint("String");
                textInputEditText.setInputType(InputType.TYPE_CLASS_TEXT);

                // Each insertion is checked as one chunk: typing 'a' keeps it, while pasting 'ab
                // c' or 'ab1' inserts nothing, because returning an empty string drops the whole
                // chunk.
                InputFilter f = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        for (int i = start; i < end; i++) {
                            if (Character.isWhitespace(source.charAt(i)) || !Character.isAlphabetic(source.charAt(i))) {
                                // reject input holding whitespace or non-letter chars
                                return "";
                            }
                        }
                        // only letters found, hence allow input
                        return null;
                    }
                };

                textInputEditText.setFilters(new InputFilter[]{f});
                break;
            }
            case Float: {
                textInputEditText.setHint("Float");
                // Float and Double allow a decimal point but no sign.
                textInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            }
            case Double: {
                textInputEditText.setHint("Double");
                textInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            }
            case Int: {
                textInputEditText.setHint("Int");
                // Int, Char and Long get a signed numeric keyboard with no decimal point.
                textInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            }
            case Char: {
                textInputEditText.setHint("Char");
                textInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            }
            case Long: {
                textInputEditText.setHint("Long");
                textInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            }
        }

        // Losing focus commits the text; view mode is restored first, then onChanged gets the
        // text.
        textInputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    Editable editable = textInputEditText.getText();
                    // getText can be null, in which case nothing is committed and the field stays
                    // visible.
                    if (editable != null) {
                        String result = editable.toString();
                        viewMode();

                        inputInterface.onChanged(result);
                    }
                }
            }
        });
        // Done commits in the opposite order to focus loss: onChanged first, then view mode, then
        // NodeScriptV2Editor.staticController.clearFocus is called.
        textInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Editable editable = textInputEditText.getText();
                    if (editable != null) {
                        String result = editable.toString();
                        inputInterface.onChanged(result);

                        viewMode();

                        NodeScriptV2Editor.staticController.clearFocus();
                    }
                }

                // Returning false leaves the platform's own handling of the action in place, for
                // every action id.
                return false;
            }
        });
        textInputEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without an interface the long press is not consumed.
                if (inputInterface != null) {
                    return inputInterface.onLongClick(v);
                }
                return false;
            }
        });
    }

    /**
     * Shows the label and removes the field from layout; editMode is its exact inverse.
     */
    private void viewMode() {
        textView.setVisibility(View.VISIBLE);
        textInputEditText.setVisibility(View.GONE);
    }

    private void editMode() {
        textView.setVisibility(View.GONE);
        textInputEditText.setVisibility(View.VISIBLE);
    }

    /**
     * Only the field's three listeners are replaced; the label's tap handler and the filters stay
     * as bound.
     */
    public void unbind() {
        textInputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        textInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The done action is consumed, so the platform does nothing for it after unbind.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    return true;
                }

                return false;
            }
        });
        textInputEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
    }

}
