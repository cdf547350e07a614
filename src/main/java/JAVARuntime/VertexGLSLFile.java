/*
 * Wraps the path of a vertex GLSL file as an embedded file and tells the editor inspector how to
 * show, edit, save and restore such values. inspectorController builds one ClassInspectorEntry
 * whose ClassInterface matches type names, builds InputFile entries for a plain field, an array
 * slot and a list slot, and converts to and from a File-typed Variable that holds the path. Each
 * entry's set builds a new VertexGLSLFile from the variable's string, stores it in its target,
 * then notifies getSetter. Each get reads the path back, or an empty path when the slot is null.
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
import com.valrerix.enginestable.Engines.Engine.PFile.EmbedPFile;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.Utils.FormatDictionaries;

import java.lang.reflect.Field;

@ClassCategory(cat = "Shaders")
public class VertexGLSLFile extends EmbedPFile {

    /**
     * Given as the file format to each of the three InputFile entries built below.
     */
    @IgnoreAutoComplete
    private static String FILE_FORMAT = FormatDictionaries.VERTEX_GLSL;

    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        // Captured by the anonymous ClassInterface so match and getSimpleName both refer to this
        // type.
        Class thisClass = VertexGLSLFile.class;

        return new ClassInspectorEntry(new ClassInterface() {
            @Override
            public boolean match(String nameForCheck, UserPointer userPointer) {
                // Both names pass through JCompiler.correctName before comparing, so the match
                // depends on their corrected forms rather than the raw strings.
                return JCompiler.correctName(thisClass.getName()).equals(JCompiler.correctName(nameForCheck));
            }

            @Override
            public String getSimpleName(UserPointer pointer) {
                return thisClass.getSimpleName();
            }

            @Override
            public InsEntry getInspector(Context context, Field field, Object object, String propertyName, GetSetterListener getSetter, UserPointer userPointer) {
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable variable) {
                        // A null variable, or one that reports null, leaves the field untouched,
                        // and getSetter is not called.
                        if (variable == null || variable.isNull())
                            return;

                        // A new wrapper is built on each set; the old object is replaced rather
                        // than changed.
                        VertexGLSLFile vertexFile = new VertexGLSLFile(variable.str_value);

                        try {
                            // Reflective write; on IllegalAccessException the trace is printed and
                            // execution goes on, so getSetter below is still called with the new
                            // object.
                            field.set(object, vertexFile);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }

                        if(getSetter != null)
                            getSetter.onSet(vertexFile);
                    }

                    @Override
                    public Variable get() {
                        try {
                            VertexGLSLFile vertexFile = (VertexGLSLFile) field.get(object);

                            if(vertexFile != null){
                                // Only the path travels in the Variable; the name is left empty.
                                return new Variable("", vertexFile.getFilePath(), Variable.Type.File);
                            }

                            // A null field is shown as an empty path rather than as a null
                            // Variable.
                            return new Variable("", "", Variable.Type.File);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            // Unlike the null-field case, an access failure returns null.
                            return null;
                        }
                    }
                }, propertyName, InsEntry.Type.InputFile, FILE_FORMAT);
            }

            @Override
            public InsEntry getInspectorForArray(Context context, Object[] objects, int index, Object object, String propertyName, GetSetterListener getSetter, UserPointer userPointer) {
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable variable) {
                        if (variable == null || variable.isNull())
                            return;

                        VertexGLSLFile vertexFile = new VertexGLSLFile(variable.str_value);

                        // Writes straight into the caller's array, so index must lie within its
                        // bounds or an ArrayIndexOutOfBoundsException is thrown.
                        objects[index] = vertexFile;

                        if(getSetter != null)
                            getSetter.onSet(vertexFile);
                    }

                    @Override
                    public Variable get() {
                        // The slot is cast directly, so a slot holding another type throws
                        // ClassCastException.
                        VertexGLSLFile vertexFile = (VertexGLSLFile) objects[index];

                        if(vertexFile != null){
                            return new Variable("temp", vertexFile.getFilePath(), Variable.Type.File);
                        }

                        return new Variable("", "", Variable.Type.File);
                    }
                }, propertyName, InsEntry.Type.InputFile, FILE_FORMAT);
            }

            @Override
            public InsEntry getInspectorForList(Context context, GhostList list, int index, Object object, String propertyName, GetSetterListener getSetter, UserPointer userPointer) {
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable variable) {
                        if (variable == null || variable.isNull())
                            return;

                        VertexGLSLFile vertexFile = new VertexGLSLFile(variable.str_value);

                        // Same flow as the array case, but the new file goes through GhostList.set
                        // at the given index.
                        list.set(index, vertexFile);

                        if(getSetter != null)
                            getSetter.onSet(vertexFile);
                    }

                    @Override
                    public Variable get() {
                        VertexGLSLFile vertexFile = (VertexGLSLFile) list.get(index);

                        if(vertexFile != null){
                            return new Variable("temp", vertexFile.getFilePath(), Variable.Type.File);
                        }

                        return new Variable("", "", Variable.Type.File);
                    }
                }, propertyName, InsEntry.Type.InputFile, FILE_FORMAT);
            }

            @Override
            public Variable save(String propertyName, Object instance, UserPointer userPointer) {

                // Example: a null instance saves as a File Variable with the property name and an
                // empty path, and restore then builds a VertexGLSLFile from that empty path, not
                // null.
                VertexGLSLFile vertexFile = (VertexGLSLFile) instance;

                if(vertexFile != null){
                    return new Variable(propertyName, vertexFile.getFilePath(), Variable.Type.File);
                }

                return new Variable(propertyName, "", Variable.Type.File);
            }

            @Override
            public Object restore(Variable variable, UserPointer userPointer) {

                // Only File-typed variables are restored; any other type yields null.
                if (variable.type == Variable.Type.File)
                    return new VertexGLSLFile(variable.str_value);

                return null;
            }

            @Override
            public Object newInstance(UserPointer userPointer) {
                // Uses the private no-argument constructor, which code outside this class cannot
                // reach.
                return new VertexGLSLFile();
            }

            @Override
            public boolean isRestorable() {
                return true;
            }
        });
    }

    @IgnoreAutoComplete
    public VertexGLSLFile(String filePath) {
        super(filePath);
    }

    private VertexGLSLFile(){
        super();
    }

    @Override
    public String toString() {
        // Returns the fully qualified class name, not the file path.
        return getClass().getName();
    }
}
