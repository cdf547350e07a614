/*
 * Wraps an engine TextureInstance for scripts and provides the inspector controller that edits,
 * saves and restores Texture-typed script fields as texture file paths. fromVariable loads a
 * texture from the path stored in a variable, and toVariable turns a texture back into a File
 * variable. The controller uses these two helpers for plain fields, array elements, list elements
 * and saved data alike. Only textures whose instance is a FileTexture keep their file; any other
 * texture is written out with an empty path string.
 */
package JAVARuntime;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Core.Components.JCompiler.GhostList;
import com.valrerix.enginestable.Core.Components.JCompiler.JCompiler;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.ClassInspectorEntry;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.ClassInterface;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.GetSetterListener;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.UserPointer;
import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.Utils.FormatDictionaries;

import java.lang.reflect.Field;

/**
 * Script-side handle of an engine texture (instance). A script field of this type is edited in
 * the inspector as a texture file.
 */
@ClassCategory(cat = {"Material"})
public class Texture {
    @IgnoreAutoComplete
    public TextureInstance instance;

    @IgnoreAutoComplete
    public Texture(TextureInstance instance) {
        this.instance = instance;
    }

    // Reads straight from the wrapped instance and makes no Thread.requestEngineThread call.
    public int getWidth() {
        return instance.getWidth();
    }

    public int getHeight() {
        return instance.getHeight();
    }

    /**
     * The engine's plain white texture.
     */
    public static Texture white() {
        // Returns null while the manager has no white texture; otherwise returns that texture's
        // script-side form.
        return TextureManager.whiteTexture == null ? null : TextureManager.whiteTexture.toJAVARuntime();
    }

    public static boolean isRenderable(Texture texture) {
        // Passes the script wrapper itself, not its instance, to TextureInstance.isRenderable.
        return TextureInstance.isRenderable(texture);
    }

    @IgnoreAutoComplete
    private static Texture fromVariable(Variable variable) {
        if (variable == null || variable.isNull() || variable.str_value == null || variable.str_value.isEmpty()) {
            return null;
        }
        FileTexture texture = TextureManager.tryLoadTexture(variable.str_value);
        return texture == null ? null : texture.toJAVARuntime();
    }

    @IgnoreAutoComplete
    private static Variable toVariable(String name, Object object) {
        Texture texture = (Texture) object;
        if (texture != null && texture.instance instanceof FileTexture) {
            return new Variable(name, ((FileTexture) texture.instance).getFile(), Variable.Type.File);
        }
        return new Variable(name, "", Variable.Type.File);
    }

    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        final Class thisClass = Texture.class;
        final String format = FormatDictionaries.TEXTURE;

        return new ClassInspectorEntry(new ClassInterface() {
            @Override
            public boolean match(String classname, UserPointer userPointer) {
                // Both names go through JCompiler.correctName before the comparison, so the match
                // depends on their corrected forms rather than on the raw strings.
                return JCompiler.correctName(thisClass.getName()).equals(JCompiler.correctName(classname));
            }

            @Override
            public String getSimpleName(UserPointer userPointer) {
                return thisClass.getSimpleName();
            }

            @Override
            public InsEntry getInspector(Context context, Field field, Object classinstance, String fname, GetSetterListener getSetterListener, UserPointer userPointer) {
                // Editor for a single reflected field: set writes the chosen file's texture into
                // classinstance, and get reports the field's current texture as a File variable.
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable object) {
                        // A null or null-valued variable leaves the field untouched, and the
                        // listener is not called.
                        if (object == null || object.isNull()) return;
                        Texture value = fromVariable(object);
                        try {
                            // Writes by reflection. If access is denied, the stack trace is
                            // printed, but the listener below is still called with the value.
                            field.set(classinstance, value);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        // Runs after the write so the listener sees the new value. That value may
                        // be null if the file failed to load.
                        if (getSetterListener != null) getSetterListener.onSet(value);
                    }

                    @Override
                    public Variable get() {
                        try {
                            // Returns null only when reading the field by reflection fails.
                            return toVariable("", field.get(classinstance));
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }, fname, InsEntry.Type.InputFile, format);
            }

            @Override
            public InsEntry getInspectorForArray(Context context, Object[] data, int pos, Object userObject, String elementName, GetSetterListener getSetterListener, UserPointer userPointer) {
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable object) {
                        // Same guard as for fields: a null or null-valued variable changes nothing
                        // and does not notify the listener.
                        if (object == null || object.isNull()) return;
                        Texture value = fromVariable(object);
                        // Writes into the caller's array in place, at index pos.
                        data[pos] = value;
                        if (getSetterListener != null) getSetterListener.onSet(value);
                    }

                    @Override
                    public Variable get() {
                        return toVariable("temp", data[pos]);
                    }
                }, elementName, InsEntry.Type.InputFile, format);
            }

            @Override
            public InsEntry getInspectorForList(Context context, GhostList data, int pos, Object userObject, String elementName, GetSetterListener getSetterListener, UserPointer userPointer) {
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable object) {
                        if (object == null || object.isNull()) return;
                        Texture value = fromVariable(object);
                        // Replaces element pos of the GhostList in place.
                        data.set(pos, value);
                        if (getSetterListener != null) getSetterListener.onSet(value);
                    }

                    @Override
                    public Variable get() {
                        return toVariable("temp", data.get(pos));
                    }
                }, elementName, InsEntry.Type.InputFile, format);
            }

            @Override
            public Variable save(String name, Object object, UserPointer userPointer) {
                // Saving uses the same conversion as the editors, so a saved value is the
                // texture's file or an empty path.
                return toVariable(name, object);
            }

            @Override
            public Object restore(Variable val, UserPointer userPointer) {
                // Only File-typed variables are restored through fromVariable; any other type
                // gives null.
                return val.type == Variable.Type.File ? fromVariable(val) : null;
            }

            @Override
            public Object newInstance(UserPointer userPointer) {
                // A new Texture slot starts empty (null) rather than holding a default texture.
                return null;
            }

            @Override
            public boolean isRestorable() {
                return true;
            }
        });
    }
}
