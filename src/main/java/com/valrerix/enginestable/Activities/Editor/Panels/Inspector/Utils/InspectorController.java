/*
 * Turns inspector data into Android views: drawComponent fills a card with a component's top bar
 * and, while it is open, its entries; inflateEntries and inflateEntry pick one private inflater
 * per InsEntry.Type. Each inflater reads the current value through the entry's callbacks
 * (insEntryCallBack, objectEntryCallback, listListener, brushListener) and writes user edits back
 * through the same callback. Many of them also store a redraw Runnable in
 * entry.engineToInspectorCallback, so a later call to it shows the engine's value again. Writes
 * are skipped once entry.isGarbage() is true. The card position and an UpperCommunication are
 * passed down so that a toggle or a nested list change can ask the owner to redraw.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Entries.SLBoolean;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Entries.TextChar;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Entries.TextDouble;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Entries.TextFloat;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Entries.TextInt;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Entries.TextLong;
import com.valrerix.enginestable.Activities.Editor.Utils.Utils;
import com.valrerix.enginestable.Engines.Engine.Brush.BrushLoader;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ColorPicker.CPListener;
import com.valrerix.enginestable.Utils.ColorPicker.ColorPicker;
import com.valrerix.enginestable.Utils.FileSelectorUtil.FileSelector;
import com.valrerix.enginestable.Utils.ObjectSelectorUtil.ObjectSelector;

import java.util.List;

/**
 * Turns InsEntry and InsComponent into views: one layout per entry type, bound to the entry's
 * callbacks so that the view shows the engine's value and an edit is written back.
 */
public abstract class InspectorController {

    /**
     * Draws every entry of the list into destination: Vector and Component entries through their
     * own inflaters, the rest through inflateEntry.
     */
    public static void inflateEntries(List<InsEntry> entries, LinearLayout destination, LayoutInflater inflater, int position, Context context, UpperCommunication upperCommunication) {
        // A null list draws nothing, and null entries are skipped below, so callers may pass
        // sparse lists.
        if (entries == null) return;
        for (int i = 0; i < entries.size(); i++) {
            InsEntry entry = entries.get(i);
            if (entry == null) continue;
            // Vector and Component entries add themselves to destination. Component is sent here
            // rather than to inflateEntry because only this path carries upperCommunication down
            // to the nested card.
            if (entry.type == InsEntry.Type.Vector) {
                inflateVectorEntry(destination, inflater, entry, position, context);
            } else if (entry.type == InsEntry.Type.Component) {
                inflateComponentEntry(destination, inflater, entry, position, context, upperCommunication);
            } else {
                // addToParent is true, so the views are appended to destination in list order.
                inflateEntry(destination, inflater, entry, position, true, context);
            }
        }
    }

    /**
     * Builds the view of one entry. With addToParent false the view is returned unattached, with
     * parent's layout params.
     */
    public static View inflateEntry(LinearLayout parent, LayoutInflater inflater, InsEntry entry, int position, boolean addToParent, Context context) {
        View view;
        switch (entry.type) {
            case SLFloat:
            case SLFloatWrap:
            case SLDouble:
            case SLInt:
            case SLShort:
            case SLLong:
            case SLLongWrap:
            case SLChar:
                // Every numeric type shares the slfloat layout. inflateNumber then picks the
                // drawer that parses and writes that type.
                view = inflateNumber(parent, inflater, entry, context);
                break;
            case SLString:
            case SLStringWrap:
            case String:
            case MLString:
                view = inflateString(parent, inflater, entry, context);
                break;
            case SLBoolean:
                view = inflater.inflate(R.layout.inspector_component_slboolean, parent, false);
                TextView boolTittle = setTittle(view, entry, context);
                // SLBoolean gets its title view so the drawer can bind both the value and the
                // label.
                new SLBoolean().draw(entry, view, boolTittle);
                break;
            case CompostBoolean:
                view = inflateCompostBoolean(parent, inflater, entry, context);
                break;
            case SLFloatSlider:
            case SLFloatSliderFPanel:
            case SLIntSlider:
                view = inflateSlider(parent, inflater, entry, context);
                break;
            case SLDropdown:
            case SLDropdownWrap:
                view = inflateDropdown(parent, inflater, entry, context);
                break;
            case Tabs:
                view = inflateTabs(parent, inflater, entry);
                break;
            case Color:
                view = inflateColor(parent, inflater, entry, context);
                break;
            case Texture:
            case InputFile:
                view = inflateFile(parent, inflater, entry, context);
                break;
            case GameObject:
                view = inflateObject(parent, inflater, entry, context);
                break;
            case Button:
            case ButtonMatchParent:
                view = inflateButton(parent, inflater, entry);
                break;
            case List:
                view = inflateList(parent, inflater, entry, position, context);
                break;
            case Brush:
                view = inflateBrush(parent, inflater, entry, context);
                break;
            case CustomView:
                // A CustomView inflates entry.layout as it is, with no title handling. The
                // onCreate hook gets the view, context and entry and does all the binding itself.
                view = inflater.inflate(entry.layout, parent, false);
                if (entry.customViewCallbacks != null) entry.customViewCallbacks.onCreate(view, context, entry);
                break;
            case Vector:
                // Vector and Component reach this switch when inflateEntry is called directly, for
                // example for a vector slot. The null parent keeps them from adding themselves, so
                // the addToParent step below places them. A Component drawn this way has no
                // upperCommunication, so its toggle changes reach no owner.
                view = inflateVectorEntry(null, inflater, entry, position, context);
                break;
            case Component:
                view = inflateComponentEntry(null, inflater, entry, position, context, null);
                break;
            case NoteText:
            default:
                // NoteText, and any type not listed above, falls through to a note that shows only
                // entry.tittle.
                view = inflateNoteText(parent, inflater, entry, context);
                break;
        }
        // With addToParent false, or a null parent, the caller places the view itself, as
        // inflateVectorEntry does with its own layout params.
        if (addToParent && parent != null) parent.addView(view);
        return view;
    }

    /**
     * Lays the entries of a Vector side by side under its title. Slots share the width, except
     * those that wrap their content.
     */
    public static View inflateVectorEntry(LinearLayout parent, LayoutInflater inflater, InsEntry entry, int position, Context context) {
        View view = inflater.inflate(R.layout.inspector_component_vector, parent, false);
        setTittle(view, entry, context);
        LinearLayout content = view.findViewById(R.id.content);
        // Slots are inflated with addToParent false so that the params chosen below are the ones
        // used when the slot is added to content.
        if (entry.vectorEntries != null) {
            for (InsEntry slot : entry.vectorEntries) {
                if (slot == null) continue;
                View slotView = inflateEntry(content, inflater, slot, position, false, context);
                LinearLayout.LayoutParams params;
                // A slot that wraps keeps its natural width. The others have weight 1 and split
                // the remaining width equally: three x, y and z slots each take a third.
                if (slot.vectorEntryWrapContent) {
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                }
                content.addView(slotView, params);
            }
        }
        // parent is null when this is reached through inflateEntry, and that caller adds the view
        // instead.
        if (parent != null) parent.addView(view);
        return view;
    }

    /**
     * Draws the card of a Component entry; upperCommunication (may be null) is told when the
     * card's toggle changes so the owner can draw again.
     */
    public static View inflateComponentEntry(LinearLayout parent, LayoutInflater inflater, InsEntry entry, int position, Context context, UpperCommunication upperCommunication) {
        // A Component entry uses the same card layout as the adapter's items, so a component card
        // can nest inside another card's content.
        View view = inflater.inflate(R.layout.inspector_component, parent, false);
        if (entry.insComponent != null) {
            drawComponent(view, entry.insComponent, inflater, position, context, upperCommunication);
        }
        if (parent != null) parent.addView(view);
        return view;
    }

    /**
     * Fills a card view (R.layout.inspector_component) with a component: top bar with icon,
     * title, enable toggle and extra entries; a tap on the bar opens or closes the entries.
     */
    public static void drawComponent(View card, InsComponent component, LayoutInflater inflater, int position, Context context, UpperCommunication upperCommunication) {
        // The entry views of a reused card go first, so that the lookups below find the card's
        // own views and not those of its entries.
        LinearLayout topbarEntries = card.findViewById(R.id.topbarEntries);
        topbarEntries.removeAllViews();
        LinearLayout content = card.findViewById(R.id.content);
        content.removeAllViews();
        View topbar = card.findViewById(R.id.topbar);
        ImageView icon = card.findViewById(R.id.icon);
        TextView tittle = card.findViewById(R.id.tittle);
        CheckBox toggle = card.findViewById(R.id.toggle);
        ImageView arrow = card.findViewById(R.id.arrow);

        // A null title is set as empty text, so a reused card does not keep the previous
        // component's title.
        tittle.setText(component.tittle != null ? component.tittle : "");
        // The strike-through flag is set or cleared in both branches because card views are reused
        // for other components.
        if (component.isDeprecated) {
            tittle.setPaintFlags(tittle.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            tittle.setPaintFlags(tittle.getPaintFlags() & ~android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // An iconResource of 0 means no icon, and the icon view is removed from the layout.
        if (component.iconResource != 0) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(component.iconResource);
        } else {
            icon.setVisibility(View.GONE);
        }

        // Top bar colour precedence: topbarColorDirect (a colour value) comes first, then
        // topbarColor (a colour resource id), then the default resource. Because 0 means unset, a
        // direct colour of 0 cannot be chosen this way.
        if (component.topbarColorDirect != 0) {
            topbar.setBackgroundColor(component.topbarColorDirect);
        } else if (component.topbarColor != 0) {
            topbar.setBackgroundColor(ContextCompat.getColor(context, component.topbarColor));
        } else {
            topbar.setBackgroundColor(ContextCompat.getColor(context, R.color.inspector_component_topbar));
        }

        // The old listener is removed before setChecked. Otherwise restoring a reused card's state
        // would fire the previous component's listener and write into that component.
        toggle.setOnCheckedChangeListener(null);
        // The enable toggle appears only for components that have an insEntryCallBack.
        if (component.insEntryCallBack != null) {
            toggle.setVisibility(View.VISIBLE);
            toggle.setChecked(component.isEnabled());
            toggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
                component.setEnabled(isChecked);
                // In InspectorAdapter this refresh goes on to InspectorInterface.refresh with the
                // holder's current adapter position, not the position passed here.
                if (upperCommunication != null) upperCommunication.refresh(position);
            });
        } else {
            toggle.setVisibility(View.GONE);
        }

        // Top bar entries are drawn on every bind and stay visible whether the card is open or
        // closed.
        if (component.topbar_entries != null) {
            for (InsEntry entry : component.topbar_entries) {
                if (entry != null) inflateEntry(topbarEntries, inflater, entry, position, true, context);
            }
        }

        // Each run clears content and, when open, inflates component.entries fresh. Closing a card
        // therefore drops its entry views instead of hiding them. The arrow rotates 90 degrees
        // when the card is open.
        Runnable drawContent = () -> {
            content.removeAllViews();
            boolean open = component.isOpen();
            arrow.setRotation(open ? 90 : 0);
            if (open) {
                content.setVisibility(View.VISIBLE);
                inflateEntries(component.entries, content, inflater, position, context, upperCommunication);
            } else {
                content.setVisibility(View.GONE);
            }
        };
        // Runs once so the first drawing matches the stored open state.
        drawContent.run();

        topbar.setOnClickListener(v -> {
            // The open state is stored on the component, not the view, so it survives the card
            // being rebound or redrawn.
            component.setOpen(!component.isOpen());
            drawContent.run();
        });
    }

    //
    // Entry types
    //

    private static TextView setTittle(View view, InsEntry entry, Context context) {
        // Layouts without an R.id.tittle view give null. inflateNumber replaces that null with a
        // detached TextView, and the other callers ignore the return value.
        TextView tittle = view.findViewById(R.id.tittle);
        if (tittle == null) return null;
        // A null or empty title hides the label completely instead of leaving blank space.
        if (entry.tittle == null || entry.tittle.isEmpty()) {
            tittle.setVisibility(View.GONE);
        } else {
            tittle.setVisibility(View.VISIBLE);
            tittle.setText(entry.tittle);
        }
        // A positive tittleWidth fixes the label width, which lines up labels across rows. The
        // cast truncates, so 80.7 is passed to Mathf.dpToPx as 80.
        if (entry.tittleWidth > 0) {
            ViewGroup.LayoutParams params = tittle.getLayoutParams();
            params.width = Mathf.dpToPx((int) entry.tittleWidth, context);
            tittle.setLayoutParams(params);
        }
        return tittle;
    }

    private static View inflateNumber(LinearLayout parent, LayoutInflater inflater, InsEntry entry, Context context) {
        // This layout is the same one inflateString uses for text fields.
        View view = inflater.inflate(R.layout.inspector_component_slfloat, parent, false);
        TextView tittle = setTittle(view, entry, context);
        if (tittle == null) tittle = new TextView(context);
        switch (entry.type) {
            case SLFloat:
            case SLFloatWrap:
                new TextFloat().draw(entry, view, tittle, context);
                // Only the float types get the long-press hook on their title, and it receives
                // that title view and the context.
                if (entry.longClickListener != null) {
                    final TextView t = tittle;
                    tittle.setOnLongClickListener(v -> {
                        entry.longClickListener.onLongClick(t, context);
                        return true;
                    });
                }
                break;
            case SLDouble:
                new TextDouble().draw(entry, view, tittle, context);
                break;
            case SLInt:
                new TextInt().draw(entry, view, tittle);
                break;
            case SLShort:
                // SLShort reuses the int drawer with a filter that clamps to the short range:
                // 40000 becomes 32767 and -40000 becomes -32768. onValueChanged is left empty.
                new TextInt().draw(entry, view, tittle, new TextInt.Listener() {
                    @Override
                    public void onValueChanged(int value) {
                    }

                    @Override
                    public int filterValue(int value) {
                        return Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
                    }
                });
                break;
            case SLChar:
                new TextChar().draw(entry, view, tittle);
                break;
            default:
                // SLLong and SLLongWrap are the only types inflateEntry sends here that land in
                // this default.
                new TextLong().draw(entry, view, tittle);
                break;
        }
        return view;
    }

    private static String valueOf(InsEntry entry) {
        // Returns "" when there is no callback, no Variable or no string, so callers can use
        // isEmpty and setText without null checks.
        if (entry.insEntryCallBack == null) return "";
        Variable v = entry.insEntryCallBack.get();
        if (v == null || v.str_value == null) return "";
        return v.str_value;
    }

    /**
     * Text field written back on IME Done and when it loses focus; refreshed from the engine only
     * while it is not being edited.
     */
    private static View inflateString(LinearLayout parent, LayoutInflater inflater, InsEntry entry, Context context) {
        View view = inflater.inflate(R.layout.inspector_component_slfloat, parent, false);
        setTittle(view, entry, context);
        // Without a value callback only the title is bound, and the field keeps its layout
        // defaults and gets no listeners.
        if (entry.insEntryCallBack == null) return view;

        View input = view.findViewById(R.id.input);
        // The field is first made single line; MLString then overrides that to multi-line with at
        // most 6 visible lines.
        Utils.setInputEditType(Utils.InputEditTextType.SingleLineText, input);
        TextInputEditText tiet = Utils.getTiet(input);
        if (entry.type == InsEntry.Type.MLString) {
            tiet.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            tiet.setSingleLine(false);
            tiet.setMaxLines(6);
        }
        Utils.setInputEditText(valueOf(entry), input);

        // The engine value is skipped while the field has focus, so an engine update does not
        // overwrite text the user is typing.
        entry.engineToInspectorCallback = () -> {
            if (!tiet.hasFocus()) Utils.setInputEditText(valueOf(entry), input);
        };
        // Done only clears focus, and the focus listener below does the write, so Done and tapping
        // away share one path. Returning false lets the IME carry on with its default handling.
        tiet.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                tiet.clearFocus();
            }
            return false;
        });
        // The whole text is written as str_value of a new Variable with an empty name, only on
        // focus loss and only while the entry is not garbage. A null Editable is written as "".
        tiet.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus && !entry.isGarbage()) {
                Editable text = tiet.getText();
                entry.insEntryCallBack.set(new Variable("", text != null ? text.toString() : ""));
            }
        });
        return view;
    }

    private static boolean booleanOf(InsEntry entry) {
        if (entry.insEntryCallBack == null) return false;
        Variable v = entry.insEntryCallBack.get();
        // True when booolean_value is set or the string is exactly "true". The check is
        // case-sensitive, so "True" reads as false.
        return v != null && (v.booolean_value || "true".equals(v.str_value));
    }

    /**
     * Two labelled choices (labels[0] for false, labels[1] for true); a tap switches.
     */
    private static View inflateCompostBoolean(LinearLayout parent, LayoutInflater inflater, InsEntry entry, Context context) {
        View view = inflater.inflate(R.layout.inspector_component_sldropdown, parent, false);
        setTittle(view, entry, context);
        TextView text = view.findViewById(R.id.textview);
        View area = view.findViewById(R.id.dropdownTouchArea);
        // Fewer than two labels falls back to "false" and "true". Labels past index 1 are never
        // shown.
        String[] labels = entry.labels != null && entry.labels.length >= 2 ? entry.labels : new String[]{"false", "true"};

        // Label 1 is shown for true and label 0 for false.
        Runnable show = () -> text.setText(labels[booleanOf(entry) ? 1 : 0]);
        show.run();
        entry.engineToInspectorCallback = show::run;
        area.setOnClickListener(v -> {
            if (entry.insEntryCallBack == null || entry.isGarbage()) return;
            // Writes the negation of the value read from the engine, not of the shown label, then
            // redraws from the engine.
            entry.insEntryCallBack.set(new Variable("", !booleanOf(entry)));
            show.run();
        });
        return view;
    }

    /**
     * Number of SeekBar ticks for float sliders, and for int sliders whose range is too wide.
     */
    private static final int SLIDER_STEPS = 1000;

    /**
     * A SeekBar over [minValue, maxValue]; SLIntSlider writes whole numbers, the float sliders
     * write floats (rounded to step when step is not 0).
     */
    private static View inflateSlider(LinearLayout parent, LayoutInflater inflater, InsEntry entry, Context context) {
        View view = inflater.inflate(R.layout.inspector_component_slslider, parent, false);
        setTittle(view, entry, context);
        SeekBar seekBar = view.findViewById(R.id.seekbar);
        TextView valueText = view.findViewById(R.id.value);
        final boolean intSlider = entry.type == InsEntry.Type.SLIntSlider;
        // The bounds are put in order, so minValue 10 with maxValue 0 still gives a 0 to 10
        // slider.
        final float min = Math.min(entry.minValue, entry.maxValue);
        final float max = Math.max(entry.minValue, entry.maxValue);
        final float range = max - min;
        // An int slider with range 1 to 1000 gets one tick per whole number, so 0 to 10 gets max
        // 10. Otherwise there are 1000 ticks: an int slider over 0 to 5000 moves 5 per tick.
        seekBar.setMax(intSlider && range > 0 && range <= SLIDER_STEPS ? (int) range : SLIDER_STEPS);

        // A one-element array gives the lambda and the listener a shared mutable flag. It is true
        // only during setProgress, so progress set by code is not written back to the engine.
        final boolean[] fromCode = new boolean[1];
        Runnable show = () -> {
            // min is passed as the second argument to stringToFloat, and the result is clamped
            // into [min, max].
            float value = Mathf.stringToFloat(valueOf(entry), min);
            value = Math.max(min, Math.min(max, value));
            fromCode[0] = true;
            // Value to ticks: over 0 to 2 with 1000 ticks, 0.5 gives round(0.25 * 1000) = 250. A
            // zero range always shows 0.
            seekBar.setProgress(range > 0 ? Math.round((value - min) / range * seekBar.getMax()) : 0);
            fromCode[0] = false;
            // Int sliders show a rounded whole number. Float sliders show two decimals in US
            // locale, so the decimal separator is always a point.
            valueText.setText(intSlider ? String.valueOf(Math.round(value)) : String.format(java.util.Locale.US, "%.2f", value));
        };
        show.run();
        entry.engineToInspectorCallback = show::run;

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromCode[0] || entry.insEntryCallBack == null || entry.isGarbage()) return;
                // Ticks back to value: tick 250 of 1000 over 0 to 2 gives 0 + 2 * 250 / 1000 =
                // 0.5. This runs on every progress change, so dragging writes continuously.
                float value = min + range * progress / (float) bar.getMax();
                if (intSlider) {
                    int intValue = Math.round(value);
                    // An int slider writes an int Variable, and the label shows that same rounded
                    // number.
                    entry.insEntryCallBack.set(new Variable("", intValue));
                    valueText.setText(String.valueOf(intValue));
                } else {
                    // Snaps to the nearest multiple of step: 0.537 with step 0.25 gives
                    // round(2.148) = 2, which is 0.5. A step of 0 or less writes the raw value.
                    if (entry.step > 0) value = Math.round(value / entry.step) * entry.step;
                    entry.insEntryCallBack.set(new Variable("", value));
                    valueText.setText(String.format(java.util.Locale.US, "%.2f", value));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        return view;
    }

    /**
     * Shows the current label; a tap lists the options and the picked index is written in
     * int_value.
     */
    private static View inflateDropdown(LinearLayout parent, LayoutInflater inflater, InsEntry entry, Context context) {
        View view = inflater.inflate(R.layout.inspector_component_sldropdown, parent, false);
        setTittle(view, entry, context);
        TextView text = view.findViewById(R.id.textview);
        View area = view.findViewById(R.id.dropdownTouchArea);
        // The label comes from entry.value, not from the callback. No engineToInspectorCallback is
        // set, so engine changes do not update it.
        text.setText(entry.value != null ? entry.value : "");

        area.setOnClickListener(v -> {
            // With no options, a tap does nothing.
            if (entry.options == null || entry.options.isEmpty()) return;
            PopupMenu menu = new PopupMenu(context, area);
            for (int i = 0; i < entry.options.size(); i++) {
                // The item id and order equal the option index, so getItemId maps a pick straight
                // back to its index.
                menu.getMenu().add(0, i, i, entry.options.get(i));
            }
            menu.setOnMenuItemClickListener(item -> {
                int index = item.getItemId();
                // entry.value and the label change even when the entry is garbage or has no
                // callback; only the engine write is guarded.
                entry.value = entry.options.get(index);
                text.setText(entry.value);
                if (entry.insEntryCallBack != null && !entry.isGarbage()) {
                    // The picked index is written, not the option's label.
                    entry.insEntryCallBack.set(new Variable("", index));
                }
                return true;
            });
            menu.show();
        });
        return view;
    }

    private static View inflateTabs(LinearLayout parent, LayoutInflater inflater, InsEntry entry) {
        View view = inflater.inflate(R.layout.inspector_component_tabs, parent, false);
        TabLayout tabs = view.findViewById(R.id.tabs);
        if (entry.labels != null) {
            // Tabs are added unselected, so only entry.selected decides the first selection. An
            // out-of-range index selects nothing.
            for (String label : entry.labels) tabs.addTab(tabs.newTab().setText(label), false);
            if (entry.selected >= 0 && entry.selected < tabs.getTabCount()) {
                TabLayout.Tab tab = tabs.getTabAt(entry.selected);
                if (tab != null) tab.select();
            }
        }
        // The listener is added after the first select, so restoring the saved tab does not fire
        // tabCallbacks.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The selection is stored on the entry, so a later redraw of the card restores the
                // same tab.
                entry.selected = tab.getPosition();
                if (entry.tabCallbacks != null) entry.tabCallbacks.onTabSelected(tab, tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        return view;
    }

    private static ColorINT colorOf(InsEntry entry) {
        // Returns null when there is no callback or no Variable; color_value itself may also be
        // null.
        if (entry.insEntryCallBack == null) return null;
        Variable v = entry.insEntryCallBack.get();
        return v != null ? v.color_value : null;
    }

    /**
     * A swatch of the colour; a tap opens the colour picker and the picked colour is written in
     * color_value.
     */
    private static View inflateColor(LinearLayout parent, LayoutInflater inflater, InsEntry entry, Context context) {
        View view = inflater.inflate(R.layout.inspector_component_color, parent, false);
        setTittle(view, entry, context);
        View swatch = view.findViewById(R.id.color);
        Runnable show = () -> {
            ColorINT color = colorOf(entry);
            // A missing colour shows as transparent.
            swatch.setBackgroundColor(color != null ? color.intColor : Color.TRANSPARENT);
        };
        show.run();
        entry.engineToInspectorCallback = show::run;
        swatch.setOnClickListener(v -> {
            ColorINT current = colorOf(entry);
            // The picker uses entry.context when it is set, otherwise the inflater's context. It
            // starts from the current colour, or from a new ColorINT when none is set.
            ColorPicker.show(entry.context != null ? entry.context : context, current != null ? current : new ColorINT(), new CPListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onColorSelected(ColorINT color) {
                    if (entry.insEntryCallBack == null || entry.isGarbage()) return;
                    entry.insEntryCallBack.set(new Variable("", color));
                    // The swatch is redrawn through post, so it runs from the view's message queue
                    // after the picker's callback returns.
                    swatch.post(show);
                }
            });
        });
        return view;
    }

    /**
     * The file name; a tap opens the project file picker for fileFormat and writes the picked path
     * in str_value; a long press clears it.
     */
    private static View inflateFile(LinearLayout parent, LayoutInflater inflater, InsEntry entry, Context context) {
        View view = inflater.inflate(R.layout.inspector_component_sldropdown, parent, false);
        setTittle(view, entry, context);
        TextView text = view.findViewById(R.id.textview);
        View area = view.findViewById(R.id.dropdownTouchArea);
        Runnable show = () -> {
            String path = valueOf(entry);
            // An empty path or the literal "null" shows "None"; any other path shows only its file
            // name.
            text.setText(path.isEmpty() || "null".equals(path) ? "None" : StringUtils.getFileName(path));
        };
        show.run();
        entry.engineToInspectorCallback = show::run;

        // The context is chosen once, when the view is built, and every later tap uses it.
        Context ctx = entry.context != null ? entry.context : context;
        area.setOnClickListener(v -> {
            // FileSelector needs an Activity, so with any other context a tap does nothing.
            if (!(ctx instanceof Activity)) return;
            String format = entry.fileFormat;
            // A Texture without a fileFormat falls back to the TEXTURE dictionary. An InputFile
            // without one passes null.
            if (format == null && entry.type == InsEntry.Type.Texture) format = com.valrerix.enginestable.Utils.FormatDictionaries.TEXTURE;
            FileSelector.showInput(format, (Activity) ctx, out -> {
                // A null result is ignored, as are results arriving after the entry became
                // garbage.
                if (out == null || entry.insEntryCallBack == null || entry.isGarbage()) return;
                entry.insEntryCallBack.set(new Variable("", out.getPath()));
                text.post(show);
            });
        });
        // A long press writes an empty string, which show renders as "None". It returns false when
        // nothing was written, so the press is not consumed.
        area.setOnLongClickListener(v -> {
            if (entry.insEntryCallBack == null || entry.isGarbage()) return false;
            entry.insEntryCallBack.set(new Variable("", ""));
            show.run();
            return true;
        });
        return view;
    }

    /**
     * The referenced object's name; a tap opens the object selector (inside getParent() when
     * given), a long press clears the reference.
     */
    private static View inflateObject(LinearLayout parent, LayoutInflater inflater, InsEntry entry, Context context) {
        View view = inflater.inflate(R.layout.inspector_component_sldropdown, parent, false);
        // This entry builds its title itself instead of using setTittle, so it can append
        // getExtraTittle. tittleWidth is therefore not applied here.
        TextView tittle = view.findViewById(R.id.tittle);
        TextView text = view.findViewById(R.id.textview);
        View area = view.findViewById(R.id.dropdownTouchArea);
        // Without an objectEntryCallback the view is left unbound and blank.
        if (entry.objectEntryCallback == null) return view;
        String extra = entry.objectEntryCallback.getExtraTittle();
        String name = (entry.tittle != null ? entry.tittle : "") + (extra != null ? extra : "");
        tittle.setText(name);
        tittle.setVisibility(name.isEmpty() ? View.GONE : View.VISIBLE);

        Runnable show = () -> {
            GameObject object = entry.objectEntryCallback.get();
            // A null reference is shown as "None".
            text.setText(object != null ? object.transform.getNameString() : "None");
        };
        show.run();
        entry.engineToInspectorCallback = show::run;

        area.setOnClickListener(v -> {
            // allowSelect false turns off both the tap selector and the long-press clear.
            if (!entry.objectEntryCallback.allowSelect() || entry.isGarbage()) return;
            // getParent() is passed to the selector as its third argument.
            ObjectSelector.show(context, object -> {
                // isGarbage is checked again here because the entry may be dropped while the
                // selector is open.
                if (entry.isGarbage()) return;
                entry.objectEntryCallback.set(object);
                text.post(show);
            }, entry.objectEntryCallback.getParent());
        });
        area.setOnLongClickListener(v -> {
            if (!entry.objectEntryCallback.allowSelect() || entry.isGarbage()) return false;
            entry.objectEntryCallback.set(null);
            show.run();
            return true;
        });
        return view;
    }

    private static View inflateButton(LinearLayout parent, LayoutInflater inflater, InsEntry entry) {
        View view = inflater.inflate(R.layout.inspector_component_button, parent, false);
        Button button = view.findViewById(R.id.button);
        button.setText(entry.tittle != null ? entry.tittle : "");
        // ButtonMatchParent stretches the button across its row; Button keeps its layout width.
        if (entry.type == InsEntry.Type.ButtonMatchParent) {
            ViewGroup.LayoutParams params = button.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            button.setLayoutParams(params);
        }
        // A button made with a value callback (the texture and HPOP "Apply") is told by set().
        button.setOnClickListener(v -> {
            if (entry.isGarbage()) return;
            // buttonViewCallBack takes priority and receives the clicked view.
            if (entry.buttonViewCallBack != null) entry.buttonViewCallBack.set(v);
            else if (entry.insEntryCallBack != null) entry.insEntryCallBack.set(new Variable("", true));
        });
        return view;
    }

    private static View inflateNoteText(LinearLayout parent, LayoutInflater inflater, InsEntry entry, Context context) {
        View view = inflater.inflate(R.layout.inspector_component_notetext, parent, false);
        TextView text = view.findViewById(R.id.text);
        text.setText(entry.tittle != null ? entry.tittle : "");
        // A textSize of 0 or less gives 12sp. textColor is a colour resource id, and 0 keeps the
        // layout's colour.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, entry.textSize > 0 ? entry.textSize : 12);
        if (entry.textColor != 0) text.setTextColor(ContextCompat.getColor(context, entry.textColor));
        return view;
    }

    /**
     * The items of a ListListener, each with a remove button, and an add button below.
     */
    private static View inflateList(LinearLayout parent, LayoutInflater inflater, InsEntry entry, int position, Context context) {
        View view = inflater.inflate(R.layout.inspector_component_list, parent, false);
        setTittle(view, entry, context);
        LinearLayout content = view.findViewById(R.id.content);
        View add = view.findViewById(R.id.add);
        // Without a listListener only the title and an unbound add button are shown.
        if (entry.listListener == null) return view;

        // An array holder lets the draw lambda refer to itself from the remove buttons and from
        // the nested items' refresh.
        Runnable[] draw = new Runnable[1];
        draw[0] = () -> {
            content.removeAllViews();
            int count = entry.listListener.itemCount();
            // The rows are rebuilt from scratch on every draw, each capturing its own index for
            // removal.
            for (int i = 0; i < count; i++) {
                final int index = i;
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout itemArea = new LinearLayout(context);
                itemArea.setOrientation(LinearLayout.VERTICAL);
                row.addView(itemArea, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                // Each item's entry comes from inflateIndex. A null entry still gets a row, with
                // only the remove button.
                InsEntry item = entry.listListener.inflateIndex(i);
                if (item != null) {
                    List<InsEntry> one = new java.util.ArrayList<>();
                    one.add(item);
                    // The item is wrapped in a one-element list so inflateEntries also handles
                    // Vector and Component items. Its UpperCommunication ignores the position and
                    // redraws the whole list.
                    inflateEntries(one, itemArea, inflater, position, context, p -> draw[0].run());
                }
                Button remove = new Button(context);
                remove.setText("-");
                remove.setOnClickListener(v -> {
                    // Order matters: notify the deletion, let the listener refresh, then redraw,
                    // so draw reads the updated itemCount.
                    entry.listListener.notifyItemDeleted(index);
                    entry.listListener.refresh();
                    draw[0].run();
                });
                row.addView(remove, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                content.addView(row);
            }
        };
        draw[0].run();
        add.setOnClickListener(v -> {
            // The same order as removal: add, refresh, then redraw with the new count.
            entry.listListener.notifyItemAdded();
            entry.listListener.refresh();
            draw[0].run();
        });
        return view;
    }

    /**
     * One button per brush of the engine's BrushLoader; the selected one is highlighted.
     */
    private static View inflateBrush(LinearLayout parent, LayoutInflater inflater, InsEntry entry, Context context) {
        View view = inflater.inflate(R.layout.inspector_component_brush, parent, false);
        LinearLayout content = view.findViewById(R.id.content);
        if (entry.brushListener == null) return view;
        // Engine.brushLoader is read once when the view is built; a null loader gives no buttons.
        BrushLoader loader = Engine.brushLoader;
        Runnable[] draw = new Runnable[1];
        draw[0] = () -> {
            content.removeAllViews();
            int count = loader != null ? loader.getBrushCount() : 0;
            // The selection is read again on each draw. Labels are 1-based, so brush 0 shows "1".
            int selected = entry.brushListener.getSelected();
            for (int i = 0; i < count; i++) {
                final int index = i;
                Button button = new Button(context);
                button.setText(String.valueOf(i + 1));
                button.setBackgroundColor(ContextCompat.getColor(context, i == selected ? R.color.inspector_brush_selected : R.color.inspector_brush));
                button.setOnClickListener(v -> {
                    // The selection is reported first and the list is then redrawn, so the
                    // highlight moves to the tapped brush.
                    entry.brushListener.onSelected(index);
                    draw[0].run();
                });
                content.addView(button);
            }
        };
        draw[0].run();
        return view;
    }
}
