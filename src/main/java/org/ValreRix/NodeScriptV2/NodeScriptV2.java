/*
 * Models a node-based script and turns it into Java source and into editor list rows. The model
 * holds the superclass name, the interfaces, the attributes, the methods and the imports. Gson
 * persists only fields marked with @Expose, and deserialize rebuilds a script from that JSON.
 * toJava walks the same model to produce a class in package JAVARuntime. generateNonParental
 * flattens the tree into adapter holders, and the rows it adds depend on the editor's current
 * StaticController state.
 */
package org.ValreRix.NodeScriptV2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Gizmos.CustomCreationGizmo;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Gizmos.GizmoClickListener;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Gizmos.MethodCreationGizmo;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.NS2AdapterHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.NS2NonParentalGenerator;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.StaticController;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.NodeScriptV2Editor;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class NodeScriptV2 implements Serializable, NS2NonParentalGenerator, NS2AdapterHolder {

    /**
     * A Gson shared by all scripts for reading. It is built lazily on the first deserialize call
     * and reused afterwards.
     */
    public static Gson gson;

    @Expose
    public String extendsType = "Component";
    @Expose
    public String[] implementTypes = null;
    @Expose
    public ScriptAttributes scriptAttributes = new ScriptAttributes();
    @Expose
    public List<Method> methods = new LinkedList<Method>();
    /**
     * Wildcard imports of common java packages, so generated code can use their classes without
     * further imports.
     */
    @Expose
    public List<NS2Import> imports = new LinkedList<NS2Import>() {
        {
            add(new NS2Import("java.util.*"));
            add(new NS2Import("java.text.*"));
            add(new NS2Import("java.net.*"));
            add(new NS2Import("java.math.*"));
            add(new NS2Import("java.io.*"));
            add(new NS2Import("java.nio.*"));
        }
    };
    public transient String scriptName;

    /**
     * Seeds three default methods. The repeat body is the chain
     * myObject.getTransform().rotateInSeconds(0, 45, 0). Its numbers are Attribute results, so
     * they are emitted verbatim with no literal suffix.
     */
    public NodeScriptV2() {
        methods.add(new Method("start", 2));
        methods.add(new Method("repeat", 2).appendSentence(
                new Sentence().appendEntry(
                        new Entry(new Result("myObject", Result.Type.Attribute,
                                new Result("getTransform", Result.Type.Method,
                                        new Result("rotateInSeconds", Result.Type.Method,
                                                new Result[]{
                                                        new Result("0", Result.Type.Attribute), new Result("45", Result.Type.Attribute), new Result("0", Result.Type.Attribute)
                                                })))))));
        methods.add(new Method("disabledRepeat", 2));
    }

    /**
     * Writes JSON through the exporter's builder rather than through the static gson used for
     * reading.
     */
    public String serialize() {
        return Core.classExporter.getBuilder().toJson(this);
    }

    public static NodeScriptV2 deserialize(String json, Context context) {
        if (gson == null) {
            GsonBuilder builder = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .serializeSpecialFloatingPointValues();
            builder.registerTypeAdapter(Sentence.class, new SentenceDeserializer());
            gson = builder.create();
        }
        return gson.fromJson(json, NodeScriptV2.class);
    }

    /**
     * Emits the package, one line per import, the class header, then the attributes, then each
     * method at indentation level 1. For example, implementTypes {"A","B"} produces "implements A,
     * B {".
     */
    public String toJava(String className) {
        String x = "";

        x += "package JAVARuntime;\n\n";

        for (int i = 0; i < imports.size(); i++) {
            x += "import " + imports.get(i).toImport() + ";\n";
        }

        x += "public class " + className + " ";
        // A null or empty superclass leaves out the extends clause.
        if (extendsType != null && !extendsType.isEmpty()) {
            x += "extends " + extendsType + " ";
        }

        if (implementTypes != null && implementTypes.length > 0) {
            x += "implements ";
            for (int i = 0; i < implementTypes.length; i++) {
                x += implementTypes[i];

                // Commas go only between names, and each name is followed by a space.
                if (i < implementTypes.length - 1) {
                    x += ",";
                }

                x += " ";
            }
        }
        x += "{\n\n";

        x += scriptAttributes.toJava();
        x += "\n";

        for (int i = 0; i < methods.size(); i++) {
            x += methods.get(i).toJava(1);
        }

        x += "}\n";

        return x;
    }

    /**
     * Builds four spaces for each indentation level.
     */
    private String tab(int i) {
        String s = "";

        for (int a = 0; a < i; a++) s += "    ";

        return s;
    }

    /**
     * Passes the rename to each method in turn; this loop does not visit the attribute
     * declarations.
     */
    public void renameAttributeUsage(String last, String newV) {
        for (Method method : methods) {
            method.renameAttributeUsage(last, newV);
        }
    }

    /**
     * Matches names exactly, which is case-sensitive, and returns at the first hit.
     */
    public boolean hasAttribute(String name) {
        for (Attribute a : scriptAttributes.attributes) {
            if (a.name.equals(name))
                return true;
        }
        return false;
    }

    @Override
    public void generateNonParental(List<NS2AdapterHolder> adapter, int depth, NS2AdapterHolder parentHolder, Context context) {
        // Children are listed one level deeper than the class.
        depth += 1; //Put in one level of depth for childs elements
        // While a method is being created, the attribute rows are hidden.
        if (NodeScriptV2Editor.staticController.getState() != StaticController.State.CreatingMethod)
            scriptAttributes.generateNonParental(adapter, depth, parentHolder, context);

        // In CreatingMethod state an insertion gizmo is placed before the first method and after
        // each method. Two methods therefore give three insertion points.
        if (NodeScriptV2Editor.staticController.getState() == StaticController.State.CreatingMethod) {
            adapter.add(new MethodCreationGizmo(depth, this));
        }
        for (Method method : methods) {
            method.generateNonParental(adapter, depth, this, context);
            if (NodeScriptV2Editor.staticController.getState() == StaticController.State.CreatingMethod) {
                adapter.add(new MethodCreationGizmo(depth, this));
            }
        }

        // Only in Normal state does a trailing gizmo appear. Tapping it appends a method named
        // "Method" and asks the controller to rebuild the list.
        if (NodeScriptV2Editor.staticController.getState() == StaticController.State.Normal)
            adapter.add(new CustomCreationGizmo(depth, this, R.layout.nse_create_method_gizmo, new GizmoClickListener() {
                @Override
                public void onClick(View view) {
                    methods.add(new Method("Method"));
                    NodeScriptV2Editor.staticController.regenerateList();
                }
            }));

    }

    @Override
    public int getType() {
        return TYPE_CLASS;
    }

    @Override
    public String getTittle() {
        return scriptName;
    }

    /**
     * As the root of the list, the class has no view holder of its own, no parent (parent type
     * -1), index 0 and depth 0. It draws nothing in bind.
     */
    @Override
    public RecyclerView.ViewHolder newHolder(Context context, ViewGroup parent) {
        return null;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, LayoutInflater inflater, Context context) {

    }

    @Override
    public int getParentType() {
        return -1;
    }

    @Override
    public NS2AdapterHolder getParent() {
        return null;
    }

    @Override
    public int getColor() {
        return android.R.color.transparent;
    }

    @Override
    public void setFixedTo(NS2AdapterHolder fixedTo) {

    }

    @Override
    public NS2AdapterHolder fixedTo() {
        return null;
    }

    @Override
    public int getIndexInParent() {
        return 0;
    }

    @Override
    public int getDepth() {
        return 0;
    }

    @Override
    public void setDepth(int depth) {

    }

    /**
     * The class counts as producing a Java line.
     */
    @Override
    public boolean countHasJavaLine() {
        return true;
    }
}
