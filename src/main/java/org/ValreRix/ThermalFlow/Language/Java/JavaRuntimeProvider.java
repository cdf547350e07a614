/*
 * Supplies the visual scripting editor with Java runtime data: class lists, script events, a
 * starter graph, and reflection lookups for methods, constructors and class names. Static classes
 * are nine fixed entries labelled "Primitive" (eight primitive types plus String) followed by the
 * engine's official classes, while dynamic classes come from the user classes loaded by JCompiler.
 * Argument generation and parameter comparison are delegated to TFJavaDisassembler. Constructor
 * search and class lookup each try several sources in turn before returning null.
 */
package org.ValreRix.ThermalFlow.Language.Java;

import JAVARuntime.ClassCategory;
import JAVARuntime.Component;
import JAVARuntime.JavaThermalFlowStatics;
import JAVARuntime.Transform;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Core.Components.JCompiler.Classes.OfficialClass;
import com.valrerix.enginestable.Core.Components.JCompiler.JCompiler;
import com.valrerix.enginestable.Core.Components.JCompiler.LoadedClass;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.Disassembler.ConstructorSearchListener;
import org.ValreRix.ThermalFlow.Disassembler.MethodSearchListener;
import org.ValreRix.ThermalFlow.Disassembler.TFJavaDisassembler;
import org.ValreRix.ThermalFlow.Disassembler.TFJavaEntryConstructor;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Elements.EndPoints.EventElement;
import org.ValreRix.ThermalFlow.Elements.EndPoints.MethodCallElement;
import org.ValreRix.ThermalFlow.Elements.FlowElement;
import org.ValreRix.ThermalFlow.Elements.Utils.Argument;
import org.ValreRix.ThermalFlow.Language.LanguageConstructor;
import org.ValreRix.ThermalFlow.Language.LanguageMethod;
import org.ValreRix.ThermalFlow.Language.LanguageParser;
import org.ValreRix.ThermalFlow.Language.LanguageProvider;
import org.ValreRix.ThermalFlow.Language.Utils.ClassReference;
import org.ValreRix.ThermalFlow.Language.Utils.EventReference;
import org.ValreRix.ThermalFlow.ThermalFlowScript;

public class JavaRuntimeProvider extends LanguageProvider {
    /**
     * A single parser instance is created once and handed out by every getParser call.
     */
    private final JavaRuntimeParser parser = new JavaRuntimeParser();

    @Override
    public int getStaticClassesCount() {
        // The extra nine matches the fixed primitive and String entries added before the official
        // classes, so 40 official classes give a count of 49.
        return JCompiler.officialClassesCount()+9;
    }

    @Override
    public List<ClassReference> listAllStaticClasses() {
        // The list is wrapped with Collections.synchronizedList so that individual add and get
        // calls are synchronized on the list.
        List<ClassReference> classes = Collections.synchronizedList(new ArrayList<>());

        classes.add(new ClassReference(float.class,"Primitive"));
        classes.add(new ClassReference(int.class,"Primitive"));
        classes.add(new ClassReference(boolean.class,"Primitive"));
        classes.add(new ClassReference(String.class,"Primitive"));
        classes.add(new ClassReference(long.class,"Primitive"));
        classes.add(new ClassReference(double.class,"Primitive"));
        classes.add(new ClassReference(short.class,"Primitive"));
        classes.add(new ClassReference(char.class,"Primitive"));
        classes.add(new ClassReference(byte.class,"Primitive"));

        // Official classes are read by index, and null slots are skipped instead of producing a
        // reference.
        for (int i=0;i<JCompiler.officialClassesCount();i++){
            OfficialClass oc = JCompiler.officialClassAt(i);
            if (oc != null){
                // JavaThermalFlowStatics is the one class that does not use its annotation or
                // simple name: it is listed under the "ThermalFlow" category with the display name
                // "Utils".
                if (oc.getCls() != JavaThermalFlowStatics.class) {
                    // A ClassCategory annotation supplies one category string through cat();
                    // without it the category is null and the ClassReference keeps a null
                    // categories array.
                    ClassCategory clsCat = (ClassCategory) oc.getCls().getAnnotation(ClassCategory.class);
                    if (clsCat != null) {
                        classes.add(new ClassReference(oc.getCls(), clsCat.cat()));
                    } else {
                        classes.add(new ClassReference(oc.getCls(), (String) null));
                    }
                }else{
                    classes.add(new ClassReference(oc.getCls(), new String[]{"ThermalFlow"},new OHString("Utils")));
                }
            }
        }
        return classes;
    }

    @Override
    public int getDynamicClassesCount() {
        return JCompiler.userClassesCount();
    }

    @Override
    public List<ClassReference> listAllDynamicClasses() {
        List<ClassReference> classes = Collections.synchronizedList(new ArrayList<>());

        for (int i=0;i<JCompiler.userClassesCount();i++){
            LoadedClass lc = JCompiler.userClassAt(i);
            if (lc!=null){
                // User classes are categorised the same way as official classes, from the
                // ClassCategory annotation on the loaded class.
                ClassCategory clsCat = (ClassCategory)lc.classAddress.getAnnotation(ClassCategory.class);
                if (clsCat != null) {
                    classes.add(new ClassReference(lc.classAddress, clsCat.cat()));
                } else {
                    classes.add(new ClassReference(lc.classAddress, (String) null));
                }
            }
        }

        return classes;
    }

    @Override
    public int getEventsCount(ThermalFlowScript script) {
        // A null script counts as zero events; otherwise the full event list is built only to take
        // its size.
        if (script != null) {
            return script.listAllEvents(this).size();
        }
        return 0;
    }

    @Override
    public List<EventReference> listAllEvents(ThermalFlowScript script) {
        if (script != null) {
            return script.listAllEvents(this);
        }
        // A null script yields a new empty list rather than null, so callers can iterate without a
        // check.
        return new ArrayList<>();
    }


    @Override
    public void loadTemplate(ThermalFlowScript tf) {
        tf.setSuperClassName(Component.class.getName());

        MethodCallElement mce = new MethodCallElement(new OHString(Transform.class.getName()), new OHString("rotateInSeconds"));
        mce.position.set(100, 0);

        // Each argument needs its parameter index, name, type name, the value shown in the editor
        // and the literal written into code; the literal carries an f suffix because the parameter
        // type is float.
        Argument arg1 = new Argument();
        arg1.idx = 0;
        arg1.name.set("x");
        arg1.classType.set(float.class.getName());
        arg1.exposeValue.set("0.0");
        arg1.finalCodeString.set("0.0f");

        Argument arg2 = new Argument();
        arg2.idx = 1;
        arg2.name.set("y");
        arg2.classType.set(float.class.getName());
        arg2.exposeValue.set("45.0");
        arg2.finalCodeString.set("45.0f");

        Argument arg3 = new Argument();
        arg3.idx = 2;
        arg3.name.set("z");
        arg3.classType.set(float.class.getName());
        arg3.exposeValue.set("0.0");
        arg3.finalCodeString.set("0.0f");

        mce.getArgumentList().add(arg1);
        mce.getArgumentList().add(arg2);
        mce.getArgumentList().add(arg3);

        tf.addElement(mce);

        EventElement ee1 = new EventElement(new OHString("start"));
        ee1.position.set(0, 100);
        tf.addElement(ee1);

        EventElement ee2 = new EventElement(new OHString("repeat"));
        ee2.position.set(0, 0);
        tf.addElement(ee2);

        // Flow GUIDs are cloned before connecting, so the connection receives its own copies
        // rather than the elements' GUID objects.
        tf.connect(ee2.getOutFlowGUID().clone(), mce.getInFlowGUID().clone());
    }

    @Override
    public LanguageParser getParser() {
        // The provider is bound again on every call before the shared parser is returned.
        parser.setLanguageProvider(this);
        return parser;
    }

    @Override
    public Argument generateReturnArgumentForMethod(Class classScope, Method m, OHString redirectedPath, EditorListener el, FlowElement flowElement) {
        // A method that returns void produces no return argument, so the caller receives null and
        // no output pin is created.
        Argument arg = null;
        if (m.getReturnType() != void.class) {
            arg = new Argument();
            // An index of -1 marks the return value, apart from parameter arguments, which use
            // indices 0, 1, 2 and so on.
            arg.idx = -1;
            arg.classType.set(m.getReturnType().getName());
            // The redirected path is used both as the argument's GUID and as the GUID of its
            // connection point, which ties the two together.
            arg.guid = redirectedPath;
            arg.name.set(m.getReturnType().getName());

            try {
                // The mid entry and the connection point are built in separate try blocks; any
                // exception is printed and not rethrown, and the entry is then linked to the
                // connection point.
                arg.entry = TFJavaEntryConstructor.newMidEntry(new OHString("output"), ConnectablePoint.Type.Out, m.getReturnType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                arg.connectablePoint = TFJavaEntryConstructor.newConnectablePoint(redirectedPath, ConnectablePoint.Type.Out, m.getReturnType(), new Vector2(1f, 0f), el, flowElement);
            } catch (Exception e) {
                e.printStackTrace();
            }

            arg.entry.setConnectablePoint(arg.connectablePoint);
        }
        return arg;
    }

    @Override
    public void generateArguments(Class classScope, Method m, List<Argument> arguments, EditorListener el, FlowElement flowElement) {
        // Both generateArguments overloads and both compareParameters overloads pass their inputs
        // through to TFJavaDisassembler unchanged.
        TFJavaDisassembler.generateArguments(classScope, m, arguments, el, flowElement);
    }

    @Override
    public void generateArguments(Class classScope, Constructor constructor, List<Argument> arguments, EditorListener el, FlowElement flowElement) {
        TFJavaDisassembler.generateArguments(classScope, constructor, arguments, el, flowElement);
    }

    @Override
    public boolean compareParameters(Method classScope, List<Argument> arguments) {
        return TFJavaDisassembler.compareParameters(classScope, arguments);
    }

    @Override
    public boolean compareParameters(Constructor constructor, List<Argument> arguments) {
        return TFJavaDisassembler.compareParameters(constructor, arguments);
    }

    @Override
    public LanguageMethod getMethod(Class cls, OHString name, MethodSearchListener methodSearchListener) {
        Method m = TFJavaDisassembler.getMethod(cls, name, methodSearchListener);
        if (m != null) {
            // The LanguageMethod flag is false only for methods found on ThermalFlowScript itself
            // and true for every other class.
            if (cls == org.ValreRix.ThermalFlow.ThermalFlowScript.class){
                return new LanguageMethod(m,false);
            }
            return new LanguageMethod(m,true);
        }
        return null;
    }

    @Override
    public LanguageConstructor getConstructor(Class cls, ConstructorSearchListener constructorSearchListener) {
        // Only public constructors without IgnoreAutoComplete are considered. The first one the
        // listener accepts is returned; if the listener accepts none, the first eligible
        // constructor is used; if there are no eligible constructors, the result is null.
        LanguageConstructor returnableC = null;

        Constructor temp = null;
        // getDeclaredConstructors returns constructors in no particular order, so which one is
        // used as the fallback depends on that order.
        Constructor[] constructors = cls.getDeclaredConstructors();
        for (int i = 0; i < constructors.length; i++) {
            Constructor c = constructors[i];
            if (c != null) {
                if (c.getAnnotation(IgnoreAutoComplete.class) == null) {
                    if (Modifier.isPublic(c.getModifiers())) {
                        // Keeps the first eligible constructor as the fallback for when the
                        // listener rejects all of them.
                        if (temp == null) {
                            temp = c;
                        }
                        if (constructorSearchListener.onMethod(c)) {
                            return new LanguageConstructor(c,true);
                        }
                    }
                }
            }
        }

        if (temp != null) {
            returnableC = new LanguageConstructor(temp,true);
        }

        return returnableC;
    }

    @Override
    public Class find(OHString path) {
        // A null path, an empty path or the literal text "null" all mean no class.
        if (path == null || path.isEmpty() || path.equals("null")){
            return null;
        }
        // "Object" is matched directly because the bare name would not resolve through
        // Class.forName.
        if (path.equals("Object")) {
            return Object.class;
        }else{

        // The engine's own mapping is tried first; Class.forName is used only when that mapping
        // finds nothing.
        Class attemptResult = TFJavaDisassembler.find(path);
        if (attemptResult != null) {
            return attemptResult;
        } else {
            try {
                // Class.forName needs a fully qualified name; when it throws
                // ClassNotFoundException, the error is logged and the method falls through to
                // return null.
                return Class.forName(path.toString());
            } catch (ClassNotFoundException e) {
                System.out.println("Class not found with name (" + path + ")");
                e.printStackTrace();
            }
        }

        //Class is not mapped in engine!
        return attemptResult;
    }
    }
}
