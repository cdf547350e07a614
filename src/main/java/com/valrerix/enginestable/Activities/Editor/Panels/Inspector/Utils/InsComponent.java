package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;

import java.util.LinkedList;
import java.util.List;

/**
 * A card of the inspector: a top bar (icon, title, optional enable toggle, extra entries) over a
 * list of entries that opens and closes with its InspectorEditor.
 */
public class InsComponent {
    public String tittle;
    /** State shown by the enable toggle until the callback answers. */
    public boolean enabled;
    /** Reads and writes the enabled state; null hides the toggle. */
    public InsEntryCallBack insEntryCallBack;
    /** Keeps whether the card is open (shared with the component it shows). */
    public InspectorEditor editor;

    public List<InsEntry> entries = new LinkedList<>();
    /** Entries drawn in the top bar, right of the title. */
    public List<InsEntry> topbar_entries;

    /** Icon drawable resource, 0 for none. */
    public int iconResource;
    /** Colour resource of the top bar, 0 for the default. */
    public int topbarColor;
    /** Colour value of the top bar, used before topbarColor when not 0. */
    public int topbarColorDirect;
    public boolean isDeprecated;

    private boolean garbage;

    /**
     * Without an InspectorEditor the card starts open (nothing keeps its state between redraws).
     */
    public InsComponent(String tittle, boolean enabled) {
        this(tittle, enabled, null, new InspectorEditor(true));
    }

    public InsComponent(String tittle, boolean enabled, InspectorEditor editor) {
        this(tittle, enabled, null, editor);
    }

    public InsComponent(String tittle, boolean enabled, InsEntryCallBack insEntryCallBack) {
        this(tittle, enabled, insEntryCallBack, new InspectorEditor(true));
    }

    public InsComponent(String tittle, boolean enabled, InsEntryCallBack insEntryCallBack, InspectorEditor editor) {
        this.tittle = tittle;
        this.enabled = enabled;
        this.insEntryCallBack = insEntryCallBack;
        this.editor = editor != null ? editor : new InspectorEditor(true);
    }

    public boolean isOpen() {
        return editor.isOpen();
    }

    public void setOpen(boolean open) {
        editor.setOpen(open);
    }

    /**
     * The enabled state from the callback when there is one, else the given one.
     */
    public boolean isEnabled() {
        if (insEntryCallBack != null) {
            try {
                com.valrerix.enginestable.Engines.Utils.Variable v = insEntryCallBack.get();
                if (v != null) return v.booolean_value || "true".equals(v.str_value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (insEntryCallBack != null) insEntryCallBack.set(new com.valrerix.enginestable.Engines.Utils.Variable("", enabled));
    }

    public boolean isGarbage() {
        return garbage;
    }

    /**
     * Drops the card: every entry is marked so that its refreshers stop.
     */
    public void setGarbage() {
        garbage = true;
        if (entries != null) for (InsEntry e : entries) if (e != null) e.setGarbage();
        if (topbar_entries != null) for (InsEntry e : topbar_entries) if (e != null) e.setGarbage();
    }
}
