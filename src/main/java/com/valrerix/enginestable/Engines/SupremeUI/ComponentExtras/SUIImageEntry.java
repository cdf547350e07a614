/*
 * Holds the saved settings of one UI image (file path, tint colour, mask flag, border size and
 * unit, simple or sliced type) and, on each parallelUpdate, copies them into a single reused
 * SUIImageElement. Textures are loaded through TextureManager and cached in texture. A path that
 * failed to load is remembered, so it is not loaded again while imageFile still equals it. When
 * there is no texture, or the engine default is loaded, the listener's theme image is drawn
 * instead. The same fields are edited through the inspector entries, and renamed or listed as file
 * dependencies by the package builder.
 */
package com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.Console.Console;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDicFile;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDictionary;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions.TextureException;
import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIRect;
import com.valrerix.enginestable.Engines.SupremeUI.Element.SUIImageElement;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.ImageTypeEntryListener;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIEntryUtils;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIImageUtils;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIUnit;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SimpleUnitDualEntry;
import com.valrerix.enginestable.Engines.Utils.DependencyRequest;
import com.valrerix.enginestable.Engines.Utils.FilesDependency;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class SUIImageEntry implements Serializable {
    /**
     * Set only by parallelUpdate and null before the first call, which is why the failure log in
     * updateTexture checks it.
     */
    private SUIRect myRect;
    @Expose
    public ColorINT color = new ColorINT();
    @Expose
    public String imageFile;
    @Expose
    public boolean ignoreMask = false;
    @Expose
    public int border = 4;
    @Expose
    public SUIUnit.UnitType borderUnitType = SUIUnit.UnitType.DIP;
    @Expose
    public SUIImageUtils.Type imageType = SUIImageUtils.Type.Sliced;

    private TextureInstance texture;//null or a texture
    private String failedImgFile;//file that failed to load, not retried until imageFile changes

    /**
     * One element per entry, changed in place on every update, so holders of getElement see each
     * update.
     */
    private final SUIImageElement element = new SUIImageElement();
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean enabled = true;

    public SUIImageEntry() {
    }

    public SUIImageEntry(ColorINT color) {
        this.color = color;
    }

    public SUIImageEntry(ColorINT color, SUIImageUtils.Type imageType) {
        this.color = color;
        this.imageType = imageType;
    }

    public SUIImageEntry(ColorINT color, boolean ignoreMask, SUIImageUtils.Type imageType) {
        this.color = color;
        this.ignoreMask = ignoreMask;
        this.imageType = imageType;
    }

    public SUIImageEntry(String imageFile, ColorINT color, boolean ignoreMask, int border, SUIUnit.UnitType borderUnitType, SUIImageUtils.Type imageType) {
        this.imageFile = imageFile;
        this.color = color;
        this.ignoreMask = ignoreMask;
        this.border = border;
        this.borderUnitType = borderUnitType;
        this.imageType = imageType;
    }

    public void parallelUpdate(SUIRect suiRect, SUIImageEntryListener listener) {
        // The rect is stored before updateTexture because its failure log reads myRect.
        myRect = suiRect;

        element.set(myRect);
        updateTexture(listener);
        updateColor();
        updateBorder();
        updateMask();

        element.layer = myRect.getTotalLayer();
    }

    private void updateMask() {
        element.maskable = !ignoreMask;
    }

    private void updateBorder() {
        // A type with no case here leaves the element's vertices as they were.
        switch (imageType) {
            case Simple: {
                element.updateWithoutBorder();
                break;
            }
            case Sliced: {
                // The border is converted to pixels by SUIUnit.getPixels before the sliced
                // vertices are built.
                element.updateVertex(SUIUnit.getPixels(border, borderUnitType));
                break;
            }
        }
    }

    private void updateColor() {
        // The element gets the same ColorINT object, so later changes to color.intColor, as the
        // colour inspector entry makes, reach it without another assignment.
        element.color = color;
    }

    private void updateTexture(SUIImageEntryListener listener) {

        // A null or empty path drops the cached texture, and the theme default is used below.
        if (imageFile == null || imageFile.isEmpty()) {
            texture = null;
        } else {
            // A cached file texture is reloaded only when its file differs from the current
            // imageFile.
            if (texture instanceof FileTexture) {
                if (!((FileTexture) texture).getFile().equals(imageFile)) {
                    try {
                        if (failedImgFile == null || !failedImgFile.equals(imageFile)) {
                            texture = TextureManager.loadTexture(imageFile);
                            // A successful load clears the failure marker, so a later failure of
                            // this path is logged again.
                            failedImgFile = null;
                        }
                    } catch (TextureException e) {
                        e.printStackTrace();
                        texture = null;
                        // Updates that follow with this same imageFile skip loading, so texture
                        // stays null and the theme image shows without a log on every call.
                        failedImgFile = imageFile;
                        if (myRect != null && ObjectUtils.notGarbage(myRect.gameObject)) {
                            Console.log("Failed to load texture (" + imageFile + ") at " + myRect.gameObject.getName() + " cause " + e.getMessage());
                        }
                    }
                }
            } else if (texture == null) {
                try {
                    if (failedImgFile == null || !failedImgFile.equals(imageFile)) {
                        texture = TextureManager.loadTexture(imageFile);
                        failedImgFile = null;
                    }
                } catch (TextureException e) {
                    e.printStackTrace();
                    texture = null;
                    failedImgFile = imageFile;
                    if (myRect != null && ObjectUtils.notGarbage(myRect.gameObject)) {
                        Console.log("Failed to load texture (" + imageFile + ") at " + myRect.gameObject.getName() + " cause " + e.getMessage());
                    }
                }
            }
        }

        // For example, a failed load leaves texture null and an engine default texture is also
        // replaced, so both show the listener's theme image.
        if (texture == null || texture.isEngineDefault()) {
            element.texture = listener.getDefaultThemeImage();
        } else {
            element.texture = texture;
        }

    }


    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public SUIImageElement getElement() {
        return element;
    }

    public List<InsEntry> getInspectorEntries(Context context, SUIImageInspectorListener listener) {
        List<InsEntry> insEntries = new LinkedList<>();

        // Picking an image also switches imageType to Simple.
        insEntries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    imageFile = variable.str_value;
                    imageType = SUIImageUtils.Type.Simple;
                }
            }

            @Override
            public Variable get() {
                // Concatenation turns a null imageFile into the text "null".
                return new Variable("temp", "" + imageFile);
            }
        }, "Image", InsEntry.Type.Texture, context));

        // The Border entry is built only if imageType is Sliced when the list is made, so a type
        // change needs refresh to rebuild the list.
        insEntries.add(SUIImageUtils.createImageTypeEntry(context, "type", imageType, new ImageTypeEntryListener() {
            @Override
            public void refresh() {
                listener.refresh();
            }

            @Override
            public void onSelected(SUIImageUtils.Type type) {
                imageType = type;
            }

        }));

        if (imageType == SUIImageUtils.Type.Sliced) {
            insEntries.add(SUIEntryUtils.createDual(context, "Border", new SimpleUnitDualEntry() {
                @Override
                public void refresh() {
                    listener.refresh();
                }

                @Override
                public void onValueChanged(int value) {
                    border = value;
                }

                @Override
                public int getCurrentValue() {
                    return border;
                }

                @Override
                public void onUnitChanged(SUIUnit.UnitType unit) {
                    borderUnitType = unit;
                }

                @Override
                public SUIUnit.UnitType getCurrentUnit() {
                    return borderUnitType;
                }
            }));
        }

        insEntries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    // The chosen value is copied into the existing ColorINT rather than replacing
                    // it, so the element, which holds that same object, sees the change; a missing
                    // color_value becomes a new ColorINT first.
                    if (color == null) color = new ColorINT();
                    if (variable.color_value == null) variable.color_value = new ColorINT();
                    color.intColor = variable.color_value.intColor;
                }
            }

            @Override
            public Variable get() {
                if (color != null)
                    return new Variable("temp", color);
                // With no colour, an empty-named variable with empty text is returned.
                return new Variable("", "");
            }
        }, " Color", InsEntry.Type.Color, context));

        insEntries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    ignoreMask = variable.booolean_value;
            }

            @Override
            public Variable get() {
                // The flag is handed back as the text "true" or "false".
                return new Variable("", ignoreMask ? "true" : "false");
            }
        }, "Ignore mask", InsEntry.Type.SLBoolean));

        return insEntries;
    }

    /**
     * While a package is built, the path is swapped for the new name the dictionary gives it; a
     * path the dictionary does not find is left unchanged.
     */
    public void reloadFilesPaths(BuildDictionary dictionary) {
        BuildDicFile dicFile = dictionary.findFile(imageFile);
        if (dicFile != null) {
            dictionary.log("SUIImage: REPLACING " + imageFile + " TO " + dicFile.getNewName());
            imageFile = dicFile.getNewName();
        }
    }

    public FilesDependency getDependencyFiles(DependencyRequest request) {
        FilesDependency dependency = new FilesDependency();
        // imageFile is the only dependency added, taken as it is.
        dependency.files.add(imageFile);
        return dependency;
    }

    public String getImageFile() {
        return imageFile;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }

    public ColorINT getColor() {
        return color;
    }

    public void setColor(ColorINT color) {
        this.color = color;
    }

    public boolean isIgnoreMask() {
        return ignoreMask;
    }

    public void setIgnoreMask(boolean ignoreMask) {
        this.ignoreMask = ignoreMask;
    }

    public int getBorder() {
        return border;
    }

    public void setBorder(int border) {
        this.border = border;
    }

    public SUIUnit.UnitType getBorderUnitType() {
        return borderUnitType;
    }

    public void setBorderUnitType(SUIUnit.UnitType borderUnitType) {
        this.borderUnitType = borderUnitType;
    }

    public SUIImageUtils.Type getImageType() {
        return imageType;
    }

    public void setImageType(SUIImageUtils.Type imageType) {
        this.imageType = imageType;
    }

    public TextureInstance getTexture() {
        return texture;
    }

    public void setTexture(TextureInstance texture) {
        this.texture = texture;
        if (texture instanceof FileTexture) {
            // Keeping imageFile equal to the texture's file means the next updateTexture finds a
            // match and keeps this texture rather than loading again.
            imageFile = ((FileTexture) texture).getFile();
        }
    }

    @Override
    public SUIImageEntry clone() {
        // A null colour is replaced on this entry too, before cloning; the copy gets its own
        // ColorINT but no texture or failure marker, so it loads on its first update.
        if (color == null) color = new ColorINT();
        return new SUIImageEntry(imageFile, color.clone(), ignoreMask, border, borderUnitType, imageType);
    }
}
