/*
 * Text UI component that, once its owning rect is available, updates its text entry every parallel
 * update and flags itself so the renderer captures its single element. The text entry holds font,
 * scale and text, and most other members delegate to it: measuring, inspector rows, file path
 * reloads, dependency gathering and cloning. The render flag works as a handshake: parallelUpdate
 * sets it, allowCapture reports it and setCaptured clears it, so one capture follows each update
 * that saw a rect. Loading the class registers it in the component dictionary under the SUI menu.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Components;

import JAVARuntime.Component;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.ComponentRequired;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.SimpleComponentRequired;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.TextRender.Font;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIComponent;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUITextEntry;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUITextInspectorListener;
import com.valrerix.enginestable.Engines.SupremeUI.Element.SUIElement;
import com.valrerix.enginestable.Engines.SupremeUI.Implementations.RenderableSUI;
import com.valrerix.enginestable.Engines.Utils.DependencyRequest;
import com.valrerix.enginestable.Engines.Utils.FilesDependency;
import com.valrerix.enginestable.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class SUIText extends SUIComponent implements RenderableSUI {
    public static final String SERIALIZED_NAME = "SUIText";
    public static final Class SERIALIZED_CLASS_TYPE = SUIText.class;
    public boolean render = false;
    /**
     * Cached runtime wrapper, created on first use by toJAVARuntime or replaced through
     * setRuntime.
     */
    Component run;
    @Expose
    public final SUITextEntry textEntry;
    /**
     * One shared instance returned by getComponentRequired, naming SUIRect as the component this
     * one depends on.
     */
    private final ComponentRequired componentRequired = new SimpleComponentRequired(SUIRect.class, "SUIText", "SUIRect");

    public SUIText() {
        super(SERIALIZED_NAME);
        textEntry = new SUITextEntry();
    }

    /**
     * Used by clone; stores the given entry as is rather than copying it.
     */
    public SUIText(SUITextEntry textEntry) {
        super(SERIALIZED_NAME);
        this.textEntry = textEntry;
    }

    static {
        // Runs once when the class is loaded, so the component can be listed and created by its
        // serialized name.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getDisplayMenu() {
                return "SUI";
            }
        });
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isInScreen) {
        super.parallelUpdate(gameObject, isInScreen);

        // myRect is inherited; while it is null the entry is not updated and the render flag keeps
        // its previous value.
        if (myRect != null) {
            textEntry.parallelUpdate(myRect, this);
            render = true; //tells the renderer that there is something to render
        }
    }


    public float measureWidth(String text) {
        String[] lines = text.split("\n");
        return measureWidth(lines);
    }

    /**
     * Example with scale 1: line "ab" gives (width of a + width of b) * 0.18 plus one spaceX *
     * 0.18 gap, and the result is the widest line's width.
     */
    public float measureWidth(String[] lines) {
        Font font = textEntry.getFont();
        float scale = textEntry.getScale();

        // Throws NullPointerException with this message when no font is set.
        Objects.requireNonNull(font, "The font is null, measuring is not possible, maybe the font was not loaded yet?");

        float width = 0.0f;

        for (int l = 0; l < lines.length; l++) {
            String line = lines[l];
            char[] chars = line.toCharArray();
            float currentWidth = 0;

            for (int i = 0; i < line.length(); i++) {
                // The glyph width table starts at the space character (code 32), so ' ' maps to
                // index 0 and 'A' (65) to index 33.
                int addr = (int) chars[i] - 32;
                float charWidth = font.getGlText().charWidths[addr];
                currentWidth += charWidth * scale * 0.18f;
            }

            // Adds one spacing gap between each pair of adjacent characters; an empty or
            // single-character line gets no gap.
            if (line.length() > 1)
                currentWidth += (line.length() - 1) * font.getGlText().spaceX * scale * 0.18f;

            // Keeps the maximum over lines, not their sum.
            if (currentWidth >= width)
                width = currentWidth;
        }
        return width;
    }

    public float measureHeight(String text) {
        String[] lines = text.split("\n");
        return measureHeight(lines);
    }

    public float measureHeight(String[] lines) {
        Font font = textEntry.getFont();
        float scale = textEntry.getScale();

        Objects.requireNonNull(font, "The font is null, measuring is not possible, maybe the font was not loaded yet?");

        // Height grows linearly with the line count; for example charHeight 40, scale 1 and 3
        // lines give 40 * 0.18 * 3 / 2 = 10.8.
        return font.getGlText().charHeight * scale * 0.18f * lines.length / 2;
    }

    public SUITextEntry getTextEntry() {
        return textEntry;
    }

    public String getText() {
        return getTextEntry().getText();
    }

    public void setText(String text) {
        getTextEntry().setText(text);
    }

    //RenderableSUI Impl//

    @Override
    public boolean allowCapture() {
        return render;
    }

    @Override
    public void setCaptured() {
        render = false;
    }

    /**
     * bufferIndex is ignored, matching elementCount returning 1.
     */
    @Override
    public SUIElement getElement(int bufferIndex) {
        return textEntry.getElement();
    }

    //DEVELOPER
    //INSPECTOR
    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> entries = new LinkedList<>();
        // Without a context no inspector rows are built and an empty list is returned.
        if (context == null) return entries;

        entries.addAll(textEntry.getInspectorEntries(context, new SUITextInspectorListener() {
            @Override
            public void refresh() {
                // Lets the text entry's inspector rows ask this component to rebuild its inspector
                // after a change.
                SUIText.this.reloadInspector();
            }
        }));

        return entries;
    }

    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component.Type getType() {
        return com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component.Type.SUIText;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public int getIconResource() {
        return R.drawable.sui_text;
    }

    @Override
    public int iconPriority() {
        return 4;
    }

    //DEVELOPER END
    //INSPECTOR END

    @Override
    public void reloadFilesPaths(BuildDictionary dictionary) {
        textEntry.reloadFilesPaths(dictionary);
    }

    @Override
    public FilesDependency getDependencyFiles(DependencyRequest request) {
        FilesDependency dependencyFiles = new FilesDependency();

        FilesDependency textEntryDep = textEntry.getDependencyFiles(request);

        // Copies the entry's file list into a new FilesDependency rather than returning the
        // entry's own object.
        dependencyFiles.files.addAll(textEntryDep.files);

        return dependencyFiles;
    }

    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component clone() {
        // Only the text entry is cloned; the render flag and the cached runtime wrapper start
        // fresh.
        return new SUIText(textEntry.clone());
    }

    @Override
    public ComponentRequired getComponentRequired() {
        return componentRequired;
    }

    //RUNTIME
    @Override
    public void setRuntime(Component runtime) {
        this.run = runtime;
    }

    @Override
    public Component toJAVARuntime() {
        // Creates the runtime wrapper on first call and returns the same one afterwards.
        if (run == null) run = new JAVARuntime.SUIText(this);
        return run;
    }

    @Override
    public int elementCount() {
        return 1;
    }
}
