package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils;

import java.lang.reflect.Parameter;

/**
 * One completion of the Java editor: a field (name and type), a method (name, return type and
 * parameters) or a constructor of target.
 */
public class Option {
    public String name;
    public Class type;
    public boolean isMethod;
    public int argumentsCount;
    public Class[] argumentTypes;
    public Parameter[] parameters;
    public boolean isConstructor;
    public Class target;

    public Option(String name, Class type) {
        this.name = name;
        this.type = type;
    }

    public Option(String name, Class type, boolean isMethod, int argumentsCount, Class[] argumentTypes) {
        this(name, type);
        this.isMethod = isMethod;
        this.argumentsCount = argumentsCount;
        this.argumentTypes = argumentTypes;
    }

    public Option(String name, Class type, boolean isMethod, int argumentsCount, Class[] argumentTypes, Parameter[] parameters) {
        this(name, type, isMethod, argumentsCount, argumentTypes);
        this.parameters = parameters;
    }

    public Option(String name, Class type, boolean isMethod, int argumentsCount, Class[] argumentTypes, boolean isConstructor, Class target) {
        this(name, type, isMethod, argumentsCount, argumentTypes);
        this.isConstructor = isConstructor;
        this.target = target;
    }

    public Option(String name, Class type, boolean isMethod, int argumentsCount, Class[] argumentTypes, Parameter[] parameters, boolean isConstructor, Class target) {
        this(name, type, isMethod, argumentsCount, argumentTypes, isConstructor, target);
        this.parameters = parameters;
    }

    /**
     * Text inserted for the option: the name, with "()" for a method or constructor (the caret
     * goes between them when it takes arguments).
     */
    public String insertion() {
        if (isMethod || isConstructor) {
            return name + "()";
        }
        return name;
    }

    /**
     * "(int, String) -> void" for methods and constructors, the type's simple name for fields.
     */
    public String describe() {
        if (isMethod || isConstructor) {
            StringBuilder builder = new StringBuilder("(");
            if (argumentTypes != null) {
                for (int i = 0; i < argumentTypes.length; i++) {
                    if (i > 0) builder.append(", ");
                    builder.append(argumentTypes[i].getSimpleName());
                    if (parameters != null && i < parameters.length && parameters[i].isNamePresent()) {
                        builder.append(' ').append(parameters[i].getName());
                    }
                }
            }
            builder.append(")");
            if (isMethod) builder.append(" -> ").append(type == null ? "void" : type.getSimpleName());
            return builder.toString();
        }
        return type == null ? "" : type.getSimpleName();
    }
}
