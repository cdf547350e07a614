/*
 * Builds nested menu trees for the NodeScript editor's pickers and shows each one anchored below
 * the tapped view. Every leaf item, when selected, hands a newly built Result (or, in the entry
 * picker, an Entry) to the caller's replacer, or calls its delete. Items come from the script's
 * own attributes and methods, from reflection on classes resolved through JCompillerUtils or the
 * script's imports, and from the engine's official class list. Pickers chain: choosing a class
 * under "New" opens a second menu of its constructors at the same view, and the entry picker
 * reuses the first-level items through an adapter.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.valrerix.enginestable.Activities.Editor.Interface.Popups.PopupUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.PopupMenu.FloatingPopupMenu;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.NodeScriptV2Editor;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Core.Components.JCompiler.JCompiler;
import com.valrerix.enginestable.Core.Components.JCompiler.JCompillerUtils;
import com.valrerix.enginestable.Core.Components.JCompiler.Classes.OfficialClass;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.PopupMenu.MenuItem;
import com.valrerix.enginestable.Utils.PopupMenu.OnSelectedListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.List;

import org.ValreRix.NodeScriptV2.Attribute;
import org.ValreRix.NodeScriptV2.Entry;
import org.ValreRix.NodeScriptV2.NodeScriptV2;
import org.ValreRix.NodeScriptV2.Result;

/**
 * Builds the pickers of the NodeScript editor from the script and from reflection on the classes
 * it reaches, and shows them as a menu below the tapped view.
 */
public class NS2ClassDisassembly {

    /**
     * Offered by showAttributeType; each name is returned as a StaticClass result, so "String" is
     * listed and treated the same way as the primitives.
     */
    private static final String[] PRIMITIVE_TYPES = {"float", "int", "long", "double", "char", "byte", "boolean", "String"};

    /**
     * What can start a chain: the script's attributes and methods, the extended type's members,
     * classes to build or reach statically, literal values and, when allowed, delete.
     */
    public static void showFirstLevelResult(Context context, View view, NodeScriptV2 script, boolean allowDelete, final SimpleResultReplace replace) {
        show(view, context, firstLevelItems(context, view, script, allowDelete, replace));
    }

    /**
     * Members of the type the result is applied to, so one link of a chain can be swapped.
     */
    public static void showMiddleLevelResult(Result result, Context context, View view, NodeScriptV2 script, boolean allowDelete, final SimpleResultReplace replace) {
        // When no parent type is found, the menu holds only Delete, or nothing at all if deleting
        // is not allowed.
        Class parentType = NS2VariableSolver.determineParentType(result, script, context);
        List<MenuItem> items = new LinkedList<>();
        if (parentType != null) {
            // onlyStatic is false here, so both static and instance members of the parent type are
            // offered.
            addMembers(items, parentType, false, replace);
        }
        addDelete(items, allowDelete, replace);
        show(view, context, items);
    }

    /**
     * Members of the type the whole chain gives, appended as its next link.
     */
    public static void showNewLevelResult(Result result, Context context, View view, NodeScriptV2 script, final SimpleResultReplace replace) {
        Class type = NS2VariableSolver.determineType(result, script, context);
        // An unresolved or primitive type shows a short toast and opens no menu.
        if (type == null || type.isPrimitive()) {
            Toast.makeText(context, new MLString("This value has no members", "Este valor não tem membros").toString(), Toast.LENGTH_SHORT).show();
            return;
        }
        List<MenuItem> items = new LinkedList<>();
        // A chain that ends in a class name has no instance, so only static members are listed;
        // for a StaticClass result naming a utility class, only its static fields and methods
        // appear.
        addMembers(items, type, result.type == Result.Type.StaticClass, replace);
        show(view, context, items);
    }

    /**
     * The public constructors of type, each giving a "new" with one empty slot per parameter.
     */
    public static void showConstructorsLevel(String type, Context context, View view, NodeScriptV2 script, boolean allowDelete, final SimpleResultReplace replace) {
        List<MenuItem> items = new LinkedList<>();
        // The engine's own lookup comes first, and the script's imported runtime classes are tried
        // only when it finds nothing.
        Class clazz = findClass(script, type);
        if (clazz != null) {
            addConstructors(items, clazz, type, replace);
        } else {
            // The menu still opens after the toast, holding Delete when it is allowed.
            Toast.makeText(context, new MLString("Failed to determine class type \"" + type + "\"", "Falou em determinar o tipo da classe \"" + type + "\"").toString(), Toast.LENGTH_LONG).show();
        }
        addDelete(items, allowDelete, replace);
        show(view, context, items);
    }

    /**
     * A sentence entry is a result (first-level picker) or an operator.
     */
    public static void showEntryLevelResult(Context context, View view, NodeScriptV2 script, boolean allowDelete, final SimpleEntryResultReplace replace) {
        // Adapter that lets the first-level items, which produce Results, feed an entry slot by
        // wrapping each chosen Result in an Entry.
        SimpleResultReplace asEntry = new SimpleResultReplace() {
            @Override
            public void replace(Result result) {
                replace.replace(new Entry(result));
            }

            @Override
            public void delete() {
                replace.delete();
            }
        };

        // Delete is suppressed here so that, when allowed, it is appended once after Operators and
        // stays the last item.
        List<MenuItem> items = firstLevelItems(context, view, script, false, asEntry);

        List<MenuItem> operators = new LinkedList<>();
        for (final Entry.Type type : Entry.Type.values()) {
            String text = Entry.getOperatorStringWithoutSpaces(type);
            // The Result type is the non-operator entry and is already covered by the first-level
            // items; types without operator text are skipped as well.
            if (type == Entry.Type.Result || text == null) continue;
            // Each label is the trimmed operator text followed by the enum name in parentheses.
            operators.add(new MenuItem(text.trim() + "  (" + type.name() + ")", new OnSelectedListener() {
                @Override
                public void onSelected() {
                    replace.replace(new Entry(type));
                }
            }));
        }
        items.add(new MenuItem("Operators", operators));

        if (allowDelete) {
            items.add(new MenuItem("Delete", new OnSelectedListener() {
                @Override
                public void onSelected() {
                    replace.delete();
                }
            }));
        }
        show(view, context, items);
    }

    /**
     * The types an attribute can take: primitives and String, the engine's scripting classes and
     * the classes the script imports. The picked type comes back as a StaticClass result named
     * after it.
     */
    public static void showAttributeType(Context context, View view, NodeScriptV2 script, final SimpleResultReplace replace) {
        // With no script passed in, the editor's static controller supplies one; if both are null,
        // the imported-classes section is left out.
        if (script == null && NodeScriptV2Editor.staticController != null) {
            script = NodeScriptV2Editor.staticController.getScript();
        }

        List<MenuItem> items = new LinkedList<>();

        List<MenuItem> primitives = new LinkedList<>();
        for (final String type : PRIMITIVE_TYPES) {
            primitives.add(new MenuItem(type, new OnSelectedListener() {
                @Override
                public void onSelected() {
                    replace.replace(new Result(type, Result.Type.StaticClass));
                }
            }));
        }
        items.add(new MenuItem("Primitives", primitives));

        List<MenuItem> engine = new LinkedList<>();
        for (int i = 0; i < JCompiler.officialClassesCount(); i++) {
            OfficialClass officialClass = JCompiler.officialClassAt(i);
            // Null entries, or official classes with no Class object, are skipped rather than
            // listed.
            if (officialClass == null || officialClass.getCls() == null) continue;
            final String name = officialClass.getCls().getSimpleName();
            engine.add(new MenuItem(name, new OnSelectedListener() {
                @Override
                public void onSelected() {
                    replace.replace(new Result(name, Result.Type.StaticClass));
                }
            }));
        }
        items.add(new MenuItem("Engine", engine));

        if (script != null) {
            items.addAll(JavaClassesSearcher.getAll(script, new DisassemblyInterface() {
                @Override
                public void onSelect(Option option) {
                    // The searcher's options carry an Entry in data, and only its result is passed
                    // on.
                    replace.replace(((Entry) option.data).result);
                }
            }));
        }
        show(view, context, items);
    }

    private static List<MenuItem> firstLevelItems(final Context context, final View view, final NodeScriptV2 script, boolean allowDelete, final SimpleResultReplace replace) {
        List<MenuItem> items = new LinkedList<>();

        if (script != null) {
            // The script's own attributes and methods, then the public members it inherits.
            List<MenuItem> attributes = new LinkedList<>();
            // A script with no attributes object still gets an empty "Attributes" submenu, because
            // the add below runs unconditionally.
            if (script.scriptAttributes != null) {
                for (final Attribute attribute : script.scriptAttributes.attributes) {
                    attributes.add(new MenuItem(attribute.name, new OnSelectedListener() {
                        @Override
                        public void onSelected() {
                            replace.replace(new Result(attribute.name, Result.Type.Attribute));
                        }
                    }));
                }
            }
            items.add(new MenuItem("Attributes", attributes));

            List<MenuItem> methods = new LinkedList<>();
            for (final org.ValreRix.NodeScriptV2.Method method : script.methods) {
                methods.add(new MenuItem(method.name, new OnSelectedListener() {
                    @Override
                    public void onSelected() {
                        // The new Result gets one empty slot per declared argument, to be filled
                        // later; a method whose arguments array is null gets zero slots.
                        int count = method.arguments == null ? 0 : method.arguments.length;
                        replace.replace(new Result(method.name, Result.Type.Method, new Result[count]));
                    }
                }));
            }
            items.add(new MenuItem("Methods", methods));

            // The inherited-members submenu appears only when the extended type's name resolves to
            // a class, and it is titled with that class's simple name.
            Class superType = script.extendsType == null ? null : JCompillerUtils.search(script.extendsType);
            if (superType != null) {
                List<MenuItem> inherited = new LinkedList<>();
                addMembers(inherited, superType, false, replace);
                items.add(new MenuItem(superType.getSimpleName(), inherited));
            }

            // Picking a class under "New" lists its constructors next.
            items.add(new MenuItem("New", JavaClassesSearcher.getInstantiable(script, new DisassemblyInterface() {
                @Override
                public void onSelect(Option option) {
                    // The constructor menu opened from here never offers Delete, whatever was
                    // allowed in the first level.
                    showConstructorsLevel(((Entry) option.data).result.name, context, view, script, false, replace);
                }
            })));
            items.add(new MenuItem("Static", JavaClassesSearcher.getAll(script, new DisassemblyInterface() {
                @Override
                public void onSelect(Option option) {
                    replace.replace(((Entry) option.data).result);
                }
            })));
        }

        List<MenuItem> values = new LinkedList<>();
        for (final Result.PrimitiveType primitiveType : Result.PrimitiveType.values()) {
            values.add(new MenuItem(primitiveType.name(), new OnSelectedListener() {
                @Override
                public void onSelected() {
                    // Each literal starts at its type's default from defaultValue and is stored as
                    // a PrimitiveDirect result.
                    replace.replace(new Result(defaultValue(primitiveType), Result.Type.PrimitiveDirect, primitiveType));
                }
            }));
        }
        items.add(new MenuItem("Value", values));

        addDelete(items, allowDelete, replace);
        return items;
    }

    /**
     * Starting literal text: an empty string for String, "false" for Boolean, a quoted space for
     * Char and "0" for every other type.
     */
    private static String defaultValue(Result.PrimitiveType type) {
        switch (type) {
            case String:
                return "";
            case Boolean:
                return "false";
            case Char:
                return "' '";
            default:
                return "0";
        }
    }

    /**
     * Public fields and public methods (overloads grouped, one item per overload). With
     * onlyStatic, instance members are left out.
     */
    private static void addMembers(List<MenuItem> items, Class type, final boolean onlyStatic, final SimpleResultReplace replace) {
        List<MenuItem> fields = new LinkedList<>();
        // getFields returns public fields, inherited ones included; entries annotated
        // IgnoreAutoComplete are hidden, and labels read as "name : Type".
        for (Field field : type.getFields()) {
            if (onlyStatic && !Modifier.isStatic(field.getModifiers())) continue;
            if (field.getAnnotation(IgnoreAutoComplete.class) != null) continue;
            final String name = field.getName();
            fields.add(new MenuItem(name + " : " + field.getType().getSimpleName(), new OnSelectedListener() {
                @Override
                public void onSelected() {
                    replace.replace(new Result(name, Result.Type.Attribute));
                }
            }));
        }
        items.add(new MenuItem("Attributes", fields));

        List<MenuItem> methods = new LinkedList<>();
        // The filter drops methods whose declaring class is Object, so toString is listed only
        // when the type or a superclass other than Object overrides it.
        List<MergedMethod> merged = NS2VariableSolver.mergedMethods(type.getMethods(), new Filter() {
            @Override
            public boolean include(Method input) {
                if (onlyStatic && !Modifier.isStatic(input.getModifiers())) return false;
                return input.getAnnotation(IgnoreAutoComplete.class) == null && input.getDeclaringClass() != Object.class;
            }
        });
        for (final MergedMethod mergedMethod : merged) {
            List<MenuItem> calls = new LinkedList<>();
            for (final AvailableCall call : mergedMethod.availableCalls) {
                calls.add(new MenuItem(NS2VariableSolver.createTittleFromMethodArguments(call), new OnSelectedListener() {
                    @Override
                    public void onSelected() {
                        // The slot count comes from the chosen overload, so picking a two-argument
                        // overload gives a Result with two empty slots.
                        replace.replace(new Result(mergedMethod.name, Result.Type.Method, new Result[call.arguments.length]));
                    }
                }));
            }
            methods.add(new MenuItem(mergedMethod.name, calls));
        }
        items.add(new MenuItem("Methods", methods));
    }

    private static void addConstructors(List<MenuItem> items, Class clazz, final String name, final SimpleResultReplace replace) {
        for (Constructor constructor : clazz.getConstructors()) {
            if (!Modifier.isPublic(constructor.getModifiers())) continue;
            if (constructor.getAnnotation(IgnoreAutoComplete.class) != null) continue;
            // One empty argument slot per constructor parameter, captured for the listener below.
            final int count = constructor.getParameterTypes().length;
            items.add(new MenuItem("new " + NS2VariableSolver.createTittleFromMethodArguments(constructor.getParameterTypes(), clazz), new OnSelectedListener() {
                @Override
                public void onSelected() {
                    // The Result is named with the type string the caller passed in, not the
                    // class's own name.
                    replace.replace(new Result(name, Result.Type.NewConstructor, new Result[count]));
                }
            }));
        }
    }

    private static void addDelete(List<MenuItem> items, boolean allowDelete, final SimpleResultReplace replace) {
        // When deleting is not allowed, the list is left unchanged.
        if (!allowDelete) return;
        items.add(new MenuItem("Delete", new OnSelectedListener() {
            @Override
            public void onSelected() {
                replace.delete();
            }
        }));
    }

    private static Class findClass(NodeScriptV2 script, String type) {
        Class clazz = JCompillerUtils.search(type);
        if (clazz == null && script != null) {
            clazz = JavaClassesSearcher.searchJavaRuntimeClassForScript(script, type);
        }
        return clazz;
    }

    /**
     * Every picker opens as a floating menu anchored below the tapped view.
     */
    private static void show(View view, Context context, List<MenuItem> items) {
        FloatingPopupMenu.show(view, PopupUtils.AnchorSide.Below, items, context);
    }
}
