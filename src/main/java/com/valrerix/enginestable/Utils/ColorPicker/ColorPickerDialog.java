/*
 * Activity that lets the user edit a colour through a picker view, ARGB fields and a hex field,
 * then reports the result to the pending request's listener. onCreate accepts only a launch whose
 * REQUEST extra matches the GUID stored in ColorPicker, fills every control with the request
 * colour, and wires the controls so each edit goes through ChangeColor. ChangeColor keeps
 * newColor, the preview swatch, the text fields and the picker in step. Every exit path calls
 * destroyRequest.
 */
package com.valrerix.enginestable.Utils.ColorPicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;
import com.jaredrummler.android.colorpicker.ColorPickerView;

public class ColorPickerDialog extends Activity {

    /**
     * Working colour that every control edits and that confirm hands to the listener; it starts as
     * a clone of the request colour.
     */
    private ColorINT newColor;

    private ColorPickerView colorPickerView;
    private EditText RGBa, RGBr, RGBg, RGBb;
    private EditText hex;
    private ImageView viewer;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_color_picker_dialog);
        setFinishOnTouchOutside(false);
        context = this;

        Intent intent = getIntent();
        if (intent == null) {
            Toast.makeText(this, "Invalid request", Toast.LENGTH_SHORT).show();
            destroyRequest();
            return;
        }

        String requestid = intent.getStringExtra("REQUEST");
        if (requestid == null) {
            Toast.makeText(this, "Invalid request", Toast.LENGTH_SHORT).show();
            destroyRequest();
            return;
        }

        // A launch whose GUID differs from the stored request is rejected, and destroyRequest then
        // clears whatever request is stored, not only this one.
        if (ColorPicker.getRequest() == null || !requestid.equals(ColorPicker.getRequest().getGUID())) {
            Toast.makeText(this, "Invalid request", Toast.LENGTH_SHORT).show();
            destroyRequest();
            return;
        }

        final CPRequest request = ColorPicker.getRequest();

        colorPickerView = findViewById(R.id.colorPicker);
        colorPickerView.setAlphaSliderVisible(true);

        // These must run before setRGB and setHex below, since those write into the EditText
        // fields that these calls look up.
        workRGB();
        workHex();

        ColorINT sentColor = ColorPicker.getRequest().getColor();
        newColor = sentColor.clone();
        colorPickerView.setColor(sentColor.intColor);
        setRGB(sentColor);
        setHex(sentColor);

        viewer = findViewById(R.id.viewer);
        ImageView oldviewer = findViewById(R.id.oldviewer);
        viewer.setBackgroundColor(sentColor.intColor);
        oldviewer.setBackgroundColor(sentColor.intColor);
        // Tapping the old-colour swatch restores the colour the request started with and moves the
        // picker back to it.
        oldviewer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newColor.intColor = sentColor.intColor;
                ChangeColor(newColor.intColor, true);
            }
        });

        colorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int newColor) {
                // Passes false because the picker already shows this colour, so only the swatch
                // and the text fields need updating.
                ChangeColor(newColor, false);
            }
        });

        //Buttons
        Button confirm = findViewById(R.id.confirm);
        Button cancel = findViewById(R.id.cancel);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null; the dialog still closes either way.
                if (request.getListener() != null) request.getListener().onColorSelected(newColor);
                destroyRequest();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (request.getListener() != null) request.getListener().onCancel();
                ColorPickerDialog.this.destroyRequest();
            }
        });
    }

    /**
     * Back closes the dialog and clears the request without calling onCancel or onColorSelected.
     */
    @Override
    public void onBackPressed() {
        destroyRequest();
    }

    private void workRGB() {
        RGBa = findViewById(R.id.a);
        RGBr = findViewById(R.id.r);
        RGBg = findViewById(R.id.g);
        RGBb = findViewById(R.id.b);

        // Each field applies its value only when the keyboard's Done action fires. For example,
        // typing 128 in R and pressing Done sets red to 128 and refreshes the swatch, hex, the
        // other fields and the picker. Returning false leaves the action unconsumed, so default
        // IME handling still runs.
        RGBa.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                newColor.setAlpha(Mathf.stringToInt(view.getText().toString()));
                ChangeColor(newColor.intColor, true);
            }
            return false;
        });
        RGBr.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                newColor.setRed(Mathf.stringToInt(view.getText().toString()));
                ChangeColor(newColor.intColor, true);
            }
            return false;
        });
        RGBg.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                newColor.setGreen(Mathf.stringToInt(view.getText().toString()));
                ChangeColor(newColor.intColor, true);
            }
            return false;
        });
        RGBb.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                newColor.setBlue(Mathf.stringToInt(view.getText().toString()));
                ChangeColor(newColor.intColor, true);
            }
            return false;
        });
    }

    /**
     * Writes the channel values as decimal text. setText does not fire the editor-action
     * listeners, so refreshing from ChangeColor does not re-enter them.
     */
    private void setRGB(ColorINT color) {
        RGBa.setText((color.getAlpha()) + "");
        RGBr.setText((color.getRed()) + "");
        RGBg.setText((color.getGreen()) + "");
        RGBb.setText((color.getBlue()) + "");
    }

    private void workHex() {
        hex = findViewById(R.id.hex);

        hex.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                newColor.setHex(view.getText().toString());
                ChangeColor(newColor.intColor, true);
            }
            return false;
        });
    }

    private void setHex(ColorINT color) {
        hex.setText(color.getHex());
    }

    /**
     * Single place where the working colour changes. It overwrites newColor's packed int, then
     * redraws the preview and the text fields from it. picker is true when the change came from
     * somewhere other than the picker view, so the picker is moved to match.
     */
    private void ChangeColor(int newColor, boolean picker) {
        this.newColor.intColor = newColor;
        viewer.setBackgroundColor(newColor);
        setRGB(this.newColor);
        setHex(this.newColor);
        if (picker) colorPickerView.setColor(newColor);
    }

    /**
     * Clears the static request before closing, so ColorPicker.isRequesting reports false once the
     * dialog is gone.
     */
    private void destroyRequest() {
        ColorPicker.finish();
        super.finish();
    }
}
