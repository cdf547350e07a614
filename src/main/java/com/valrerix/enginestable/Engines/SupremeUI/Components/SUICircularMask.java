/*
 * Drives a circular UI mask from editable settings. Each parallel update resolves the texture
 * named by imageFile through the TextureManager. It then copies the owning rect, that texture, the
 * rect's total layer and the clamped rotation, length and smooth angles into one circular
 * SUIMaskElement, which the SUIMaskHierarchy wraps. A static block registers the component in the
 * ComponentDictionary under the SUI menu, and the component requires an SUIRect on the same
 * object. Inspector entries, setters and build hooks only write fields, so their changes reach the
 * element on the next update.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Components;

import JAVARuntime.Component;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.Console.Console;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDicFile;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.ComponentRequired;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.SimpleComponentRequired;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions.TextureException;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIComponent;
import com.valrerix.enginestable.Engines.SupremeUI.Element.SUIMaskElement;
import com.valrerix.enginestable.Engines.SupremeUI.Hierarchy.SUIMaskHierarchy;
import com.valrerix.enginestable.Engines.Utils.DependencyRequest;
import com.valrerix.enginestable.Engines.Utils.FilesDependency;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.util.LinkedList;
import java.util.List;

public class SUICircularMask extends SUIComponent {
    public static final String SERIALIZED_NAME = "SUICircularMask";
    public static final Class SERIALIZED_CLASS_TYPE = SUICircularMask.class;
    /**
     * Created once per instance as a circular mask and refilled in place by every update;
     * getElement hands out this same object.
     */
    private final SUIMaskElement element;
    /**
     * Wraps the element above, so it sees each update's values without being rebuilt.
     */
    private final SUIMaskHierarchy SUIMaskHierarchy;
    /**
     * False until parallelUpdate has filled the element once; nothing in this class sets it back
     * to false.
     */
    public boolean render;
    /**
     * Path of the mask image; a null or empty path clears the texture on the next update. Fields
     * marked Expose are the ones Gson serializes.
     */
    @Expose
    public String imageFile;
    @Expose
    public float rotation;
    /**
     * Arc length in degrees, 45 by default; it is clamped only when copied to the element, so the
     * stored value may lie outside that range.
     */
    @Expose
    public float length;
    @Expose
    public float smooth;
    /**
     * Runtime wrapper, created lazily by toJAVARuntime or supplied through setRuntime.
     */
    Component run;
    private TextureInstance texture;
    /**
     * Declares SUIRect as a component this one needs on the same object.
     */
    private final ComponentRequired componentRequired = new SimpleComponentRequired(SUIRect.class, "SUICircularMask", "SUIRect");
    // Last image file that failed to load, so it is not retried every frame
    private String failedImgFile;

    static {
        // Registering in a static initializer adds this type to the dictionary as soon as the
        // class is initialized, and the serialized name ties saved data back to this class.
        ComponentDictionary.add(new DefaultComponentInterface() {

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
        });
    }

    {
        rotation = 0;
        length = 45;
        smooth = 0;
        element = new SUIMaskElement().initCircular();
        SUIMaskHierarchy = new SUIMaskHierarchy(element);
        render = false;
    }

    public SUICircularMask() {
        super(SERIALIZED_NAME);
    }

    public SUICircularMask(String imageFile) {
        super(SERIALIZED_NAME);
        this.imageFile = imageFile;
    }

    public SUICircularMask(String imageFile, float rotation, float length, float smooth) {
        super(SERIALIZED_NAME);
        this.imageFile = imageFile;
        this.rotation = rotation;
        this.length = length;
        this.smooth = smooth;
    }

    @Override
    public void parallelUpdate(GameObject me, boolean inGame) {
        super.parallelUpdate(me, inGame);

        // Texture resolution. A null or empty path clears the texture. A FileTexture is reloaded
        // only when its path differs from imageFile, and a missing texture is loaded. A texture
        // that is neither null nor a FileTexture, such as one given through setTexture, is kept as
        // is.
        if (imageFile != null && !imageFile.isEmpty()) {
            if (texture instanceof FileTexture) {
                if (!((FileTexture) texture).getFile().equals(imageFile)) {
                    try {
                        // Skips the load while imageFile is still the path that last failed;
                        // switching imageFile to any other path allows a new attempt, and a
                        // success clears the failure mark.
                        if (failedImgFile == null || !failedImgFile.equals(imageFile)) {
                            texture = TextureManager.loadTexture(imageFile);
                            failedImgFile = null;
                        }
                    } catch (TextureException e) {
                        e.printStackTrace();
                        // Dropping the old texture sends the next update into the null branch,
                        // where the failure mark stops a retry of the same path.
                        texture = null;
                        failedImgFile = imageFile;
                        // The log names the owning object only while the rect and its object are
                        // still live.
                        if (myRect != null && ObjectUtils.notGarbage(myRect.gameObject))
                            Console.log("Failed to load texture (" + imageFile + ") at " + myRect.gameObject.getName() + " cause " + e.getMessage());
                    }
                }
            } else {
                if (texture == null) {
                    try {
                        if (failedImgFile == null || !failedImgFile.equals(imageFile)) {
                            texture = TextureManager.loadTexture(imageFile);
                            failedImgFile = null;
                        }
                    } catch (TextureException e) {
                        e.printStackTrace();
                        texture = null;
                        failedImgFile = imageFile;
                        if (myRect != null && ObjectUtils.notGarbage(myRect.gameObject))
                            Console.log("Failed to load texture (" + imageFile + ") at " + myRect.gameObject.getName() + " cause " + e.getMessage());
                    }
                }
            }
        } else {
            texture = null;
        }
        // The element is refilled from the rect every update, so rect moves, resizes and layer
        // changes are picked up without extra hooks.
        element.set(myRect);
        element.texture = texture;
        element.layer = myRect.getTotalLayer();
        element.updateWithoutBorder();
        // Rotation and length may run past 0..360 by the smooth width. With smooth 10, a length of
        // 400 becomes 370 and a rotation of -20 becomes -10. Smooth itself is held to 0..360.
        element.circular.rotation = Mathf.clamp(-smooth, rotation, 360 + smooth);
        element.circular.length = Mathf.clamp(-smooth, length, 360 + smooth);
        element.circular.smooth = Mathf.clamp(0, smooth, 360);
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

    /**
     * Keeping imageFile in step with a file texture means the next update finds matching paths and
     * keeps this texture instead of reloading it.
     */
    public void setTexture(TextureInstance texture) {
        this.texture = texture;
        if (texture instanceof FileTexture)
            this.imageFile = ((FileTexture) texture).getFile();
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getLength() {
        return length;
    }

    public void setLength(float length) {
        this.length = length;
    }

    public float getSmooth() {
        return smooth;
    }

    public void setSmooth(float smooth) {
        this.smooth = smooth;
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context c) {
        // A null context yields an empty list.
        List<InsEntry> entries = new LinkedList<>();
        if (c == null)
            return entries;

        {
            // Each getter builds a fresh Variable from the current field, and each setter writes
            // back only non-null input; the image getter turns a null path into the text "null".
            entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable != null)
                        imageFile = variable.str_value;
                }

                @Override
                public Variable get() {
                    return new Variable("temp", "" + imageFile);
                }
            }, "Image", InsEntry.Type.Texture, c));

            entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable != null)
                        rotation = variable.float_value;
                }

                @Override
                public Variable get() {
                    return new Variable("", "" + rotation);
                }
            }, "Rotation", InsEntry.Type.SLFloat));

            entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable != null)
                        length = variable.float_value;
                }

                @Override
                public Variable get() {
                    return new Variable("", "" + length);
                }
            }, "Length", InsEntry.Type.SLFloat));

            entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable != null)
                        smooth = variable.float_value;
                }

                @Override
                public Variable get() {
                    return new Variable("", "" + smooth);
                }
            }, "Smooth", InsEntry.Type.SLFloat));
        }

        return entries;
    }

    @Override
    public Type getType() {
        return Type.SUICircularMask;
    }

    @Override
    public void reloadFilesPaths(BuildDictionary dictionary) {
        {
            // During a package build, swaps imageFile for the new name the dictionary maps it to;
            // a path the dictionary does not know is left unchanged.
            BuildDicFile dicImg = dictionary.findFile(imageFile);
            if (dicImg != null) {
                dictionary.log("SUIMask: REPLACING " + imageFile + " TO " + dicImg.getNewName());
                imageFile = dicImg.getNewName();
            }
        }
    }

    @Override
    public FilesDependency getDependencyFiles(DependencyRequest request) {
        FilesDependency response = new FilesDependency();
        {
            // The single dependency is imageFile, added as it stands.
            response.files.add(imageFile);
        }
        return response;
    }

    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component clone() {
        // The copy gets only the four exposed settings; texture, failure mark, render flag and
        // runtime wrapper start fresh, and the texture loads on the copy's first update.
        return new SUICircularMask(imageFile, rotation, length, smooth);
    }

    @Override
    public ComponentRequired getComponentRequired() {
        return componentRequired;
    }

    @Override
    public void setRuntime(Component component) {
        this.run = component;
    }

    @Override
    public Component toJAVARuntime() {
        // Builds the runtime wrapper once and returns the same one on later calls.
        if (run == null)
            run = new JAVARuntime.SUICircularMask(this);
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
