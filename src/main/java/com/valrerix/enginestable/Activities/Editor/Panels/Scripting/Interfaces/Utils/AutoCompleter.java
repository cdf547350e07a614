/*
 * Builds autocomplete suggestions by reflecting over a Class: prefix-matching methods turn fields,
 * methods and constructors into Option entries, and exact-name lookups return a member's field
 * type or return type. Every member passes through a validate method, which drops anything
 * annotated with IgnoreAutoComplete. On API 26 and later, method and constructor options also
 * carry Parameter objects. listInsideClass scans both declared and public members, so public
 * members declared in the class itself are collected twice. mergeIdenticalOptions can then
 * collapse repeated non-method names while keeping every method entry.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils;

import android.os.Build;

import com.valrerix.enginestable.Core.Components.JCompiler.JCompillerUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

public class AutoCompleter {

    // Lists declared and public fields and methods of the class whose names start with the given prefix.
    @SuppressWarnings("JavaDoc")
    public static List<Option> listInsideClass(Class clss, String optionOnCourse){
        List<Option> options = new LinkedList<>();
        // Declared fields cover every access level of clss itself but nothing inherited. Matching
        // is case-sensitive, and an empty prefix matches every name.
        for(int c=0;c<clss.getDeclaredFields().length;c++){
            Field field = clss.getDeclaredFields()[c];
            if(field.getName().startsWith(optionOnCourse)){
                if(validateField(field)) {
                    options.add(new Option(field.getName(), field.getType()));
                }
            }
        }
        // Public fields include inherited ones and those from interfaces, so a public field
        // declared in clss is added a second time here.
        for(int c=0;c<clss.getFields().length;c++){
            Field field = clss.getFields()[c];
            if(field.getName().startsWith(optionOnCourse)){
                if(validateField(field)) {
                    options.add(new Option(field.getName(), field.getType()));
                }
            }
        }
        // Declared methods of any access level. For methods, the Option also takes the parameter
        // count and the parameter type array.
        for(int c=0;c<clss.getDeclaredMethods().length;c++){
            Method method = clss.getDeclaredMethods()[c];
            if(method.getName().startsWith(optionOnCourse)){
                if(validateMethod(method)){
                    // Executable.getParameters only exists from API 26, so older devices use the
                    // overload without Parameter objects.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                        options.add(new Option(method.getName(), method.getReturnType(), true, method.getParameterTypes().length, method.getParameterTypes(), method.getParameters()));
                    }else {
                        options.add(new Option(method.getName(), method.getReturnType(), true, method.getParameterTypes().length, method.getParameterTypes()));
                    }
                }
            }
        }
        // For a class, public methods include inherited ones such as Object's, so a prefix "to"
        // also yields toString.
        for(int c=0;c<clss.getMethods().length;c++){
            Method method = clss.getMethods()[c];
            if(method.getName().startsWith(optionOnCourse)){
                if(validateMethod(method)){
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                        options.add(new Option(method.getName(), method.getReturnType(), true, method.getParameterTypes().length, method.getParameterTypes(), method.getParameters()));
                    }else {
                        options.add(new Option(method.getName(), method.getReturnType(), true, method.getParameterTypes().length, method.getParameterTypes()));
                    }
                }
            }
        }
        return options;
    }

    // Lists only the public fields and methods of the class whose names start with the given prefix.
    @SuppressWarnings("JavaDoc")
    public static List<Option> listForClass(Class clss, String optionOnCourse){
        // Only public members, inherited ones included, so private and protected members declared
        // in clss are never offered here.
        List<Option> options = new LinkedList<>();
        for(int c=0;c<clss.getFields().length;c++){
            Field field = clss.getFields()[c];
            if(field.getName().startsWith(optionOnCourse)){
                if(validateField(field)) {
                    options.add(new Option(field.getName(), field.getType()));
                }
            }
        }
        for(int c=0;c<clss.getMethods().length;c++){
            Method method = clss.getMethods()[c];
            if(method.getName().startsWith(optionOnCourse)){
                if(validateMethod(method)){
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                        options.add(new Option(method.getName(), method.getReturnType(), true, method.getParameterTypes().length, method.getParameterTypes(), method.getParameters()));
                    }else {
                        options.add(new Option(method.getName(), method.getReturnType(), true, method.getParameterTypes().length, method.getParameterTypes()));
                    }
                }
            }
        }
        return options;
    }

    // Lists the public constructors, or a single parameterless option if the class is an interface.
    @SuppressWarnings("JavaDoc")
    public static List<Option> findConstructors(Class target){
        List<Option> options = new LinkedList<>();
        // An interface has no constructors to reflect on, so a single zero-argument entry named
        // after the interface stands in for it.
        if(target.isInterface()){
            options.add(new Option(target.getSimpleName(), void.class, false, 0, new Class[]{}, true, target));
        }else {
            // getConstructors returns only public constructors. Each accepted overload becomes its
            // own entry with a void return type, named by the simple class name.
            for (Constructor constructor : target.getConstructors()) {
                if (validateConstructor(constructor)) {
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                        options.add(new Option(target.getSimpleName(), void.class, false, constructor.getParameterTypes().length, constructor.getParameterTypes(), constructor.getParameters(), true, target));
                    }else {
                        options.add(new Option(target.getSimpleName(), void.class, false, constructor.getParameterTypes().length, constructor.getParameterTypes(), true, target));
                    }
                }
            }
        }
        return options;
    }

    // Returns the type of the declared field or method with the given name, or null.
    @SuppressWarnings("JavaDoc")
    public static Class findForClass(Class source, String searchFor){
        // Fields are checked before methods, so a field wins over a method with the same name. An
        // ignored match does not stop the search; the first accepted match returns.
        for(int c=0;c<source.getDeclaredFields().length;c++){
            Field field = source.getDeclaredFields()[c];
            if(field.getName().equals(searchFor)){
                if(validateField(field)) {
                    return field.getType();
                }
            }
        }
        for(int c=0;c<source.getDeclaredMethods().length;c++){
            Method method = source.getDeclaredMethods()[c];
            if(method.getName().equals(searchFor)){
                if(validateMethod(method)) {
                    return method.getReturnType();
                }
            }
        }
        // Null when nothing matches, including when every match carries IgnoreAutoComplete.
        return null;
    }

    // Like findForClass, but also searches public inherited fields and methods.
    @SuppressWarnings("JavaDoc")
    public static Class findForInsideClass(Class source, String searchFor){
        for(int c=0;c<source.getDeclaredFields().length;c++){
            Field field = source.getDeclaredFields()[c];
            if(field.getName().equals(searchFor)){
                if(validateField(field)) {
                    return field.getType();
                }
            }
        }
        // Reached only when no declared field matched. Inherited public fields are still tried
        // before any method.
        for(int c=0;c<source.getFields().length;c++){
            Field field = source.getFields()[c];
            if(field.getName().equals(searchFor)){
                if(validateField(field)) {
                    return field.getType();
                }
            }
        }
        for(int c=0;c<source.getDeclaredMethods().length;c++){
            Method method = source.getDeclaredMethods()[c];
            if(method.getName().equals(searchFor)){
                if(validateMethod(method)) {
                    return method.getReturnType();
                }
            }
        }
        // Inherited public methods are the last resort. With overloads, the return type of
        // whichever comes first in the unspecified reflection order is returned.
        for(int c=0;c<source.getMethods().length;c++){
            Method method = source.getMethods()[c];
            if(method.getName().equals(searchFor)){
                if(validateMethod(method)) {
                    return method.getReturnType();
                }
            }
        }
        return null;
    }

    @SuppressWarnings("JavaDoc")
    public static Class findClass(String searchKey){
        // Name resolution is handed off entirely to JCompillerUtils.search.
        return JCompillerUtils.search(searchKey);
    }

    @SuppressWarnings("JavaDoc")
    public static boolean validateField(Field field){
        // getAnnotation returns null when the annotation is absent, so a member is offered only
        // when it carries no runtime-visible IgnoreAutoComplete.
        IgnoreAutoComplete nullOrIgnore = field.getAnnotation(IgnoreAutoComplete.class);
        return  nullOrIgnore == null;
    }

    @SuppressWarnings("JavaDoc")
    public static boolean validateMethod(Method method){
        IgnoreAutoComplete nullOrIgnore = method.getAnnotation(IgnoreAutoComplete.class);
        return  nullOrIgnore == null;
    }

    @SuppressWarnings("JavaDoc")
    public static boolean validateConstructor(Constructor method){
        // The raw Constructor type makes getAnnotation return a plain Annotation, hence the cast.
        IgnoreAutoComplete nullOrIgnore = (IgnoreAutoComplete) method.getAnnotation(IgnoreAutoComplete.class);
        return  nullOrIgnore == null;
    }

    // Keeps only the first non-method option of each name; methods are always kept.
    @SuppressWarnings("JavaDoc")
    public static List<Option> mergeIdenticalOptions(List<Option> options){
        // Input order is preserved, and each option is compared against every option kept so far.
        List<Option> merged = new LinkedList<>();
        for(int c=0;c<options.size();c++){
            boolean search = true;
            // A non-method is compared against all kept entries, methods included. So [method x(),
            // field x, field y, field y] becomes [method x(), field y]: field x is dropped because
            // of the method, and the second field y because of the first.
            if(!options.get(c).isMethod){
                for(int c2=0;c2<merged.size();c2++){
                    if(options.get(c).name.equals(merged.get(c2).name)){
                        search = false;
                        break;
                    }
                }
            }
            // Methods skip the check entirely, so overloads that share a name each remain.
            if(search){
                merged.add(options.get(c));
            }
        }
        return merged;
    }

}
