package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.ButtonViewCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.CustomViewCallbacks;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.EngineToInspectorCallback;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.LongClickListener;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.ObjectEntryCallback;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.RefreshBackgroundListener;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.TabCallbacks;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.EntryUtils.BrushListener;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.EntryUtils.ListListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the inspector: what it shows (its Type), its title and the callbacks that read and
 * write the value it edits. InspectorController turns it into views.
 */
public class InsEntry {

    public enum Type {
        // Single line text fields
        SLFloat, SLFloatWrap, SLInt, SLDouble, SLLong, SLLongWrap, SLShort, SLChar, SLString, SLStringWrap,
        String, MLString,
        // Toggles
        SLBoolean, CompostBoolean,
        // Sliders
        SLFloatSlider, SLFloatSliderFPanel, SLIntSlider,
        // Lists to choose from
        SLDropdown, SLDropdownWrap, Tabs,
        // Pickers
        Color, Texture, InputFile, GameObject,
        // Buttons and texts
        Button, ButtonMatchParent, NoteText,
        // Containers
        Vector, Component, List, Brush, CustomView
    }

    public Type type;
    public String tittle;

    public InsEntryCallBack insEntryCallBack;
    public ButtonViewCallBack buttonViewCallBack;
    public CustomViewCallbacks customViewCallbacks;
    public ObjectEntryCallback objectEntryCallback;
    public TabCallbacks tabCallbacks;
    public ListListener listListener;
    public BrushListener brushListener;
    public EngineToInspectorCallback engineToInspectorCallback;
    public RefreshBackgroundListener refreshBackgroundListener;
    public LongClickListener longClickListener;

    /** Card drawn by a Component entry. */
    public InsComponent insComponent;
    /** Slots of a Vector entry, laid side by side. */
    public InsEntry[] vectorEntries;
    /** When true the entry takes only the width it needs inside a Vector entry. */
    public boolean vectorEntryWrapContent;

    /** Dropdown: the label shown until the user picks, and the labels to pick from. */
    public String value;
    public List<String> options;
    /** CompostBoolean: the labels of false and true; Tabs: the tab labels. */
    public String[] labels;
    /** Tabs: the selected tab. */
    public int selected;

    /** Slider range; step 0 slides freely. */
    public float minValue;
    public float maxValue = 1;
    public float step;
    /** How fast dragging sideways over the title changes a number. */
    public float slideMultiplier = 1f;
    /** Width of the title in dp, 0 for the default. */
    public float tittleWidth;

    /** InputFile / Texture: the accepted extensions (FormatDictionaries). */
    public String fileFormat;

    /** NoteText: size in sp and colour resource (0 for the default colour). */
    public int textSize = 12;
    public int textColor;
    /** Colour resource of the field background, -1 for the default. */
    public int backgroundColor = -1;

    /** CustomView: the layout to inflate and the object handed back through {@link #object}. */
    public int layout;
    public Object object;
    public Context context;

    private boolean garbage;

    private InsEntry(Type type, String tittle) {
        this.type = type;
        this.tittle = tittle;
    }

    public InsEntry(InsEntryCallBack insEntryCallBack, String tittle, Type type) {
        this(type, tittle);
        this.insEntryCallBack = insEntryCallBack;
    }

    public InsEntry(InsEntryCallBack insEntryCallBack, String tittle, Type type, Context context) {
        this(insEntryCallBack, tittle, type);
        this.context = context;
    }

    public InsEntry(InsEntryCallBack insEntryCallBack, String tittle, Type type, String fileFormat) {
        this(insEntryCallBack, tittle, type);
        this.fileFormat = fileFormat;
    }

    public InsEntry(InsEntryCallBack insEntryCallBack, String tittle, Type type, String[] labels) {
        this(insEntryCallBack, tittle, type);
        this.labels = labels;
    }

    public InsEntry(InsEntryCallBack insEntryCallBack, String tittle, Type type, float tittleWidth) {
        this(insEntryCallBack, tittle, type);
        this.tittleWidth = tittleWidth;
    }

    public InsEntry(InsEntryCallBack insEntryCallBack, String tittle, Type type, RefreshBackgroundListener refreshBackgroundListener) {
        this(insEntryCallBack, tittle, type);
        this.refreshBackgroundListener = refreshBackgroundListener;
    }

    public InsEntry(InsEntryCallBack insEntryCallBack, String tittle, Type type, float tittleWidth, RefreshBackgroundListener refreshBackgroundListener) {
        this(insEntryCallBack, tittle, type, tittleWidth);
        this.refreshBackgroundListener = refreshBackgroundListener;
    }

    public InsEntry(InsEntryCallBack insEntryCallBack, String tittle, Type type, float minValue, float maxValue, float step) {
        this(insEntryCallBack, tittle, type);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.step = step;
    }

    /**
     * Dropdown without a title: value is the label shown, the callback's set gets the picked index
     * in int_value.
     */
    public InsEntry(InsEntryCallBack insEntryCallBack, String value, List<String> options) {
        this(insEntryCallBack, value, options, Type.SLDropdown, "");
    }

    public InsEntry(InsEntryCallBack insEntryCallBack, String value, List<String> options, Type type, String tittle) {
        this(insEntryCallBack, tittle, type);
        this.value = value;
        this.options = options != null ? options : new ArrayList<>();
    }

    public InsEntry(ButtonViewCallBack buttonViewCallBack, String tittle, Type type) {
        this(type, tittle);
        this.buttonViewCallBack = buttonViewCallBack;
    }

    public InsEntry(CustomViewCallbacks customViewCallbacks, int layout, Object object) {
        this(Type.CustomView, "");
        this.customViewCallbacks = customViewCallbacks;
        this.layout = layout;
        this.object = object;
    }

    public InsEntry(ObjectEntryCallback objectEntryCallback, String tittle) {
        this(Type.GameObject, tittle);
        this.objectEntryCallback = objectEntryCallback;
    }

    public InsEntry(String[] labels, int selected, TabCallbacks tabCallbacks) {
        this(Type.Tabs, "");
        this.labels = labels;
        this.selected = selected;
        this.tabCallbacks = tabCallbacks;
    }

    public InsEntry(InsComponent insComponent) {
        this(Type.Component, insComponent != null ? insComponent.tittle : "");
        this.insComponent = insComponent;
    }

    public InsEntry(String tittle, Type type, InsEntry[] vectorEntries) {
        this(type, tittle);
        this.vectorEntries = vectorEntries;
    }

    public InsEntry(String tittle, Type type) {
        this(type, tittle);
    }

    public InsEntry(String text, int textSize) {
        this(Type.NoteText, text);
        this.textSize = textSize;
    }

    public InsEntry(String text, int textSize, int textColor) {
        this(text, textSize);
        this.textColor = textColor;
    }

    public InsEntry(ListListener listListener, String tittle) {
        this(Type.List, tittle);
        this.listListener = listListener;
    }

    public InsEntry(BrushListener brushListener, String tittle) {
        this(Type.Brush, tittle);
        this.brushListener = brushListener;
    }

    public InsEntry setLongClickListener(LongClickListener longClickListener) {
        this.longClickListener = longClickListener;
        return this;
    }

    public InsEntry setVectorEntryWrapContent(boolean vectorEntryWrapContent) {
        this.vectorEntryWrapContent = vectorEntryWrapContent;
        return this;
    }

    /**
     * Asks the engine side to push its value into the drawn view (the view sets the callback).
     */
    public void refreshFromEngine() {
        if (engineToInspectorCallback != null) engineToInspectorCallback.onValueChange();
    }

    /**
     * True once the inspector dropped the views of this entry: their repeaters stop.
     */
    public boolean isGarbage() {
        return garbage;
    }

    /**
     * Marks this entry and everything it holds as dropped.
     */
    public void setGarbage() {
        garbage = true;
        engineToInspectorCallback = null;
        if (vectorEntries != null) {
            for (InsEntry entry : vectorEntries) {
                if (entry != null) entry.setGarbage();
            }
        }
        if (insComponent != null) insComponent.setGarbage();
    }

    public void destroy() {
        setGarbage();
    }
}
