/*
 * Bridges reflected Java members to flow-editor arguments. Classes are resolved by name through
 * JCompillerUtils, methods are picked by name with a listener choosing among overloads, and stored
 * arguments are matched to parameters by exact type name. The two generateArguments overloads
 * rebuild a caller's Argument list in place so it mirrors a method's or constructor's parameters.
 * Each argument gets a type name, a GUID, an input entry labelled from the MethodArgs annotation
 * and an input connectable point, and problems along the way are printed without stopping the
 * rebuild.
 */
package org.ValreRix.ThermalFlow.Disassembler;

import JAVARuntime.MethodArgs;

import android.os.Build;

import com.valrerix.enginestable.Core.Components.JCompiler.JCompillerUtils;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Elements.FlowElement;
import org.ValreRix.ThermalFlow.Elements.Utils.Argument;
import org.ValreRix.ThermalFlow.Utils.GUIDUtils;

public class TFJavaDisassembler {
    /**
     * Resolves the class from the plain string form of the reference and leaves the lookup itself
     * to JCompillerUtils.search.
     */
    public static Class find(OHString ref) {
        return JCompillerUtils.search(ref.toString());
    }

    /**
     * Scans public methods, inherited ones included, for the given name. The first same-named
     * method seen is kept as a fallback, and the listener is asked about each same-named method in
     * turn; the first it accepts is returned at once. If it accepts none, the fallback is
     * returned, and null comes back when no method has the name. With overloads foo(int) and
     * foo(String) and a listener that accepts only String, foo(String) wins. Because getMethods
     * has no fixed order, the fallback for a listener that accepts nothing can be either overload.
     */
    public static Method getMethod(Class cls, OHString name, MethodSearchListener methodSearchListener) {
        Method[] methods = cls.getMethods();
        Method validMethod = null;
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            String methodName = method.getName();
            if (name.equals(methodName)) {
                if (validMethod == null) {
                    validMethod = method;
                }
                if (methodSearchListener.onMethod(method)) {
                    return method;
                }
            }
        }
        return validMethod;
    }

    public static int parametersCount(Method method) {
        // getParameterCount exists only from API level 26 (Android O), so older devices count the
        // parameter type array instead, with the same result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return method.getParameterCount();
        } else {
            return method.getParameterTypes().length;
        }
    }

    /**
     * Arguments match when the counts agree and each stored classType equals the parameter's
     * Class.getName, position by position.
     */
    public static boolean compareParameters(Method method, List<Argument> arguments) {
        Class[] methodArguments = method.getParameterTypes();
        if (methodArguments.length != arguments.size()) {
            return false;
        }

        if (methodArguments.length == 0) {
            return true;
        }
        for (int i = 0; i < methodArguments.length; i++) {
            Class methodArgumentType = methodArguments[i];
            Argument argument = arguments.get(i);

            OHString argumentType = argument.classType;
            // An argument with no recorded type never matches.
            if (argumentType == null) {
                return false;
            }

            String methodArgumentTypeString = methodArgumentType.getName();
            if (!argumentType.equals(methodArgumentTypeString)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same rules as the Method version, applied to a constructor's parameter types.
     */
    public static boolean compareParameters(Constructor constructor, List<Argument> arguments) {
        Class[] methodArguments = constructor.getParameterTypes();
        if (methodArguments.length != arguments.size()) {
            return false;
        }

        if (methodArguments.length == 0) {
            return true;
        }
        for (int i = 0; i < methodArguments.length; i++) {
            Class methodArgumentType = methodArguments[i];
            Argument argument = arguments.get(i);

            OHString argumentType = argument.classType;
            if (argumentType == null) {
                return false;
            }

            String methodArgumentTypeString = methodArgumentType.getName();
            if (!argumentType.equals(methodArgumentTypeString)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reshapes the caller's list in place. An Argument already at an index is reused, so its guid
     * and exposeValue carry over; missing ones are appended and extras are dropped from the end.
     * For a method with parameters (int, String) and a list of three Arguments, the third is
     * removed and the first two are rewritten.
     */
    public static void generateArguments(Class cls, Method method, List<Argument> arguments, EditorListener listener, FlowElement father) {
        Class[] methodArguments = method.getParameterTypes();
        // A parameterless method leaves an empty list and skips the annotation check entirely.
        if (methodArguments.length <= 0) {
            arguments.clear();
            return;
        }

        while (arguments.size() < methodArguments.length) {
            arguments.add(new Argument());
        }

        while (arguments.size() > methodArguments.length) {
            arguments.remove(arguments.size() - 1);
        }

        // Annotation problems are only reported, argument generation goes on
        MethodArgs methodArgs = method.getAnnotation(MethodArgs.class);
        if (methodArgs != null) {
            if (methodArgs.args().length != methodArguments.length) {
                try {
                    throw new DifferentCountMethodArgsException("Method " + method.getName() + " from " + cls.getName() + " has different args count");
                } catch (DifferentCountMethodArgsException ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            try {
                throw new MissingMethodArgsException("Method " + method.getName() + " from " + cls.getName() + " is missing MethodArgs annotation");
            } catch (MissingMethodArgsException ex) {
                ex.printStackTrace();
            }
        }

        for (int i = 0; i < methodArguments.length; i++) {
            Class methodArgumentType = methodArguments[i];
            // The entry label comes from the annotation when it has a name at this index,
            // otherwise it is the literal Unknown name. With three parameters and two annotated
            // names, the third parameter gets the fallback.
            String argumentName = methodArgs != null && i < methodArgs.args().length ? methodArgs.args()[i] : "Unknown name";
            Argument arg = arguments.get(i);

            arg.idx = i;
            // Both classType and name receive the parameter's type name; the annotation label goes
            // only to the entry.
            arg.classType.set(methodArgumentType.getName());
            // A reused Argument keeps its GUID and only new ones get a fresh one; the connectable
            // point below is built with this GUID.
            if (arg.guid == null) {
                arg.guid = GUIDUtils.newGUID();
            }
            arg.name.set(methodArgumentType.getName());

            try {
                arg.entry = TFJavaEntryConstructor.newMidEntry(new OHString(argumentName), ConnectablePoint.Type.In, methodArgumentType);

                // A previously exposed value is reloaded into the newly created entry.
                if (arg.exposeValue != null) {
                    arg.entry.loadExposedValue(arg.exposeValue);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                arg.connectablePoint = TFJavaEntryConstructor.newConnectablePoint(arg.guid, ConnectablePoint.Type.In, methodArgumentType, new Vector2(-1.0f, 0.0f), listener, father);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Ties the entry to the point created for the same parameter.
            arg.entry.setConnectablePoint(arg.connectablePoint);
        }
    }

    /**
     * Constructor counterpart of the method version, with the same resizing, naming, GUID and
     * fallback rules, and its log messages name only the class. The annotation result is cast
     * because getAnnotation on a raw Constructor returns plain Annotation.
     */
    public static void generateArguments(Class cls, Constructor constructor, List<Argument> arguments, EditorListener listener, FlowElement father) {
        Class[] methodArguments = constructor.getParameterTypes();
        if (methodArguments.length <= 0) {
            arguments.clear();
            return;
        }

        while (arguments.size() < methodArguments.length) {
            arguments.add(new Argument());
        }

        while (arguments.size() > methodArguments.length) {
            arguments.remove(arguments.size() - 1);
        }

        // Annotation problems are only reported, argument generation goes on
        MethodArgs methodArgs = (MethodArgs) constructor.getAnnotation(MethodArgs.class);
        if (methodArgs != null) {
            if (methodArgs.args().length != methodArguments.length) {
                try {
                    throw new DifferentCountMethodArgsException("Constructor from " + cls.getName() + " has different args count");
                } catch (DifferentCountMethodArgsException ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            try {
                throw new MissingMethodArgsException("Constructor from " + cls.getName() + " is missing MethodArgs annotation");
            } catch (MissingMethodArgsException ex) {
                ex.printStackTrace();
            }
        }

        for (int i = 0; i < methodArguments.length; i++) {
            Class methodArgumentType = methodArguments[i];
            String argumentName = methodArgs != null && i < methodArgs.args().length ? methodArgs.args()[i] : "Unknown name";
            Argument arg = arguments.get(i);

            arg.idx = i;
            arg.classType.set(methodArgumentType.getName());
            if (arg.guid == null) {
                arg.guid = GUIDUtils.newGUID();
            }
            arg.name.set(methodArgumentType.getName());

            try {
                arg.entry = TFJavaEntryConstructor.newMidEntry(new OHString(argumentName), ConnectablePoint.Type.In, methodArgumentType);

                if (arg.exposeValue != null) {
                    arg.entry.loadExposedValue(arg.exposeValue);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                arg.connectablePoint = TFJavaEntryConstructor.newConnectablePoint(arg.guid, ConnectablePoint.Type.In, methodArgumentType, new Vector2(-1.0f, 0.0f), listener, father);
            } catch (Exception e) {
                e.printStackTrace();
            }
            arg.entry.setConnectablePoint(arg.connectablePoint);
        }
    }
}
