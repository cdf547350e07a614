/*
 * Keeps a textured mask element in step with this component's rectangle. Each parallel update
 * resolves the saved imageFile path into a texture, loading only when the path changed. It then
 * copies myRect, the texture and the rectangle's total layer into the SUIMaskElement and sets
 * render. The SUIMaskHierarchy is built once around that same element. The path is also remapped
 * by the package builder and reported as a file dependency.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Components;

import JAVARuntime.Component;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDicFile;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.ComponentRequired;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.SimpleComponentRequired;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIComponent;
import com.valrerix.enginestable.Engines.SupremeUI.Element.SUIMaskElement;
import com.valrerix.enginestable.Engines.SupremeUI.Hierarchy.SUIMaskHierarchy;
import com.valrerix.enginestable.Engines.Utils.DependencyRequest;
import com.valrerix.enginestable.Engines.Utils.FilesDependency;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.util.LinkedList;
import java.util.List;

public class SUIMask extends SUIComponent {
    public static final String SERIALIZED_NAME = "SUIMask";
    public static final Class SERIALIZED_CLASS_TYPE = SUIMask.class;

    static{
        DefaultComponentInterface defaultComponentInterface = new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }
            @Override
            public String getDisplayMenu() {
                return "SUI";
            }
            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }
        };

        // Runs once when the class is loaded, listing the mask in the dictionary under the SUI
        // menu.
        ComponentDictionary.add(defaultComponentInterface);
    }

    JAVARuntime.Component run;
    @Expose
    public String imageFile;
    /**
     * Loaded from imageFile by parallelUpdate, or set directly through setTexture.
     */
    private TextureInstance texture;
    private final SUIMaskElement element = new SUIMaskElement();
    /**
     * Built once around the element above, so it holds the same instance that each update
     * rewrites.
     */
    private final SUIMaskHierarchy SUIMaskHierarchy = new SUIMaskHierarchy(element);
    /**
     * Set true on every parallelUpdate and not cleared anywhere in this class.
     */
    public boolean render = false;

    public SUIMask() {
        super("SUIMask");
    }

    public SUIMask(String imageFile) {
        super("SUIMask");
        this.imageFile = imageFile;
    }

    private final ComponentRequired componentRequired = new SimpleComponentRequired(SUIRect.class, "SUIMask", "SUIRect");

    @Override
    public void parallelUpdate(GameObject gameObject, boolean active) {
        super.parallelUpdate(gameObject, active);
        // A null or empty path drops the texture.
        if (imageFile == null || imageFile.isEmpty()) {
            texture = null;
        } else {
            // A load happens only when no texture is held or a file texture points at another
            // path, and a texture of another type is kept while the path is non-empty. Example:
            // after the inspector changes imageFile from a.png to b.png, the held texture's file
            // differs, so b.png is loaded on this update.
            if(texture == null || (texture instanceof FileTexture && !((FileTexture) texture).getFile().equals(imageFile))) {
                texture = FileTexture.loadFile(imageFile);
            }
        }
        // myRect is read here without a null check, so this update needs the rectangle to exist
        // every time it runs.
        element.set(myRect);
        element.texture = texture;
        element.layer = myRect.getTotalLayer();
        element.updateWithoutBorder();
        render = true;
    }

    public SUIMaskElement getElement() {
        return element;
    }

    public SUIMaskHierarchy getHierarchy() {
        return SUIMaskHierarchy;
    }

    public TextureInstance getTexture() {
        return texture;
    }

    public void setTexture(TextureInstance texture) {
        this.texture = texture;
        // Syncing imageFile stops the next update from reloading; for other texture types the path
        // is left as it was, and if that path is empty the next update drops the texture.
        if(texture instanceof FileTexture) imageFile = ((FileTexture) texture).getFile();
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> list = new LinkedList<>();

        if(context == null) return list;

        //display
        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    // Storing the path is enough: the next parallelUpdate sees it differs from the
                    // held texture's file and loads it.
                    imageFile = variable.str_value;
                }
            }

            @Override
            public Variable get() {
                // A null path is shown as the text "null" because of the string concatenation.
                return new Variable("temp" , ""+imageFile);
            }
        }, "Image" , InsEntry.Type.Texture, context));


        return list;
    }

    @Override
    public Type getType() {
        return Type.SUIMask;
    }

    @Override
    public void reloadFilesPaths(BuildDictionary dictionary) {
        // The saved path is mapped to its name in the built package; paths the dictionary does not
        // know are left unchanged.
        BuildDicFile buildDicFile = dictionary.findFile(imageFile);
        if(buildDicFile != null){
            dictionary.log("SUIMask: REPLACING "+imageFile+" TO "+buildDicFile.getNewName());
            imageFile = buildDicFile.getNewName();
        }
    }

    @Override
    public FilesDependency getDependencyFiles(DependencyRequest request) {
        FilesDependency filesDependency = new FilesDependency();
        filesDependency.files.add(imageFile);
        return filesDependency;
    }

    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component clone() {
        // Only the path is copied; the copy loads its own texture on its first update.
        return new SUIMask(this.imageFile);
    }

    @Override
    public ComponentRequired getComponentRequired() {
        return componentRequired;
    }

    @Override
    public void setRuntime(JAVARuntime.Component component) {
        this.run = component;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        if(run == null) run = new JAVARuntime.SUIMask(this);
        return run;
    }

    @Override
    public int getIconResource() {
        return R.drawable.sui_mask;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public int iconPriority() {
        return 2;
    }
}
