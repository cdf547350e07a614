/*
 * Base class for one target language, with hooks for listing classes and events, loading a script
 * template, building Argument lists for methods and constructors, matching parameters, and looking
 * up classes and members by reflection. Every method throws RuntimeException. Because the class is
 * not abstract, a hook a subclass leaves out fails only when it is called, not at compile time.
 */
package org.ValreRix.ThermalFlow.Language;

import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

import org.ValreRix.ThermalFlow.Disassembler.ConstructorSearchListener;
import org.ValreRix.ThermalFlow.Disassembler.MethodSearchListener;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Elements.FlowElement;
import org.ValreRix.ThermalFlow.Elements.Utils.Argument;
import org.ValreRix.ThermalFlow.Language.Utils.ClassReference;
import org.ValreRix.ThermalFlow.Language.Utils.EventReference;
import org.ValreRix.ThermalFlow.ThermalFlowScript;

public class LanguageProvider {

    public LanguageParser getParser() {
        throw new RuntimeException("Override this method!");
    }

    public int getStaticClassesCount() {
        throw new RuntimeException("Override this method!");
    }

    public List<ClassReference> listAllStaticClasses() {
        throw new RuntimeException("Override this method!");
    }

    public List<ClassReference> listAllDynamicClasses() {
        throw new RuntimeException("Override this method!");
    }

    public int getDynamicClassesCount() {
        throw new RuntimeException("Override this method!");
    }

    /**
     * Events are listed per script, so both the count and the list take the ThermalFlowScript,
     * unlike the class listings.
     */
    public int getEventsCount(ThermalFlowScript thermalFlowScript) {
        throw new RuntimeException("Override this method!");
    }

    public List<EventReference> listAllEvents(ThermalFlowScript thermalFlowScript) {
        throw new RuntimeException("Override this method!");
    }

    public void loadTemplate(ThermalFlowScript thermalFlowScript) {
        throw new RuntimeException("Override this method!");
    }

    /**
     * Builds a single Argument for the method's return value from the target class, method and
     * source code.
     */
    public Argument generateReturnArgumentForMethod(Class classTarget, Method methodTarget, OHString sourceCode, EditorListener editorListener, FlowElement blockReflection) {
        throw new RuntimeException("Override this method!");
    }

    /**
     * Returns nothing, so argumentList is the only output and implementations fill the caller's
     * list; Java picks the Method or Constructor overload by the static type of the second
     * argument.
     */
    public void generateArguments(Class classTarget, Method methodTarget, List<Argument> argumentList, EditorListener editorListener, FlowElement blockReflection) {
        throw new RuntimeException("Override this method!");
    }

    public void generateArguments(Class classTarget, Constructor constructorTarget, List<Argument> argumentList, EditorListener editorListener, FlowElement blockReflection) {
        throw new RuntimeException("Override this method!");
    }

    /**
     * Each overload answers with a boolean for a member and an argument list.
     */
    public boolean compareParameters(Method method, List<Argument> argumentList) {
        throw new RuntimeException("Override this method!");
    }

    public boolean compareParameters(Constructor constructor, List<Argument> argumentList) {
        throw new RuntimeException("Override this method!");
    }

    /**
     * The lookups return the wrappers from this package, pairing the reflected member with a
     * drawClassName flag; the search listener is handed to the implementation.
     */
    public LanguageMethod getMethod(Class classReference, OHString methodName, MethodSearchListener methodSearchListener) {
        throw new RuntimeException("Override this method!");
    }

    public LanguageConstructor getConstructor(Class classReference, ConstructorSearchListener constructorSearchListener) {
        throw new RuntimeException("Override this method!");
    }

    /**
     * Resolves a Class from a name held in an OHString.
     */
    public Class find(OHString className) {
        throw new RuntimeException("Override this method!");
    }
}
