/*
 * Holds the saved settings of a UI text label and turns them into a SUITextElement on each update.
 * parallelUpdate first settles the font, then copies the settings, the rect's geometry and its
 * layer into one reused element, which getElement returns. Fonts load in two stages. The first
 * font is assigned at once. A later change of font file or pixel resolution loads the replacement
 * into pendingFont, and it takes over only after isLoaded reports true, so the old font keeps
 * drawing in the meantime. getInspectorEntries builds editor rows whose callbacks write straight
 * into the fields. reloadFilesPaths and getDependencyFiles expose the font file to the package
 * builder.
 */
package com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras;

import JAVARuntime.GUIText;
import JAVARuntime.STextAlignment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.CustomViewCallbacks;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDicFile;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDictionary;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.Screen;
import com.valrerix.enginestable.Engines.Engine.TextRender.Font;
import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIRect;
import com.valrerix.enginestable.Engines.SupremeUI.Element.SUITextElement;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIEntryUtils;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIUnit;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SimpleUnitDualEntry;
import com.valrerix.enginestable.Engines.Utils.DependencyRequest;
import com.valrerix.enginestable.Engines.Utils.FilesDependency;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.FormatDictionaries;
import com.valrerix.enginestable.Utils.ImageUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class SUITextEntry {

    @Expose
    private String text = "My Text";

    @Expose
    private Ellipsize ellipsize = Ellipsize.NONE;

    @Expose
    private ColorINT color = new ColorINT();

    @Expose
    private Alignment alignment = Alignment.TopLeft;

    /**
     * Counted in resolutionUnit and converted to pixels by SUIUnit.getPixels in loadFont, but
     * getFinalScale divides by this raw number.
     */
    @Expose
    private int resolution = 60;

    @Expose
    private SUIUnit.UnitType resolutionUnit = SUIUnit.UnitType.DIP;

    @Expose
    private float scale = 1.5f;

    @Expose
    private ScaleBased scaleBased = ScaleBased.Fixed;

    @Expose
    private boolean ignoreMask = false;

    /**
     * Font currently handed to the element; null until the first loadFont call.
     */
    private Font font;

    /**
     * One element per entry, refilled in place by parallelUpdate, so getElement always returns the
     * same instance.
     */
    private final SUITextElement element = new SUITextElement();

    /**
     * Path of the font relative to the project; null or empty selects the default font.
     */
    @Expose
    private String fontFile;

    /**
     * Replacement font still loading; promoted to font once it reports isLoaded.
     */
    private Font pendingFont;

    /**
     * The fontFile value that font (or the pending font) was loaded for.
     */
    private String loadedFontFile;

    public SUITextEntry() {
    }

    /**
     * Keeps the caller's ColorINT reference, so later in-place edits through the inspector also
     * change that object.
     */
    public SUITextEntry(String text, ColorINT color, Alignment alignment) {
        this.text = text;
        this.color = color;
        this.alignment = alignment;
    }

    public SUITextEntry(String text, Alignment alignment) {
        this.text = text;
        this.alignment = alignment;
    }

    /**
     * Used by clone; ignoreMask is not a parameter and stays at its default of false.
     */
    public SUITextEntry(String text, Ellipsize ellipsize, ColorINT color, Alignment alignment, String fontFile, int resolution, SUIUnit.UnitType resolutionUnit, float scale, ScaleBased scaleBased) {
        this.text = text;
        this.ellipsize = ellipsize;
        this.color = color;
        this.alignment = alignment;
        this.fontFile = fontFile;
        this.resolution = resolution;
        this.resolutionUnit = resolutionUnit;
        this.scale = scale;
        this.scaleBased = scaleBased;
    }

    //Logic

    public static Alignment convertFromJavaRuntime(STextAlignment alignment) {
        // Converts by enum name, so valueOf throws IllegalArgumentException if the two enums ever
        // stop sharing a constant name.
        return Alignment.valueOf(alignment.toString());
    }

    public static STextAlignment convertToJavaRuntime(Alignment alignment) {
        return STextAlignment.valueOf(alignment.toString());
    }

    /**
     * loadFont runs first so the font promoted or loaded in this call is the one copied into
     * element.font.
     */
    public void parallelUpdate(SUIRect suiRect, Component component) {

        loadFont();

        element.set(suiRect);
        element.color = color;
        element.maskable = !ignoreMask;
        element.layer = suiRect.getTotalLayer();
        element.text = text;
        element.font = font;
        element.component = component;

        try {
            // Converts by name. A null alignment or a name GUIText.Alignment lacks falls back to
            // TopLeft instead of stopping the update.
            element.setAlignment(GUIText.Alignment.valueOf(getAlignment().toString()));
        } catch (Exception e) {
            e.printStackTrace();
            element.setAlignment(GUIText.Alignment.TopLeft);
        }

        // For ScaleBased.ScreenPercentage this reads the current screen width on every update, so
        // the scale follows screen resizes.
        final float finalScale = getFinalScale();
        element.scale = finalScale;

        element.layer = suiRect.getTotalLayer();
    }

    public SUITextElement getElement() {
        return element;
    }

    @Override
    public SUITextEntry clone() {
        if (color == null) {
            color = new ColorINT();
        }

        return new SUITextEntry(text, ellipsize, color.clone(), alignment, fontFile, resolution, resolutionUnit, scale, scaleBased);
    }

    /**
     * Example: a font is showing at 90 px and the resolution changes so resolutionPx becomes 120.
     * The else branch loads a 120 px font into pendingFont. At the start of a later call, once
     * that font is loaded, it replaces font.
     */
    private void loadFont() {
        final int resolutionPx = SUIUnit.getPixels(resolution, resolutionUnit);

        // Promotion happens before the checks below, so they compare against the newest usable
        // font.
        if (pendingFont != null && pendingFont.isLoaded()) {
            font = pendingFont;
            pendingFont = null;
        }

        // On the first load the result goes straight into font without waiting for isLoaded, so
        // the element always gets some font.
        if (font == null){
            // Recorded before loading, so a fallback to the default font still counts as loaded
            // for this fontFile and is not retried every update.
            loadedFontFile = this.fontFile;

            if (fontFile == null || fontFile.isEmpty()) {
                font = Engine.fontController.loadDefault(resolutionPx);
                return;
            }

            String pathToLoad = this.fontFile;
            // When the project location contains the @@ASSET@@ marker, the marker is removed and
            // that location is prefixed. Example: location "@@ASSET@@Game" and fontFile
            // "Fonts/a.ttf" give "Game/Fonts/a.ttf" before fixPath normalises it.
            if (ProjectController.getLoadedProjectLocation().contains("@@ASSET@@")) {
                pathToLoad = StringUtils.fixPath(ProjectController.getLoadedProjectLocation().replace("@@ASSET@@", "") + "/" + pathToLoad);
            }
            // The stream only tests that the file exists; the font controller receives the path,
            // and the stream is closed right after.
            InputStream inputStream = Core.classExporter.getInputStream(pathToLoad);

            // A missing file falls back to the default font at the same pixel resolution instead
            // of leaving font null.
            if (inputStream != null){
                font = Engine.fontController.loadFont(pathToLoad, resolutionPx);
            }else{
                font = Engine.fontController.loadDefault(resolutionPx);
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        } else {

            // Reloads when the pixel size differs from the current font's or fontFile changed
            // since the last load. Objects.equals lets either value be null.
            if (font.getResolution() != resolutionPx || !Objects.equals(loadedFontFile, this.fontFile)){
                loadedFontFile = this.fontFile;

                if (fontFile == null || fontFile.isEmpty()) {
                    // Here the default font also goes to pendingFont, so the old font stays
                    // visible until the new one is ready.
                    pendingFont = Engine.fontController.loadDefault(resolutionPx);
                    return;
                }

                String pathToLoad = this.fontFile;
                if (ProjectController.getLoadedProjectLocation().contains("@@ASSET@@")) {
                    pathToLoad = StringUtils.fixPath(ProjectController.getLoadedProjectLocation().replace("@@ASSET@@", "") + "/" + pathToLoad);
                }
                InputStream inputStream = Core.classExporter.getInputStream(pathToLoad);

                if (inputStream != null){
                    pendingFont = Engine.fontController.loadFont(pathToLoad, resolutionPx);
                }else{
                    pendingFont = Engine.fontController.loadDefault(resolutionPx);
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }


    public Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    public Ellipsize getEllipsize() {
        return ellipsize;
    }

    /**
     * Never returns null: a missing color is replaced in place with a new ColorINT. getColor can
     * return null.
     */
    public ColorINT getFontColor() {
        if (color == null) {
            color = new ColorINT();
        }

        return color;
    }

    public void setFontColor(ColorINT color) {
        // Throws NullPointerException with this message; setColor accepts null instead.
        Objects.requireNonNull(color, "Font color can't be null");
        this.color = color;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public SUIUnit.UnitType getResolutionUnit() {
        return resolutionUnit;
    }

    public void setResolutionUnit(SUIUnit.UnitType resolutionUnit) {
        this.resolutionUnit = resolutionUnit;
    }

    public void setEllipsize(Ellipsize ellipsize) {
        this.ellipsize = ellipsize;
    }

    public ColorINT getColor() {
        return color;
    }

    public void setColor(ColorINT color) {
        this.color = color;
    }

    public String getFontFile() {
        return fontFile;
    }

    public void setFontFile(String fontFile) {
        this.fontFile = fontFile;
    }

    public Font getFont() {
        return font;
    }

    /**
     * Takes the font's file as fontFile and marks it loaded, so loadFont will not reload it unless
     * the pixel resolution differs. Passing null clears only font, so the next loadFont loads
     * again from fontFile.
     */
    public void setFont(Font font) {
        this.font = font;
        if (font != null) {
            this.fontFile = font.getFile();
            this.loadedFontFile = this.fontFile;
        }
    }

    public boolean isIgnoreMask() {
        return ignoreMask;
    }

    public void setIgnoreMask(boolean ignoreMask) {
        this.ignoreMask = ignoreMask;
    }

    public ScaleBased getScaleBased() {
        return scaleBased;
    }

    public void setScaleBased(ScaleBased scaleBased) {
        this.scaleBased = scaleBased;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    // inspector

    public List<InsEntry> getInspectorEntries(Context context, SUITextInspectorListener callBack) {
        List<InsEntry> insEntries = new LinkedList<>();

        if (context == null) {
            return insEntries;
        }

        final SUITextInspectorListener listener = callBack;

        insEntries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    text = variable.str_value;
                }
            }

            @Override
            public Variable get() {
                if (text != null) {
                    return new Variable("", text);
                } else {
                    return new Variable("", "");
                }
            }
        }, "Text", InsEntry.Type.MLString, context));

        insEntries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    // Writes the int into the existing ColorINT instead of replacing it, so every
                    // holder of that object sees the change. Assumes color is not null.
                    color.intColor = variable.color_value.intColor;
                }
            }

            @Override
            public Variable get() {
                if (color != null) {
                    return new Variable("temp", color);
                } else {
                    return new Variable("", "");
                }
            }
        }, "Font color", InsEntry.Type.Color, context));

        // Value and unit are edited separately through one dual row; refresh is passed on to the
        // listener so the owner can redraw.
        insEntries.add(SUIEntryUtils.createDual(context, "Resolution", new SimpleUnitDualEntry() {
            @Override
            public void refresh() {
                listener.refresh();
            }

            @Override
            public void onValueChanged(int value) {
                resolution = value;
            }

            @Override
            public int getCurrentValue() {
                return resolution;
            }

            @Override
            public void onUnitChanged(SUIUnit.UnitType type) {
                resolutionUnit = type;
            }

            @Override
            public SUIUnit.UnitType getCurrentUnit() {
                return resolutionUnit;
            }
        }));

        insEntries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    fontFile = variable.str_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("temp", "" + fontFile);
            }
        }, "Font", InsEntry.Type.InputFile, FormatDictionaries.FONT));

        insEntries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    scale = variable.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + scale);
            }
        }, "Scale", InsEntry.Type.SLFloat));

        // List order gives the dropdown indices: 0 is Fixed and 1 is ScreenPercentage, matching
        // the checks in set below.
        List<String> list = new ArrayList<>();
        list.add("Fixed");
        list.add("ScreenPercentage");

        insEntries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {

                    final int value = variable.int_value;

                    // Any other index leaves scaleBased unchanged but still asks the listener to
                    // refresh.
                    if (value == 0) {
                        scaleBased = ScaleBased.Fixed;
                    } else if (value == 1) {
                        scaleBased = ScaleBased.ScreenPercentage;
                    }

                    listener.refresh();
                }
            }

            @Override
            public Variable get() {
                // The shown selection comes from getTypeName, evaluated once when the row is
                // built, not from this getter.
                return null;
            }
        }, getTypeName(), list, InsEntry.Type.SLDropdown, "Scale based"));

        insEntries.add(new InsEntry(new CustomViewCallbacks() {
            // A 3×3 grid of buttons. Each column is left, center or right, and the suffixes none,
            // 1 and 2 stand for top, middle and bottom.
            ImageView left, left1, left2, center, center1, center2, right, right1, right2;

            @Override
            public void onCreate(View view, Context context, InsEntry insEntry) {
                // insEntry.object is SUITextEntry.this, passed as the row's last constructor
                // argument below.
                SUITextEntry ins = (SUITextEntry) insEntry.object;
                TextView tittle = view.findViewById(R.id.tittle);
                tittle.setVisibility(View.VISIBLE);
                tittle.setText("Text alignment");

                left = view.findViewById(R.id.left);
                left1 = view.findViewById(R.id.left1);
                left2 = view.findViewById(R.id.left2);
                center = view.findViewById(R.id.center);
                center1 = view.findViewById(R.id.center1);
                center2 = view.findViewById(R.id.center2);
                right = view.findViewById(R.id.right);
                right1 = view.findViewById(R.id.right1);
                right2 = view.findViewById(R.id.right2);

                // Highlights the stored alignment before any click.
                setColors(ins.getAlignment());

                left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click stores the new alignment, then reads it back to move the
                        // highlight to the clicked button.
                        ins.setAlignment(Alignment.TopLeft);
                        Alignment alignment = ins.getAlignment();
                        setColors(alignment);
                    }
                });
                left1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ins.setAlignment(Alignment.MiddleLeft);
                        Alignment alignment = ins.getAlignment();
                        setColors(alignment);
                    }
                });
                left2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ins.setAlignment(Alignment.BottomLeft);
                        Alignment alignment = ins.getAlignment();
                        setColors(alignment);
                    }
                });

                center.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ins.setAlignment(Alignment.TopCenter);
                        Alignment alignment = ins.getAlignment();
                        setColors(alignment);
                    }
                });
                center1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ins.setAlignment(Alignment.MiddleCenter);
                        Alignment alignment = ins.getAlignment();
                        setColors(alignment);
                    }
                });
                center2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ins.setAlignment(Alignment.BottomCenter);
                        Alignment alignment = ins.getAlignment();
                        setColors(alignment);
                    }
                });

                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ins.setAlignment(Alignment.TopRight);
                        Alignment alignment = ins.getAlignment();
                        setColors(alignment);
                    }
                });
                right1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ins.setAlignment(Alignment.MiddleRight);
                        Alignment alignment = ins.getAlignment();
                        setColors(alignment);
                    }
                });
                right2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ins.setAlignment(Alignment.BottomRight);
                        Alignment alignment = ins.getAlignment();
                        setColors(alignment);
                    }
                });
            }

            // At most one button gets the primary color, and the rest get the text color. A null
            // alignment leaves none highlighted. context here is the parameter of
            // getInspectorEntries.
            void setColors(Alignment alignment) {
                ImageUtils.setColorFilter(left, context, alignment == Alignment.TopLeft ? R.color.editor3d_v2_primary : R.color.editor3d_v2_high_text_color);
                ImageUtils.setColorFilter(left1, context, alignment == Alignment.MiddleLeft ? R.color.editor3d_v2_primary : R.color.editor3d_v2_high_text_color);
                ImageUtils.setColorFilter(left2, context, alignment == Alignment.BottomLeft ? R.color.editor3d_v2_primary : R.color.editor3d_v2_high_text_color);
                ImageUtils.setColorFilter(center, context, alignment == Alignment.TopCenter ? R.color.editor3d_v2_primary : R.color.editor3d_v2_high_text_color);
                ImageUtils.setColorFilter(center1, context, alignment == Alignment.MiddleCenter ? R.color.editor3d_v2_primary : R.color.editor3d_v2_high_text_color);
                ImageUtils.setColorFilter(center2, context, alignment == Alignment.BottomCenter ? R.color.editor3d_v2_primary : R.color.editor3d_v2_high_text_color);
                ImageUtils.setColorFilter(right, context, alignment == Alignment.TopRight ? R.color.editor3d_v2_primary : R.color.editor3d_v2_high_text_color);
                ImageUtils.setColorFilter(right1, context, alignment == Alignment.MiddleRight ? R.color.editor3d_v2_primary : R.color.editor3d_v2_high_text_color);
                ImageUtils.setColorFilter(right2, context, alignment == Alignment.BottomRight ? R.color.editor3d_v2_primary : R.color.editor3d_v2_high_text_color);
            }
        }, R.layout.inspector_component_guitextalignment, SUITextEntry.this));

        insEntries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    ignoreMask = variable.booolean_value;
                }
            }

            @Override
            public Variable get() {
                // The boolean goes to the row as the string "true" or "false".
                return new Variable("", ignoreMask ? "true" : "false");
            }
        }, "Ignore mask", InsEntry.Type.SLBoolean));

        return insEntries;
    }

    /**
     * Returns the same strings as the dropdown list, so the row opens on the current mode.
     */
    public String getTypeName() {
        return scaleBased == ScaleBased.ScreenPercentage ? "ScreenPercentage" : "Fixed";
    }

    /**
     * During a package build, points fontFile at the renamed file the dictionary reports; when
     * nothing matches, the path is left unchanged.
     */
    public void reloadFilesPaths(BuildDictionary buildDictionary) {
        final BuildDicFile findFont = buildDictionary.findFile(fontFile);
        if (findFont != null) {
            buildDictionary.log("SUITextEntry: REPLACING " + fontFile + " TO " + findFont.getNewName());
            fontFile = findFont.getNewName();
        }
    }

    /**
     * Returns a list holding only the font file; request is not read.
     */
    public FilesDependency getDependencyFiles(DependencyRequest request) {
        FilesDependency filesDependency = new FilesDependency();
        filesDependency.files.add(fontFile);
        return filesDependency;
    }

    /**
     * ScreenPercentage gives scale × width ÷ resolution. Example: scale 1.5, resolution 60, width
     * 1080 gives p = 60/1080 ≈ 0.0556 and a scale of 27. With resolution 0, p is 0 and float
     * division gives Infinity.
     */
    private float getFinalScale() {
        switch (scaleBased) {
            case Fixed:
                return scale;
            case ScreenPercentage:

                final int currentWidth = Screen.getWidth();
                final float p = ((float) resolution) / ((float) currentWidth);

                return scale / p;
        }
        return 1;
    }

    public enum Ellipsize {
        END, MIDDLE, NONE, MARQUEE
    }

    public enum ScaleBased {
        Fixed,
        ScreenPercentage
    }

    /**
     * Constant names must match STextAlignment and GUIText.Alignment, because all conversions go
     * through valueOf on the name.
     */
    public enum Alignment {
        TopLeft,
        TopCenter,
        TopRight,
        MiddleLeft,
        MiddleCenter,
        MiddleRight,
        BottomLeft,
        BottomCenter,
        BottomRight
    }
}
