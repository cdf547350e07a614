/*
 * Translates a ThermalFlow script, which is a graph of flow elements joined by connections, into
 * the Java source of one class in package JAVARuntime. parseScript writes a field for each script
 * variable and then runs parseEvent on every event element. parseEvent walks the graph from the
 * event's out flow point through parseConnections and parseElement, which call each other
 * recursively and append statements to a shared ParsedEvent. Values passed between blocks live in
 * locals named after output point GUIDs, and each input finds them through the GUID at the far end
 * of its connections. Events that share a method name are merged into one overriding method.
 */
package org.ValreRix.ThermalFlow.Language.Java;

import android.content.Context;

import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import java.util.ArrayList;
import java.util.List;

import org.ValreRix.ThermalFlow.Connections.Connection;
import org.ValreRix.ThermalFlow.Disassembler.TFJavaEntryConstructor;
import org.ValreRix.ThermalFlow.Elements.EndPoints.BranchElement;
import org.ValreRix.ThermalFlow.Elements.EndPoints.ConstructorCallElement;
import org.ValreRix.ThermalFlow.Elements.EndPoints.EventElement;
import org.ValreRix.ThermalFlow.Elements.EndPoints.GetExternalVariableElement;
import org.ValreRix.ThermalFlow.Elements.EndPoints.GetVariableElement;
import org.ValreRix.ThermalFlow.Elements.EndPoints.LoopElement;
import org.ValreRix.ThermalFlow.Elements.EndPoints.MethodCallElement;
import org.ValreRix.ThermalFlow.Elements.EndPoints.SetVariableElement;
import org.ValreRix.ThermalFlow.Elements.FlowElement;
import org.ValreRix.ThermalFlow.Elements.Utils.Argument;
import org.ValreRix.ThermalFlow.Language.LanguageConstructor;
import org.ValreRix.ThermalFlow.Language.LanguageMethod;
import org.ValreRix.ThermalFlow.Language.LanguageParser;
import org.ValreRix.ThermalFlow.ThermalFlowScript;
import org.ValreRix.ThermalFlow.Variable.ThermalFlowVariable;

public class JavaRuntimeParser extends LanguageParser {
    /**
     * The @ in each marker is replaced by the event element's index in the script, so element 5 is
     * wrapped as //<Identity(5)> ... //>Identity(5)<. Because the markers are Java line comments,
     * they do not change the compiled code.
     */
    private static final String IDENTIFICATION_START = "//<Identity(@)>";
    private static final String IDENTIFICATION_END = "//>Identity(@)<";

    /**
     * Prefix for generated locals: a point GUID abc becomes the local ScopeVar_abc.
     */
    private static final String SCOPE_VARIABLE_PREFIX = "ScopeVar_";

    private static final String TAG = "JAVAThermalFlowParser";
    /**
     * One indentation level of three spaces. Nested bodies add one TAB per level, and parseScript
     * starts each event at six spaces.
     */
    private static final String TAB = "   ";
    private static final boolean ALLOW_LOG = false;

    public void log(String message) {
    }

    /**
     * Records the indices of the elements visited so far on the current path. The joined text is
     * written into generated error messages, so a runtime ThermalFlowError can name the chain of
     * blocks that led to it.
     */
    static class CallStack {
        final List<OHString> blocks = new ArrayList<>();

        void add(OHString key) {
            blocks.add(key);
        }

        void add(String key) {
            blocks.add(new OHString(key));
        }

        /**
         * Joins the entries with -> and adds no trailing separator, so blocks [2, 7, 9] give
         * 2->7->9.
         */
        OHString getUntilNow() {
            OHString s = new OHString();

            for (int i = 0; i < blocks.size(); i++) {
                OHString block = blocks.get(i);
                if (i > 0) {
                    s.concatLocal("->");
                }
                s.concatLocal(block);
            }
            return s;
        }
    }


    /**
     * A generated local: name is the ScopeVar_ name, and type is the class name used for its
     * declaration and for deciding whether a cast check is needed.
     */
    static class ScopeVariable {
        final OHString name, type;

        ScopeVariable(OHString name, OHString type) {
            this.name = name;
            this.type = type;
        }
    }


    /**
     * Keys a new local to an output point GUID, so any block whose input connects to that point
     * can find it again through genScopeVariableName.
     */
    private ScopeVariable createScopeVariable(OHString guid, OHString type) {
        return new ScopeVariable(genScopeVariableName(guid), type);
    }

    private OHString genScopeVariableName(OHString guid) {
        OHString s = new OHString(SCOPE_VARIABLE_PREFIX);

        s.concatLocal(guid);

        return s;
    }

    /**
     * Accumulates one event's generated body. code grows as the graph walk appends statements,
     * scopeVariables lists every local registered on the way in registration order, and callStack
     * tracks the path for error messages. Registration order matters because findLastVariable
     * treats a later entry as the more recent value.
     */
    static class ParsedEvent {
        final List<ScopeVariable> scopeVariables = new ArrayList<>();
        final OHString name = new OHString(), code = new OHString(), finalCode = new OHString();
        final CallStack callStack = new CallStack();

        void setName(OHString name) {
            this.name.set(name);
        }

        void addCode(OHString code) {
            this.code.concatLocal(code);
        }

        void addCode(String code) {
            this.code.concatLocal(code);
        }

        /**
         * Prepends rather than appends. parseEvent uses it after the walk to put the declarations,
         * the opening brace and the identity marker in front of the body.
         */
        void addCodeAtStart(OHString code) {
            this.code.concatLocalAtStart(code);
        }

        void addCodeAtStart(String code) {
            this.code.concatLocalAtStart(code);
        }

        void addScopeVariable(ScopeVariable variable) {
            this.scopeVariables.add(variable);
        }


        /**
         * Merges another event's locals into this one and appends that event's code after a
         * newline.
         */
        void addEvent(ParsedEvent e) {
            scopeVariables.addAll(e.scopeVariables);
            code.concatLocal("\n");
            code.concatLocal(e.code);
        }

        /**
         * Returns the first registered local with this name, or null. When one output point is
         * reached twice, the later objects with the same name are hidden behind the first.
         */
        ScopeVariable findVariable(OHString name) {
            for (int i = 0; i < scopeVariables.size(); i++) {
                ScopeVariable s = scopeVariables.get(i);
                if (s.name.equals(name)) {
                    return s;
                }
            }

            return null;
        }

        /**
         * From the candidates wired to one input, picks the one registered latest in this event,
         * so an input fed by several outputs reads the value generated most recently. Candidates
         * not registered here are ignored, and an empty list gives null.
         */
        ScopeVariable findLastVariable(List<ScopeVariable> list) {
            ScopeVariable last = null;
            int indexOfLast = -1;

            for (int i = 0; i < list.size(); i++) {
                ScopeVariable s = list.get(i);

                if (scopeVariables.contains(s)) {
                    // The <= lets a later candidate win. With candidates at positions 4 and 1 in
                    // scopeVariables, the one at position 4 is chosen whichever order they arrive
                    // in.
                    if (last == null || indexOfLast <= scopeVariables.indexOf(s)) {
                        indexOfLast = scopeVariables.indexOf(s);
                        last = s;
                    }
                }
            }


            return last;
        }
    }

    /**
     * Bundles the script and the Android context so the recursive calls pass a single object.
     * Every index lookup and connection search goes through script.
     */
    static class RecursionParameters {

        final ThermalFlowScript script;
        final Context context;

        RecursionParameters(ThermalFlowScript script, Context context) {
            this.script = script;
            this.context = context;
        }
    }

    /**
     * Uses findElementIndex so the marker number matches the element's position in the script.
     */
    private OHString generateIdentificationStart(RecursionParameters p, FlowElement e) {
        return new OHString(IDENTIFICATION_START.replace("@", "" + p.script.findElementIndex(e)));
    }

    private OHString generateIdentificationEnd(RecursionParameters p, FlowElement e) {
        return new OHString(IDENTIFICATION_END.replace("@", "" + p.script.findElementIndex(e)));
    }

    /**
     * Wraps generated statements in a try block whose catch clauses turn any failure into a
     * ThermalFlowError carrying this block's index and the call stack. The call stack is the one
     * at generation time, not at run time. Callers append this after their null and cast checks,
     * so those checks throw their own messages outside the try.
     */
    private OHString captureExceptions(RecursionParameters p, FlowElement e, OHString code, OHString tabs, ParsedEvent ev) {
        int index = p.script.findElementIndex(e);
        OHString tab = new OHString();

        tab.concatLocal(tabs + "try{\n");
        // The code already carries the caller's indentation, so this TAB indents its first line
        // one more level under try.
        tab.concatLocal(TAB + code);
        tab.concatLocal(tabs + "} catch (Exception e){\n");
        // A ThermalFlowError from a deeper block is rethrown with its own message and call stack,
        // so the innermost block's location is what gets reported.
        tab.concatLocal(tabs + TAB + "if (e instanceof ThermalFlowError){\n");
        tab.concatLocal(tabs + TAB + TAB + "ThermalFlowError te = (ThermalFlowError)e;\n");
        tab.concatLocal(tabs + TAB + TAB + "throw new ThermalFlowError(te.getMessage(), te.getCallStack());\n");
        tab.concatLocal(tabs + TAB + "} else {\n");
        // Any other Exception becomes a new ThermalFlowError with the cause attached. For block 12
        // reached via 3->7, the message is Internal error at block: 12 and the stack is 3->7->12.
        tab.concatLocal(tabs + TAB + TAB + "throw new ThermalFlowError(\"Internal error at block: " + index + "\", \"" + ev.callStack.getUntilNow() + "->" + index + "\", e);\n");
        tab.concatLocal(tabs + TAB + "}\n");
        // java.lang.Error is caught separately because catch (Exception) does not cover it, and it
        // is wrapped the same way.
        tab.concatLocal(tabs + "} catch (java.lang.Error e){\n");
        tab.concatLocal(tabs + TAB + "throw new ThermalFlowError(\"Internal error at block: " + index + "\", \"" + ev.callStack.getUntilNow() + "->" + index + "\", e);\n");
        tab.concatLocal(tabs + "}\n");

        return tab;
    }

    /**
     * Builds the comma-separated argument text for a method call, one entry per Argument, each
     * prefixed with a cast to the reflected parameter type. An argument wired to an earlier output
     * uses that output's local; otherwise its finalCodeString is used as written.
     */
    private OHString parseArguments(List<Argument> m, RecursionParameters p, ParsedEvent ev, LanguageMethod m2) {
        OHString code = new OHString();
        Class<?>[] paramz = m2.javaMethod.getParameterTypes();

        for (int i = 0; i < m.size(); i++) {
            Argument a = m.get(i);

            if (i > 0) {
                code.concatLocal(", ");
            }
            // Connections are searched in both directions, and each far-end GUID becomes a
            // candidate local name. Only names already registered in this event count, so outputs
            // of blocks not generated yet are skipped.
            List<Connection> conns = p.script.findAllConnectionsInAnyDirection(a.guid);
            List<ScopeVariable> possibles = new ArrayList<>();

            for (int i2 = 0; i2 < conns.size(); i2++) {
                Connection co = conns.get(i2);
                ScopeVariable found = ev.findVariable(genScopeVariableName(co.getOther(a.guid)));
                if (found != null) {
                    log("Found variable:" + found.name);
                    possibles.add(found);
                }
            }

            // Argument i is cast to paramz[i], so the reflected parameters must line up with the
            // argument list by position. An int parameter fed by ScopeVar_abc yields
            // (int)ScopeVar_abc.
            Class<?> type = paramz[i];
            ScopeVariable last = ev.findLastVariable(possibles);

            if (last != null) {
                log("Found last variable:" + last.name);
                code.concatLocal("(" + type.getCanonicalName() +")" + last.name);
            } else {
                code.concatLocal("(" + type.getCanonicalName() +")" + a.finalCodeString);
            }
        }

        return code;
    }

    /**
     * Resolves arguments the same way as the method overload, but takes the parameter types from
     * the reflected constructor.
     */
    private OHString parseArguments(List<Argument> m, RecursionParameters p, ParsedEvent ev, LanguageConstructor m2) {
        OHString code = new OHString();
        Class<?>[] paramz = m2.javaConstructor.getParameterTypes();

        for (int i = 0; i < m.size(); i++) {
            Argument a = m.get(i);

            if (i > 0) {
                code.concatLocal(", ");
            }
            List<Connection> conns = p.script.findAllConnectionsInAnyDirection(a.guid);
            List<ScopeVariable> possibles = new ArrayList<>();

            for (int i2 = 0; i2 < conns.size(); i2++) {
                Connection co = conns.get(i2);
                ScopeVariable found = ev.findVariable(genScopeVariableName(co.getOther(a.guid)));
                if (found != null) {
                    log("Found variable:" + found.name);
                    possibles.add(found);
                }
            }

            Class<?> type = paramz[i];
            ScopeVariable last = ev.findLastVariable(possibles);

            if (last != null) {
                log("Found last variable:" + last.name);
                code.concatLocal("(" + type.getCanonicalName() + ")" + last.name);
            } else {
                code.concatLocal("(" + type.getCanonicalName() + ")" + a.finalCodeString);
            }
        }

        return code;
    }

    /**
     * Resolves one input to a Java expression: the most recent connected local if there is one,
     * else the fallback code passed in, else the text null.
     */
    private OHString parseInput(OHString inputGuid, OHString otherIncompatibleInput, RecursionParameters p, ParsedEvent ev) {
        OHString code = new OHString();


        List<Connection> conns = p.script.findAllConnectionsInAnyDirection(inputGuid);
        List<ScopeVariable> possibles = new ArrayList<>();

        for (int i = 0; i < conns.size(); i++) {
            Connection co = conns.get(i);
            ScopeVariable found = ev.findVariable(genScopeVariableName(co.getOther(inputGuid)));
            if (found != null) {
                log("Found variable:" + found.name);
                possibles.add(found);
            }
        }

        ScopeVariable last = ev.findLastVariable(possibles);

        if (last != null) {
            log("Found last variable:" + last.name);
            code.concatLocal(last.name);
        } else {
            if (otherIncompatibleInput != null) {
                code.concatLocal(otherIncompatibleInput);
            } else {
                code.concatLocal("null");
            }
        }




        return code;
    }

    /**
     * Emits the code for one block, registers its output locals, pushes its index onto the call
     * stack and then follows its out flow points, so blocks are generated in depth-first flow
     * order. A block's statements are appended before its successors are visited, so they come
     * earlier in the text than anything that reads them.
     */
    private void parseElement(FlowElement e, RecursionParameters p, ParsedEvent ev, OHString lastGuid, OHString tab) {

        if (e instanceof GetVariableElement) {

            GetVariableElement ge = (GetVariableElement) e;
            int index = p.script.findElementIndex(ge);

            // The variable is looked up by name through the language provider. The generated
            // statement copies its current value into a local keyed by the return output GUID.
            ThermalFlowVariable var = p.script.findVariableAnywhere(getLanguageProvider(), ge.variableName);

            if (var != null) {
                ScopeVariable s = createScopeVariable(ge.returnOutGUID, var.getTypeClassName());
                ev.addScopeVariable(s);

                ev.addCode(tab.toString() + s.name + " = " + var.getName() + ";\n");
            } else {
                // When the variable is unknown, a local of type Object is still registered but
                // never assigned. Downstream inputs then resolve to it and read its declared
                // initializer instead of producing an undefined name.
                ev.addScopeVariable(createScopeVariable(ge.returnOutGUID, new OHString(Object.class.getName())));
                log("Failed to find variable at parseElement(JavRuntimeParser) thermal flow, getVariableElement condition, var nam:" + ge.variableName);
            }

            // The index is pushed after this block's own code is generated, so only the blocks
            // that follow include it in their error call stacks.
            ev.callStack.add("" + index);
            for (int i = 0; i < ge.outFlowPointCount(); i++) {
                OHString g = ge.getOutFlowPointGUID(i);
                parseConnections(p, ev, g, tab);
            }
        } else if (e instanceof GetExternalVariableElement) {

            GetExternalVariableElement ge = (GetExternalVariableElement) e;
            int index = p.script.findElementIndex(ge);

            OHString expression = null;
            OHString instance = null;
            OHString code = null;

            // Short type name used only in error messages, with the JAVARuntime. prefix removed.
            OHString simpleInstanceTypeName = new OHString(ge.classTypeName.toString().replace("JAVARuntime.", ""));

            // A connected local whose type equals classTypeName is used as is. A local of another
            // type is cast and preceded by a runtime isAssignableFrom check that throws a
            // ThermalFlowError naming both types. With no connected local, the instance code or
            // the text null is used.
            if (ge.instanceInGUID != null) {
                List<Connection> conns = p.script.findAllConnectionsInAnyDirection(ge.instanceInGUID);
                List<JavaRuntimeParser.ScopeVariable> possibles = new ArrayList<>();

                for (int i = 0; i < conns.size(); i++) {
                    Connection co = conns.get(i);
                    JavaRuntimeParser.ScopeVariable found = ev.findVariable(genScopeVariableName(co.getOther(ge.instanceInGUID)));
                    if (found != null) {
                        log("Found variable:" + found.name);
                        possibles.add(found);
                    }
                }

                ScopeVariable scope = ev.findLastVariable(possibles);

                if (scope != null) {
                    log("Found last variable:" + scope.name);
                    instance = scope.name;
                    if (scope.type.equals(ge.classTypeName)) {
                        expression = scope.name;
                    } else {
                        // instance keeps the uncast local for the null check, while expression
                        // carries the cast used in the field read.
                        expression = new OHString("((" + ge.classTypeName + ")" + scope.name + ")");
                        code = new OHString();
                        code.concatLocal(tab + "if(!" + ge.classTypeName + ".class.isAssignableFrom(" + scope.name + ".getClass())){\n");
                        code.concatLocal(tab + TAB + "throw new ThermalFlowError(\"Can't cast the instance of " + scope.type.toString().replace("JAVARuntime.", "") + " to type " + ge.classTypeName.toString().replace("JAVARuntime.", "") + " while getting variable (" + ge.variableName + ") on block: " + index + "\", \"" + ev.callStack.getUntilNow() + "->" + index + "\");\n");
                        code.concatLocal(tab + "}\n");
                    }
                } else {
                    if (ge.finalCodeinstanceInput != null && !ge.finalCodeinstanceInput.isEmpty()) {
                        instance = ge.finalCodeinstanceInput.clone();
                    } else {
                        instance = new OHString("null");
                    }

                    expression = instance;
                }
            }

            OHString finaHolder = new OHString("");
            finaHolder.concatLocal(tab + "if(" + instance + " == null){\n");
            finaHolder.concatLocal(tab + TAB + "throw new ThermalFlowError(\"Can't get variable (" + ge.variableName + ") on a null " + simpleInstanceTypeName + " on block: " + index + "\", \"" + ev.callStack.getUntilNow() + "->" + index + "\");\n");
            finaHolder.concatLocal(tab + "}\n");

            // The cast check goes after the null check because it calls getClass() on the
            // instance.
            if (code != null) {
                finaHolder.concatLocal(code);
            }

            // A field read is generated only when the expression is set and is not the literal
            // null. Otherwise only the checks are emitted, and no local is registered for the
            // return output.
            if (expression != null && !expression.equals("null")) {
                ScopeVariable r = createScopeVariable(ge.returnOutGUID, ge.returnOutClassType);
                ev.addScopeVariable(r);

                // The read assigns expression.variableName to a new local typed by
                // returnOutClassType, inside captureExceptions so that a failure reports this
                // block.
                finaHolder.concatLocal(captureExceptions(p, e, new OHString("" + tab + r.name + " = " + expression + "." + ge.variableName + ";\n"), tab, ev));
                ev.addCode(finaHolder);
            } else {
                ev.addCode(finaHolder);
            }

            ev.callStack.add("" + index);
            for (int i = 0; i < ge.outFlowPointCount(); i++) {
                OHString g = ge.getOutFlowPointGUID(i);
                parseConnections(p, ev, g, tab);
            }
        } else if (e instanceof SetVariableElement) {
            SetVariableElement ge = (SetVariableElement) e;
            int index = p.script.findElementIndex(ge);

            // When there is no target expression, nothing is emitted, but the index is still
            // pushed and the successors are still followed.
            if (ge.finalVarCode != null) {
                OHString value = parseInput(ge.valueInGUID, ge.finalValueCode, p, ev);

                // The instanceof guard is emitted only when a target type is given and validation
                // is enabled. The cast on the assignment is emitted only when a target type is given.
                if (ge.finalVarTypeCode != null && !ge.finalVarTypeCode.isEmpty()) {
                    if (ge.useConditionValidation) {
                        OHString code = new OHString();
                        code.concatLocal(tab + "if(!(" + value + " instanceof " + ge.finalVarTypeCode + ")){\n");
                        code.concatLocal(tab + TAB + "throw new ThermalFlowError(\"Can't cast the value to type " + ge.finalVarTypeCode.toString().replace("JAVARuntime.", "") + " while calling (setVariable) on block: " + index + "\", \"" + ev.callStack.getUntilNow() + "->" + index + "\");\n");
                        code.concatLocal(tab + "}\n");

                        ev.addCode(code);
                    }

                }

                // Writes target = value, with (type) put before the value when a target type is
                // given; for example, x = (Float)ScopeVar_abc;.
                ev.addCode("" + tab + ge.finalVarCode + " = " + (ge.finalVarTypeCode != null && !ge.finalVarTypeCode.isEmpty() ? "(" + ge.finalVarTypeCode + ")" : "") + value + ";\n");
            } else {
                log("the setVariable:finalVarCode attribute is null");
            }

            ev.callStack.add("" + index);
            for (int i = 0; i < ge.outFlowPointCount(); i++) {
                OHString g = ge.getOutFlowPointGUID(i);
                parseConnections(p, ev, g, tab);
            }
        } else if (e instanceof LoopElement) {
            LoopElement ge = (LoopElement) e;
            int index = p.script.findElementIndex(ge);

            // The loop counter is an int local keyed by the return output, so blocks inside the
            // loop can read the current iteration through it.
            ScopeVariable countVar = createScopeVariable(ge.returnOutGUID, new OHString(int.class.getName()));
            ev.addScopeVariable(countVar);

            // The bound comes from the count input. When there is no count code at all, the bound
            // is 0 and the body never runs.
            OHString maxCount = null;
            if (ge.finalCountCode != null) {
                maxCount = parseInput(ge.countInGUID, ge.finalCountCode, p, ev);
            } else {
                maxCount = new OHString("0");
            }

            String count = countVar.name.toString();

            // The counter is declared with the other locals at the top of the event, so the loop
            // header only assigns it: for(ScopeVar_g=0;ScopeVar_g<10;ScopeVar_g++){.
            ev.addCode(tab + "for(" + count + "=0;" + count + "<" + maxCount + ";" + count + "++){\n");

            ev.callStack.add("" + index);
            for (int i = 0; i < ge.outFlowPointCount(); i++) {
                OHString g = ge.getOutFlowPointGUID(i);
                // Every out flow point is generated inside the loop body one level deeper, so all
                // successors run once per iteration.
                parseConnections(p, ev, g, tab.concat(TAB));
            }
            // The brace is closed only after the recursive walk returns, because everything
            // reachable from the loop's outputs is appended in between.
            ev.addCode(tab + "}\n");

        } else if (e instanceof MethodCallElement) {

            MethodCallElement ge = (MethodCallElement) e;
            int index = p.script.findElementIndex(ge);

            OHString instance = null;
            OHString instanceExpression = null;
            OHString code = null;

            // true when the call has no instance argument (static call on the class)
            boolean hasInstance = false;

            OHString clazzName = ge.getClassName();
            OHString simpleInstanceTypeName = new OHString(clazzName.toString().replace("JAVARuntime.", ""));


            // Arguments are resolved before the instance, and both see the locals registered
            // before this block.
            LanguageMethod m = ge.findLanguageMethod(getLanguageProvider());
            OHString arguments = parseArguments(ge.getArgumentList(), p, ev, m);

            log("Arguments code:" + arguments);

            Argument instanceArgument = ge.getInstanceArgument();

            // The instance argument is resolved through its connections as for external variables.
            // instance holds the uncast local for the null check, and instanceExpression holds the
            // possibly cast receiver used in the call.
            if (instanceArgument != null) {
                List<Connection> conns = p.script.findAllConnectionsInAnyDirection(instanceArgument.guid);
                List<JavaRuntimeParser.ScopeVariable> possibles = new ArrayList<>();

                for (int i = 0; i < conns.size(); i++) {
                    Connection co = conns.get(i);
                    JavaRuntimeParser.ScopeVariable found = ev.findVariable(genScopeVariableName(co.getOther(instanceArgument.guid)));
                    if (found != null) {
                        log("Found variable:" + found.name);
                        possibles.add(found);
                    }
                }

                ScopeVariable scope = ev.findLastVariable(possibles);

                if (scope != null) {
                    log("Found last variable:" + scope.name);
                    instance = scope.name;
                    if (scope.type.equals(instanceArgument.classType)) {
                        instanceExpression = scope.name;
                    } else {
                        instanceExpression = new OHString("((" + instanceArgument.classType + ")" + scope.name + ")");
                        code = new OHString();
                        code.concatLocal(tab + "if(!" + instanceArgument.classType + ".class.isAssignableFrom(" + scope.name + ".getClass())){\n");
                        code.concatLocal(tab + TAB + "throw new ThermalFlowError(\"Can't cast the instance of " + scope.type.toString().replace("JAVARuntime.", "") + " to type " + instanceArgument.classType.toString().replace("JAVARuntime.", "") + " while calling (" + ge.getMethodName() + ") on block: " + index + "\", \"" + ev.callStack.getUntilNow() + "->" + index + "\");\n");
                        code.concatLocal(tab + "}\n");
                    }
                } else {
                    if (instanceArgument.finalCodeString != null && !instanceArgument.finalCodeString.isEmpty()) {
                        instanceExpression = instanceArgument.finalCodeString.clone();
                    } else {
                        instanceExpression = new OHString("null");
                    }

                    instance = instanceExpression;
                }
            } else if (ge.isStatic) {
                hasInstance = true;
                // The class name becomes the receiver, so the call is written as
                // Class.method(args) and the null check below is skipped.
                instanceExpression = new OHString(ge.getClassName());
            } else {
                // A block that the editor has not started yet has no instance argument: no
                // instance is set.
                instance = instanceExpression = new OHString("null");
            }

            OHString finaHolder = new OHString("");

            if (!hasInstance) {
                finaHolder.concatLocal(tab + "if(" + instance + " == null){\n");
                finaHolder.concatLocal(tab + TAB + "throw new ThermalFlowError(\"Can't call (" + ge.getMethodName() + ") on a null " + simpleInstanceTypeName + " on block: " + index + "\", \"" + ev.callStack.getUntilNow() + "->" + index + "\");\n");
                finaHolder.concatLocal(tab + "}\n");
            }

            if (code != null) {
                finaHolder.concatLocal(code);
            }

            // When the receiver is not the literal null, the call is generated inside
            // captureExceptions. Without a return argument it is a bare statement; otherwise its
            // result is assigned to a new local keyed by the return argument GUID.
            if (instanceExpression != null && !instanceExpression.equals("null")) {
                if (ge.getReturnArgument() == null) {
                    finaHolder.concatLocal(captureExceptions(p, e, new OHString("" + tab + instanceExpression + "." + ge.getMethodName() + "(" + arguments + ");\n"), tab, ev));
                    ev.addCode(finaHolder);
                } else {
                    Argument returnArgument = ge.getReturnArgument();

                    // The local's declared type is the return argument's classType, which
                    // parseEvent later resolves through the language provider.
                    ScopeVariable r = createScopeVariable(returnArgument.guid, returnArgument.classType);
                    ev.addScopeVariable(r);

                    finaHolder.concatLocal(captureExceptions(p, e, new OHString("" + tab + r.name + " = " + instanceExpression + "." + ge.getMethodName() + "(" + arguments + ");\n"), tab, ev));

                    ev.addCode(finaHolder);
                }
            } else {
                ev.addCode(finaHolder);
            }

            ev.callStack.add("" + index);
            for (int i = 0; i < ge.outFlowPointCount(); i++) {
                OHString g = ge.getOutFlowPointGUID(i);
                parseConnections(p, ev, g, tab);
            }
        } else if (e instanceof ConstructorCallElement) {
            ConstructorCallElement ge = (ConstructorCallElement) e;
            int index = p.script.findElementIndex(ge);

            OHString clazzName = ge.getClassName();

            // Arguments are cast to the reflected constructor's parameter types.
            LanguageConstructor m = ge.findLanguageConstructor(getLanguageProvider());
            OHString arguments = parseArguments(ge.getArgumentList(), p, ev, m);

            log("Arguments code:" + arguments);

            OHString finaHolder = new OHString("");

            Argument returnArgument = ge.getReturnArgument();

            // A constructor always yields a value, so the return argument is required here, and
            // its local is registered before the new expression is written.
            ScopeVariable r = createScopeVariable(returnArgument.guid, returnArgument.classType);
            ev.addScopeVariable(r);

            finaHolder.concatLocal(captureExceptions(p, e, new OHString("" + tab + r.name + " = new " + clazzName.toString() + "(" + arguments + ");\n"), tab, ev));
            ev.addCode(finaHolder);

            ev.callStack.add("" + index);
            for (int i = 0; i < ge.outFlowPointCount(); i++) {
                OHString g = ge.getOutFlowPointGUID(i);
                parseConnections(p, ev, g, tab);
            }
        } else if (e instanceof BranchElement) {
            BranchElement b = (BranchElement) e;
            int index = p.script.findElementIndex(b);

            // The condition is written inline: the branch's connected local, or
            // finalCodeBooleanValue when nothing usable is connected.
            ev.addCode(tab + "if(");

            List<Connection> conns = p.script.findAllConnectionsInAnyDirection(b.booleanGUID);
            log("branch connections " + conns.size());

            List<ScopeVariable> possibles = new ArrayList<>();

            for (int i = 0; i < conns.size(); i++) {
                Connection co = conns.get(i);
                ScopeVariable found = ev.findVariable(genScopeVariableName(co.getOther(b.booleanGUID)));
                if (found != null) {
                    log("Found variable:" + found.name);
                    possibles.add(found);
                }
            }

            ScopeVariable last = ev.findLastVariable(possibles);

            if (last != null) {
                log("Found last variable:" + last.name);
                ev.addCode(last.name);
            } else {
                ev.addCode(b.finalCodeBooleanValue);
            }

            ev.addCode("){\n");

            // Remembers the stack depth so that entries pushed while generating the true branch
            // can be removed before the false branch.
            int stackSize = ev.callStack.blocks.size();
            int countTrue = parseConnections(p, ev, b.getOutFlowPointGUID(0), tab.concat(TAB));
            log("branch true connections " + countTrue);
            // Clearing the sublist view removes those entries from the underlying list, so error
            // messages in the false branch do not list blocks from the true branch.
            ev.callStack.blocks.subList(stackSize, ev.callStack.blocks.size()).clear();

            ev.addCode(tab + "} else {\n");

            // Out flow point 1 is the false path, and its entries stay on the stack after this
            // call.
            int countFalse = parseConnections(p, ev, b.getOutFlowPointGUID(1), tab.concat(TAB));
            log("branch false connections " + countFalse);

            ev.addCode(tab + "}\n");

            // The branch's own index is pushed only after both arms, so errors raised inside
            // either arm do not include it.
            ev.callStack.add("" + index);
        } else {
            // Any element type without a case here stops parsing with a RuntimeException naming
            // its class.
            throw new RuntimeException("The element type " + e.getClass().getName() + " was not registered here!");
        }
    }

    /**
     * Follows every connection on a point to the element owning the far end and generates that
     * element; this is the recursion step between blocks. Returns how many connections were
     * followed, which is zero for an unconnected point.
     */
    private int parseConnections(RecursionParameters p, ParsedEvent ev, OHString lastGuid, OHString tabs) {
        List<Connection> conns = p.script.findAllConnectionsInAnyDirection(lastGuid);

        for (int i = 0; i < conns.size(); i++) {
            Connection c = conns.get(i);

            OHString other = c.getOther(lastGuid);

            // A connection with no far end, or a far end owned by no element, stops parsing with a
            // RuntimeException.
            if (other != null) {
                FlowElement e = p.script.findElementContainsConnectionPointGUID(other);

                if (e != null) {
                    parseElement(e, p, ev, lastGuid, tabs);
                } else {
                    throw new RuntimeException("the other element is null on the connection");
                }
            } else {
                throw new RuntimeException("The other point guid is null on the connection");
            }
        }

        return conns.size();
    }

    /**
     * Generates one event's body by walking from its out flow point. It then wraps the result as
     * identity start marker, opening brace, local declarations, body, closing brace and identity
     * end marker.
     */
    private ParsedEvent parseEvent(EventElement element, RecursionParameters p, OHString tabs) {
        int elementIndex = p.script.findElementIndex(element);

        ParsedEvent ev = new ParsedEvent();

        ev.setName(element.getMethodName());

        OHString tab = tabs.concat(TAB);

        ev.callStack.add("" + elementIndex);
        // The walk starts from out flow point 1 of the event, one level deeper than the braces,
        // with the event's own index as the first call stack entry.
        parseConnections(p, ev, element.getOutFlowPointGUID(1), tab);

        // Each insertion goes before the previous one, so walking the list backwards leaves the
        // declarations in registration order. With [A, B], B is inserted first and then A, giving
        // "A; B; body". Every scope variable name is declared once at the top with an initializer. A value
        // assigned only inside a branch or loop is then still definitely assigned wherever Java
        // reads it.
        for (int i = ev.scopeVariables.size() - 1; i >= 0; i--) {
            ScopeVariable s = ev.scopeVariables.get(i);
            // Only the first local registered under a name is declared. Otherwise a second object
            // with that name, from reaching one output point twice, would produce a duplicate
            // declaration.
            if (ev.findVariable(s.name) != s) {
                continue;
            }

            // When the provider cannot map the type name to a class, the stored type name is
            // written as is.
            Class<?> type = getLanguageProvider().find(s.type);
            ev.addCodeAtStart(tab.toString() + (type != null ? type.getCanonicalName() : s.type.toString()) + " " + s.name + " = " + TFJavaEntryConstructor.generateVariableInitializerFor(s.type, getLanguageProvider()) + ";\n");
        }
        // The braces make each event body its own Java block, so when parseScript merges several
        // events into one method, their locals with the same names do not clash.
        ev.addCodeAtStart(tabs + "{\n");

        ev.addCode(tabs + "}\n");

        // The identity markers are added last and outside the braces, so they become the first and
        // last lines of the event's text.
        ev.addCodeAtStart(tabs + "" + generateIdentificationStart(p, element) + "\n");
        ev.addCode(tabs + "" + generateIdentificationEnd(p, element) + "\n");

        return ev;
    }

    /**
     * Holds the parsed events only during one parseScript call; the list is cleared on entry and
     * again before returning.
     */
    final List<ParsedEvent> events = new ArrayList<>();


    /**
     * Builds the whole class text: the package line, the category annotation, and a class header
     * extending the script's super class. Then come one field per script variable and one
     * overriding method per distinct event name.
     */
    @Override
    public OHString parseScript(ThermalFlowScript script, Context context, OHString className) {
        events.clear();

        RecursionParameters rp = new RecursionParameters(script, context);

        OHString finalCode = new OHString();

        finalCode.concatLocal("package JAVARuntime;\n\n");

        finalCode.concatLocal("@ClassCategory(cat={\"Custom ThermalFlow Scripts\"})\n");
        finalCode.concatLocal("public class " + className + " extends " + script.getSuperClassName() + " {\n\n");

        //Class fields
        for (int i = 0; i < script.variableCount(); i++) {
            ThermalFlowVariable var = script.variableAt(i);
            // Visible variables become public fields and the others private. A field gets an
            // initializer only when initValueCode is set.
            String visibility = var.isVisible() ? "public" : "private";

            if (var.initValueCode == null) {
                finalCode.concatLocal(TAB + visibility + " " + var.getTypeClassName() + " " + var.getName() + ";\n");
            } else {
                finalCode.concatLocal(TAB + visibility + " " + var.getTypeClassName() + " " + var.getName() + " = " + var.initValueCode + ";\n");
            }
        }
        finalCode.concatLocal("\n");

        for (int i = 0; i < script.elementsCount(); i++) {
            FlowElement element = script.elementAt(i);
            if (element instanceof EventElement) {
                EventElement e = (EventElement) element;

                // Events are parsed in element order at an indentation of six spaces, two TAB
                // levels inside the class.
                ParsedEvent ev = parseEvent(e, rp, new OHString("      "));
                events.add(ev);
            }
        }

        // Merges events by name in first-seen order: events [onStart, onUpdate, onStart] give
        // onStart with both bodies in order, then onUpdate. Appending only the code is enough
        // because each body already carries its own declarations.
        List<ParsedEvent> combinedEvents = new ArrayList<>();
        for (int i = 0; i < events.size(); i++) {
            ParsedEvent e = events.get(i);

            boolean foundToCombine = false;
            for (int i2 = 0; i2 < combinedEvents.size(); i2++) {
                ParsedEvent e2 = combinedEvents.get(i2);

                if (e2.name.equals(e.name)) {
                    e2.addCode(e.code);
                    foundToCombine = true;
                    break;
                }
            }

            if (!foundToCombine) {
                combinedEvents.add(e);
            }
        }

        //Finally write the functions for the entry points
        for (int i = 0; i < combinedEvents.size(); i++) {
            ParsedEvent ev = combinedEvents.get(i);
            finalCode.concatLocal(TAB + "@Override\n");
            // Each method is written as a no-argument public void method with @Override, so each
            // event name has to match an overridable no-argument method of the super class for the
            // result to compile.
            finalCode.concatLocal(TAB + "public void " + ev.name + "(){\n");
            finalCode.concatLocal(ev.code);
            finalCode.concatLocal(TAB + "}\n\n");
        }


        finalCode.concatLocal("}\n");

        // Clearing again leaves no ParsedEvent held by the parser once the call returns.
        events.clear();

        log("SCRIPT\n" + finalCode);

        return finalCode;
    }
}
