/*
 * Works out the Java type of a NodeScript result chain by reflection, for example the type of
 * a.b().c. addToList collects a result and its parents, then determineType or determineParentType
 * resolves that chain from the outermost parent inward. The first element is resolved against the
 * script's own attributes and methods and its extended type, and each later one against the public
 * fields, simulated attributes or methods of the type found so far. Each failed step shows a Toast
 * in the given context. mergedMethods and createTittleFromMethodArguments group reflected methods
 * by name and format each signature as a label.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler;

import android.content.Context;
import android.widget.Toast;

import com.valrerix.enginestable.Core.Components.JCompiler.Classes.Attribute;
import com.valrerix.enginestable.Core.Components.JCompiler.Classes.OfficialClass;
import com.valrerix.enginestable.Core.Components.JCompiler.JCompillerUtils;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

import org.ValreRix.NodeScriptV2.NodeScriptV2;
import org.ValreRix.NodeScriptV2.Result;

public class NS2VariableSolver {

    /**
     * Switches log output on. It is false as declared, so log prints nothing and only its argument
     * string is built.
     */
    public static final boolean ALLOW_LOG = false;
    public static void log(String text) {
        if (ALLOW_LOG) System.out.println(text);
    }

    /**
     * Returns the type of the object that result is accessed on, by resolving every ancestor of
     * result but not result itself. For a.b().c it returns the return type of b(). A result with
     * no parent leaves the list empty and returns null.
     */
    public static Class determineParentType(Result result, NodeScriptV2 script, Context context) {
        Result parent = result;

        List<Result> results = new LinkedList<>();

        addToList(parent, results);

        // result was the first element added, so this drops it and leaves only its ancestors, with
        // the outermost last.
        results.remove(result);

        int currentLevel = 0;
        Class mainClass = null;

        // Iterates from the end of the list, where the outermost parent sits, so each owner type
        // is known before its member is looked up.
        for (int i = results.size() - 1; i >= 0; i--) {
            Result currentResult = results.get(i);

            // mainClass is null at the start and after any failed step, so the next element is
            // then resolved afresh against the script, as if it came first.
            if (mainClass == null) {
                mainClass = getClassForLevelZero(currentResult, script);

                if (mainClass != null) {
                    log("Level " + currentLevel + " type: " + mainClass.getName());
                } else {
                    Toast.makeText(context, new MLString("Failed to determine class type \"" + currentResult.name + "\"", "Falou em determinar o tipo da classe \"" + currentResult.name + "\"").toString(), Toast.LENGTH_LONG).show();
                    log("Level " + currentLevel + " type failed to name (" + currentResult.name + ")");
                }

            } else {
                // A failed lookup here sets mainClass to null, which restarts resolution at the
                // next element.
                mainClass = getClassFor(currentResult, mainClass);

                if (mainClass != null) {
                    log("Level " + currentLevel + " type: " + mainClass.getName());
                } else {
                    Toast.makeText(context, new MLString("Failed to determine class type \"" + currentResult.name + "\"", "Falou em determinar o tipo da classe \"" + currentResult.name + "\"").toString(), Toast.LENGTH_LONG).show();
                    log("Level " + currentLevel + " type failed to name (" + currentResult.name + ")");
                }
            }

            currentLevel++;
        }

        // Null when the last step failed or there were no ancestors.
        return mainClass;
    }

    /**
     * Returns the type of result itself by resolving its whole chain, from the outermost parent
     * down to result. For a.b().c that is the type of c.
     */
    public static Class determineType(Result result, NodeScriptV2 script, Context context) {
        Result parent = result;

        List<Result> results = new LinkedList<>();

        addToList(parent, results);

        int currentLevel = 0;
        Class mainClass = null;

        for (int i = results.size() - 1; i >= 0; i--) {
            Result currentResult = results.get(i);

            if (mainClass == null) {
                mainClass = getClassForLevelZero(currentResult, script);

                if (mainClass != null) {
                    log("Level " + currentLevel + " type: " + mainClass.getName());
                } else {
                    Toast.makeText(context, new MLString("Failed to determine class type \"" + currentResult.name + "\"", "Falou em determinar o tipo da classe \"" + currentResult.name + "\"").toString(), Toast.LENGTH_LONG).show();
                    log("Level " + currentLevel + " type failed to name " + currentResult.name);
                }

            } else {
                // Unlike determineParentType, a failed lookup keeps the last resolved type. Later
                // elements are then looked up against it, and the returned type can belong to an
                // earlier element.
                Class classFor = getClassFor(currentResult, mainClass);

                if (classFor != null) {
                    log("Level " + currentLevel + " type: " + classFor.getName());

                    mainClass = classFor;
                } else {
                    Toast.makeText(context, new MLString("Failed to determine class type \"" + currentResult.name + "\"", "Falou em determinar o tipo da classe \"" + currentResult.name + "\"").toString(), Toast.LENGTH_LONG).show();
                }
            }

            currentLevel++;
        }

        return mainClass;
    }

    /**
     * Appends parent and then its ancestors recursively, so the list runs from the given result to
     * the outermost one, e.g. c, b(), a for a.b().c.
     */
    private static void addToList(Result parent, List<Result> results) {
        results.add(parent);

        if (parent.getParent() != null) addToList(parent.getParent(), results);
    }

    /**
     * Resolves one member of parentClass. An Attribute is matched by public field name, inherited
     * fields included, and then by the simulated names of a matching OfficialClass. A Method is
     * matched to the first public method with that name. Any other result kind, or no match, gives
     * null.
     */
    private static Class getClassFor(Result result, Class parentClass) {
        if (result.type == Result.Type.Attribute) {
            Field mainFields[] = parentClass.getFields();

            for (int a = 0; a < mainFields.length; a++) {
                Field currentField = mainFields[a];

                if (currentField.getName().equals(result.name)) {
                    return currentField.getType();
                }
            }

            // Checked only after no public field matched, and looked up by parentClass's fully
            // qualified name.
            OfficialClass officialClass = JCompillerUtils.searchOfficialClass(parentClass.getName());

            if (officialClass != null) {
                for (int b = 0; b < officialClass.getSimulatedAttributes().attributeCount(); b++) {
                    Attribute currentAtt = officialClass.getSimulatedAttributes().attributeAt(b);

                    // Null entries in the simulated attributes are skipped, not compared.
                    if (currentAtt == null) continue;

                    if (currentAtt.getSimulatedName().equals(result.name)) {
                        return currentAtt.type;
                    }
                }
            }

        } else if (result.type == Result.Type.Method) {
            Method mainMethods[] = parentClass.getMethods();

            // getMethods returns methods in no fixed order, so when overloads differ in return
            // type, the type returned here is not fixed either.
            for (Method method : mainMethods) {
                if (method.getName().equals(result.name)) {
                    return method.getReturnType();
                }
            }
        }

        return null;
    }

    /**
     * Resolves the first element of a chain against the script itself, checking its own members
     * before the public members of the class it extends. Returns null when script is null or
     * nothing matches. Unknown result or primitive kinds throw IllegalArgumentException, which the
     * determine methods do not catch.
     */
    private static Class getClassForLevelZero(Result result, NodeScriptV2 script) {
        if (script == null) return null;

        if (result.type == Result.Type.Attribute) {
            // Script attributes win over inherited fields with the same name because they are
            // searched first.
            if(script.scriptAttributes != null) {
                for (org.ValreRix.NodeScriptV2.Attribute scriptAtt : script.scriptAttributes.attributes) {
                    if (scriptAtt.name.equals(result.name)) {
                        log("Attribute match " + scriptAtt.name + " type name ");
                        return scriptAtt.getClassType(script);
                    }
                }
            }

            if (script.extendsType != null) {
                // The extended type is resolved by name; if that lookup gives null, inherited
                // members are not searched.
                Class superType = JCompillerUtils.search(script.extendsType);

                if (superType != null) {
                    Field fields[] = superType.getFields();

                    for (Field f : fields) {
                        if (f.getName().equals(result.name)) {
                            log("Super Attribute match " + result.name + " type name ");
                            return f.getType();
                        }
                    }
                }
            }
        } else if (result.type == Result.Type.Method) {
            // A script method's return type is held as a name, so it is resolved by search and can
            // come back null.
            for (org.ValreRix.NodeScriptV2.Method scriptMethod : script.methods) {
                if (scriptMethod.name.equals(result.name)) {
                    log("Method match (" + scriptMethod.name + ") return type (" + scriptMethod.returnType + ")");
                    return JCompillerUtils.search(scriptMethod.returnType);
                }
            }

            if (script.extendsType != null) {
                Class superType = JCompillerUtils.search(script.extendsType);

                if (superType != null) {
                    Method methods[] = superType.getMethods();

                    for (Method m : methods) {
                        if (m.getName().equals(result.name)) {
                            log("Super Method match " + result.name + " return type (" + m.getReturnType().getName() + ")");
                            return m.getReturnType();
                        }
                    }
                }
            }

        } else if (result.type == Result.Type.NewConstructor) {
            // For a constructor call the result's name is the class, so that class is the type.
            Class clazz = JCompillerUtils.search(result.name);

            if (clazz != null) {
                log("Constructor match " + result.name + " return type (" + clazz.getName() + ")");
                return clazz;
            }

        } else if (result.type == Result.Type.StaticClass) {
            // A static class reference resolves to the named class, by the same lookup as a
            // constructor call.
            Class clazz = JCompillerUtils.search(result.name);

            if (clazz != null) {
                log("Static class found " + result.name + " type name");
                return clazz;
            }

        } else if (result.type == Result.Type.PrimitiveDirect) {
            // Literal values map to primitive classes, except String, which maps to String.class.
            if (result.primitiveType == Result.PrimitiveType.String) return String.class;
            if (result.primitiveType == Result.PrimitiveType.Float) return float.class;
            if (result.primitiveType == Result.PrimitiveType.Int) return int.class;
            if (result.primitiveType == Result.PrimitiveType.Double) return double.class;
            if (result.primitiveType == Result.PrimitiveType.Long) return long.class;
            if (result.primitiveType == Result.PrimitiveType.Byte) return byte.class;
            if (result.primitiveType == Result.PrimitiveType.Char) return char.class;
            if (result.primitiveType == Result.PrimitiveType.Boolean) return boolean.class;

            // Reached for a primitive kind with no mapping above.
            throw new IllegalArgumentException("The primitiveType " + result.primitiveType + " was not registered here!!");

        } else {
            throw new IllegalArgumentException("The type " + result.type + " was not registered here!!");
        }

        // Reached when a handled result kind finds no match.
        return null;
    }

    /**
     * Groups methods by name in order of first appearance, adding each overload as an
     * AvailableCall; a null filter keeps every method. For example, set(int), get(), set(float)
     * gives set with two calls, then get with one. Each method is compared against every group
     * built so far.
     */
    public static List<MergedMethod> mergedMethods(Method[] methods, Filter filter) {
        List<MergedMethod> list = new LinkedList<>();

        for (Method method : methods) {
            if (filter != null && !filter.include(method)) continue;

            boolean found = false;

            for (MergedMethod merged : list) {
                if (merged.name.equals(method.getName())) {
                    merged.appendCall(new AvailableCall(method.getParameterTypes(), method.getReturnType()));
                    found = true;
                    break;
                }
            }

            if (!found) list.add(new MergedMethod(method.getName(), new AvailableCall(method.getParameterTypes(), method.getReturnType())));
        }

        return list;
    }

    /**
     * Same grouping as the array version, for a list of methods.
     */
    public static List<MergedMethod> mergedMethods(List<Method> methods, Filter filter) {
        List<MergedMethod> list = new LinkedList<>();

        for (Method method : methods) {
            if (filter != null && !filter.include(method)) continue;

            boolean found = false;

            for (MergedMethod merged : list) {
                if (merged.name.equals(method.getName())) {
                    merged.appendCall(new AvailableCall(method.getParameterTypes(), method.getReturnType()));
                    found = true;
                    break;
                }
            }

            if (!found) list.add(new MergedMethod(method.getName(), new AvailableCall(method.getParameterTypes(), method.getReturnType())));
        }

        return list;
    }

    /**
     * Formats one overload's signature by the rule below.
     */
    public static String createTittleFromMethodArguments(AvailableCall call) {
        return createTittleFromMethodArguments(call.arguments, call.returnType);
    }

    /**
     * Builds a signature label from simple class names. For example, int and String with void give
     * "(int, String) -> void", and null or no arguments give "() -> void". returnType must not be
     * null, since its simple name is always read.
     */
    public static String createTittleFromMethodArguments(Class[] arguments, Class returnType) {
        if (arguments == null || arguments.length == 0) {
            return "() -> " + returnType.getSimpleName();
        } else {
            String result = "(";

            for (int a = 0; a < arguments.length; a++) {
                Class parameterType = arguments[a];

                result += parameterType.getSimpleName();

                // A separator follows every argument except the last.
                if (a < arguments.length - 1) result += ", ";
            }

            result += ") -> " + returnType.getSimpleName();

            return result;
        }
    }
}
