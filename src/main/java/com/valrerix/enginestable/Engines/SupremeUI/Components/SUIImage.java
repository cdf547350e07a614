/*
 * Shows one image inside the rect of a required SUIRect and registers itself in the component
 * dictionary when the class loads. Each parallel update passes the inherited myRect and a theme
 * callback to the image entry and raises a render flag. The renderer reads that flag through
 * allowCapture and clears it with setCaptured. The default image comes from a theme getter looked
 * up by name and cached, or from the theme's sprite when no getter is found.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Components;

import JAVARuntime.Component;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDictionary;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.ComponentRequired;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.SimpleComponentRequired;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIComponent;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIImageEntry;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIImageEntryListener;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIImageInspectorListener;
import com.valrerix.enginestable.Engines.SupremeUI.Element.SUIElement;
import com.valrerix.enginestable.Engines.SupremeUI.Implementations.RenderableSUI;
import com.valrerix.enginestable.Engines.SupremeUI.Theme.SUIImageThemeGetter;
import com.valrerix.enginestable.Engines.SupremeUI.Theme.ThemeGetterController;
import com.valrerix.enginestable.Engines.Utils.DependencyRequest;
import com.valrerix.enginestable.Engines.Utils.FilesDependency;
import com.valrerix.enginestable.R;

import java.util.LinkedList;
import java.util.List;

public class SUIImage extends SUIComponent implements RenderableSUI {
    public static final String SERIALIZED_NAME = "SUIImage";
    public static final Class SERIALIZED_CLASS_TYPE = SUIImage.class;

    /**
     * Holds the image state that updates, inspector entries, file paths and dependencies all go
     * through; clone copies it with imageEntry.clone().
     */
    @Expose
    public final SUIImageEntry imageEntry;
    /**
     * A null name means no theme getter, so getDefaultThemeImage falls back to the theme sprite.
     */
    @Expose
    public OHString themeGetterName = new OHString("Default");
    /**
     * Set after an update that had a rect and cleared by setCaptured, so capture is allowed once
     * per such update.
     */
    public boolean render = false;
    Component run;
    private SUIImageThemeGetter themeGetter;
    /**
     * Passed to the entry on each update so it can ask this component for the theme's default
     * image.
     */
    private final SUIImageEntryListener listener = new SUIImageEntryListener() {
        @Override
        public FileTexture getDefaultThemeImage() {
            return SUIImage.this.getDefaultThemeImage();
        }
    };
    /**
     * Declares that this component needs a SUIRect on the same object.
     */
    private final ComponentRequired componentRequired = new SimpleComponentRequired(SUIRect.class, SERIALIZED_NAME, "SUIRect");

    static {
        // Runs once at class load, making the component available under the "SUI" menu.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            @Override
            public String getDisplayMenu() {
                return "SUI";
            }
        });
    }

    public SUIImage() {
        super(SERIALIZED_NAME);
        this.imageEntry = new SUIImageEntry();
    }

    public SUIImage(SUIImageEntry imageEntry) {
        super(SERIALIZED_NAME);
        this.imageEntry = imageEntry;
    }

    public SUIImage(SUIImageEntry imageEntry, OHString themeGetterName) {
        super(SERIALIZED_NAME);
        this.imageEntry = imageEntry;
        this.themeGetterName = new OHString(themeGetterName);
    }

    public SUIImage(SUIImageEntry imageEntry, String componentName) {
        super(SERIALIZED_NAME);
        this.imageEntry = imageEntry;
        // The string becomes the theme getter name, and clone uses this constructor to carry the
        // name over.
        themeGetterName = new OHString(componentName);
    }

    public SUIImage(String behaviorName) {
        super(behaviorName);
        this.imageEntry = new SUIImageEntry();
    }

    public SUIImage(String behaviorName, SUIImageEntry imageEntry) {
        super(behaviorName);
        this.imageEntry = imageEntry;
    }

    @Override
    public void parallelUpdate(GameObject go, boolean firstFrame) {
        super.parallelUpdate(go, firstFrame);
        // Without a rect the entry is not updated and the render flag keeps its last value.
        if (myRect != null) {
            imageEntry.parallelUpdate(myRect, listener);
            render = true;
        }
    }

    public FileTexture getDefaultThemeImage() {
        SUIImageThemeGetter getter = getThemeGetter();

        // If no getter is found for the name, the active theme's sprite is used instead.
        if (getter != null) {
            return getter.get(Engine.supremeUI.getTheme());
        } else {
            return Engine.supremeUI.getTheme().getSprite();
        }
    }

    public SUIImageThemeGetter getThemeGetter() {
        // Clears the cache so a later non-null name is inflated fresh.
        if (themeGetterName == null) {
            themeGetter = null;
            return null;
        }

        // The cached getter is kept only while its name still equals the field. For example, a
        // name changed from "Default" to "Button" drops the cached getter and inflates "Button"
        // instead.
        if (themeGetter != null) {
            if (!themeGetter.getName().equals(themeGetterName)) {
                themeGetter = null;
            }
        }

        // If inflate returns null, nothing is cached and the next call tries again.
        if (themeGetter == null) {
            themeGetter = ThemeGetterController.inflate(themeGetterName);
        }

        return themeGetter;
    }

    @Override
    public boolean allowCapture() {
        return render;
    }

    @Override
    public void setCaptured() {
        render = false;
    }

    @Override
    public int elementCount() {
        return 1;
    }

    /**
     * The index is ignored because elementCount is 1, so every call returns the entry's element.
     */
    @Override
    public SUIElement getElement(int index) {
        return imageEntry.getElement();
    }

    @Override
    public int getIconResource() {
        return R.drawable.sui_image;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public int iconPriority() {
        return 2;
    }

    public SUIImageEntry getImageEntry() {
        return imageEntry;
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> entries = new LinkedList<>();

        // With no context the inspector gets an empty list.
        if (context == null) return entries;

        // The entry's inspector entries call back here to rebuild the whole inspector when they
        // change.
        entries.addAll(imageEntry.getInspectorEntries(context, new SUIImageInspectorListener() {
            @Override
            public void refresh() {
                reloadInspector();
            }
        }));

        return entries;
    }

    @Override
    public Type getType() {
        return Type.SUIImage;
    }

    public OHString getThemeGetterName() {
        return themeGetterName;
    }

    public void setThemeGetterName(OHString themeGetterName) {
        this.themeGetterName = themeGetterName;
    }

    @Override
    public void reloadFilesPaths(BuildDictionary dic) {
        imageEntry.reloadFilesPaths(dic);
    }

    @Override
    public FilesDependency getDependencyFiles(DependencyRequest request) {
        // Only the entry's file list is copied into a new dependency object.
        FilesDependency filesDependency = new FilesDependency();
        FilesDependency localDependency = imageEntry.getDependencyFiles(request);
        filesDependency.files.addAll(localDependency.files);
        return filesDependency;
    }

    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component clone() {
        // A null name calls the single-argument constructor, so the copy ends up with the field's
        // initial "Default" name rather than null.
        if (themeGetterName != null) {
            return new SUIImage(imageEntry.clone(), themeGetterName.toString());
        } else {
            return new SUIImage(imageEntry.clone());
        }
    }

    @Override
    public ComponentRequired getComponentRequired() {
        return componentRequired;
    }

    @Override
    public void setRuntime(Component runtime) {
        this.run = runtime;
    }

    @Override
    public Component toJAVARuntime() {
        // Builds the runtime wrapper on the first call and returns the same one after that, unless
        // setRuntime replaces it.
        Component r = run;
        if (r == null) {
            r = new JAVARuntime.SUIImage(this);
            run = r;
        }
        return r;
    }
}
