/*
 * Shows the methods of one class in a floating popup and turns the tapped one into a
 * MethodCallElement handed to a Listener. inflateEditorPanel runs loadMethods on a background
 * thread, which fills an AddBlockDropDown.JavaClassElement with the class's declared methods and,
 * for some superclasses, their public methods; the popup is then built on the UI thread.
 * getEditorEntries lists the declared methods first and puts the superclass methods in a separate
 * collapsible group. The open panel is held in a field that button handlers detach and the panel's
 * onDetach clears.
 */
package org.ValreRix.ThermalFlow.Dropdowns;

import android.content.Context;
import android.view.View;

import com.valrerix.enginestable.Activities.Editor.Interface.Popups.PopupUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanelCallbacks;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.ButtonViewCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.R;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Elements.EndPoints.MethodCallElement;
import org.ValreRix.ThermalFlow.Elements.FlowElement;
import org.ValreRix.ThermalFlow.Elements.Utils.Argument;
import org.ValreRix.ThermalFlow.ThermalFlowScript;

public class AddMethodBlockDropDown {

    /**
     * Open popup or null; assigned from inflateFloatingPanel in displayPopup, reset by onDetach,
     * and detached by every method button.
     */
    private EntriesClassPanel panel = null;

    public void inflateEditorPanel(final AddBlockDropDown.JavaClassElement javaClassElement, final EditorListener editorListener, final ThermalFlowScript script, final Listener listener) {
        Thread async = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loaded element is a new JavaClassElement built from the passed one's class
                // and a clone of its display name, rather than the passed element itself; the
                // progress callbacks do nothing.
                final AddBlockDropDown.JavaClassElement element = loadMethods(javaClassElement.cls, javaClassElement.displayName, new LoadCallbacks() {
                    @Override
                    public void setTotal(int max) {
                    }

                    @Override
                    public void onStep() {
                    }
                });

                editorListener.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        displayPopup(editorListener, script, listener, javaClassElement.displayName.toString(), element);

                    }
                });
            }
        });
        async.setName("AddMethodBlocKDropDown (ThermalFlow)");
        async.start();
    }


    private void displayPopup(EditorListener editorListener, ThermalFlowScript script, Listener listener, String tittle, AddBlockDropDown.JavaClassElement javaClassElement) {
        panel = PopupUtils.inflateFloatingPanel(getEditorEntries(editorListener, editorListener.getContext(), script, listener, javaClassElement), tittle, PopupUtils.AnchorSide.Below, new EntriesClassPanelCallbacks() {
            @Override
            public void onDetach(EntriesClassPanel entriesClassPanel) {
                panel = null;
            }

            @Override
            public void onValueChange(EntriesClassPanel entriesClassPanel) {
            }
        }, 0.35F, 0.099999994F, 0.3F, 0.8F);
    }

    private List<InsEntry> getEditorEntries(final EditorListener editorListener, final Context context, final ThermalFlowScript script, final Listener listener, final AddBlockDropDown.JavaClassElement javaClassElement) {
        List<InsEntry> entries = new LinkedList<>();

        entries.add(new InsEntry("", 4));

        // Each declared method adds a button and an empty-text entry. The label joins the method
        // name and its simple parameter types, e.g. "setValue (int, String)", or "reset ()" with
        // no parameters.
        for (int i = 0; i < javaClassElement.methodCount(); i++) {
            final AddBlockDropDown.ClassMethod classMethod = javaClassElement.methodAt(i);
            entries.add(new InsEntry(new ButtonViewCallBack() {
                @Override
                public void set(View view) {
                    MethodCallElement methodCallElement = new MethodCallElement();

                    // The element stores the inspected class's fully qualified name and the plain
                    // method name; argument templates are cloned into it in parameter order.
                    methodCallElement.setClassName(new OHString(javaClassElement.cls.getName()));
                    methodCallElement.setMethodName(new OHString(classMethod.name));

                    methodCallElement.position.set(0, 0);
                    for (int i = 0; i < classMethod.argumentCount(); i++) {
                        methodCallElement.getArgumentList().add(classMethod.argumentAt(i).clone());
                    }

                    panel.requestDetach();
                    listener.onSelected(methodCallElement);
                }
            }, classMethod.name + " (" + classMethod.argumentsName + ")", InsEntry.Type.ButtonMatchParent));

            entries.add(new InsEntry("", 1));

        }


        // The superclass group is added only when loadMethods found at least one superclass
        // method; it is framed by empty-text entries before and after.
        if (javaClassElement.superMethodCount() > 0) {

            Class superClass = javaClassElement.cls.getSuperclass();
            // Falls back to an empty name if getSuperclass returns null, giving the header "super
            // ()".
            String superClassName = "";
            if (superClass != null) {
                superClassName = superClass.getSimpleName();
            }

            final String finalSuperClassName = superClassName;
            InsComponent insComponent = new InsComponent("super (" + finalSuperClassName + ")", true, javaClassElement.editor);
            final InsEntry superInsEntry = new InsEntry(insComponent);
            superInsEntry.insComponent.topbarColor = R.color.interface_panel;
            // Buttons for superclass methods go inside the group component rather than the
            // top-level list.
            for (int j = 0; j < javaClassElement.superMethodCount(); j++) {
                final AddBlockDropDown.ClassMethod classMethod = javaClassElement.superMethodAt(j);

                superInsEntry.insComponent.entries.add(new InsEntry(new ButtonViewCallBack() {
                    @Override
                    public void set(View view) {
                        MethodCallElement methodCallElement = new MethodCallElement();

                        // Superclass methods are still recorded against the inspected class's
                        // name, not the superclass's, so the call element refers to cls.
                        methodCallElement.setClassName(new OHString(javaClassElement.cls.getName()));
                        methodCallElement.setMethodName(new OHString(classMethod.name));

                        methodCallElement.position.set(0, 0);
                        for (int i = 0; i < classMethod.argumentCount(); i++) {
                            methodCallElement.getArgumentList().add(classMethod.argumentAt(i).clone());
                        }

                        panel.requestDetach();
                        listener.onSelected(methodCallElement);

                    }
                }, classMethod.name + " (" + classMethod.argumentsName + ")", InsEntry.Type.ButtonMatchParent));
            }

            entries.add(new InsEntry("", 4));
            entries.add(superInsEntry);
            entries.add(new InsEntry("", 12));
        }

        return entries;

    }

    /**
     * Runs on the loader thread; fills a fresh JavaClassElement via addMethod for declared methods
     * and addSuperMethod for superclass methods, which getEditorEntries later reads back through
     * methodAt and superMethodAt.
     */
    private AddBlockDropDown.JavaClassElement loadMethods(Class cls, OHString displayName, LoadCallbacks callbacks) {
        AddBlockDropDown.JavaClassElement javaClassElement = new AddBlockDropDown.JavaClassElement(cls, displayName.clone());

        callbacks.setTotal(0);

        ///get all declared methods of the class
        Method[] methods = cls.getDeclaredMethods();
        // getDeclaredMethods returns methods of every visibility declared on cls itself, including
        // static ones; only IgnoreAutoComplete-annotated methods are left out here.
        for (int i = 0; i < methods.length; i++) {
            Method currentMethod = methods[i];
            if (currentMethod.getAnnotation(IgnoreAutoComplete.class) != null) {
                callbacks.onStep();
                continue;
            }

            String argumentsName = "";
            AddBlockDropDown.ClassMethod classMethod = new AddBlockDropDown.ClassMethod(currentMethod.getName(), currentMethod);

            Class[] args = currentMethod.getParameterTypes();
            // One pass both builds the label and creates the Argument templates: for (float,
            // java.lang.String) the label is "float, String" and the second Argument has idx 1 and
            // classType "java.lang.String".
            for (int j = 0; j < args.length; j++) {
                if (j > 0) {
                    argumentsName = argumentsName + ", ";
                }
                argumentsName = argumentsName + args[j].getSimpleName();

                Argument argument = new Argument();
                argument.idx = j;
                argument.classType.set(args[j].getName());

                classMethod.addArgument(argument);
            }

            classMethod.argumentsName.set(argumentsName);

            javaClassElement.addMethod(classMethod);

            callbacks.onStep();
        }

        //loads the superclass methods, only for runtime classes
        Class superClass = cls.getSuperclass();
        // Superclass methods are loaded only when the direct superclass exists, is not Object, and
        // its fully qualified name starts with "JAVARuntime."; for any other class the group stays
        // empty and is not shown.
        if (superClass != null && superClass != Object.class && superClass.getName().startsWith("JAVARuntime.")) {
            //gets all methods of the superclass
            Method[] superMethods = superClass.getMethods();
            for (int i = 0; i < superMethods.length; i++) {
                Method currentSuperMethod = superMethods[i];

                if (currentSuperMethod.getAnnotation(IgnoreAutoComplete.class) == null) {
                    AddBlockDropDown.ClassMethod classMethod = new AddBlockDropDown.ClassMethod(currentSuperMethod.getName(), currentSuperMethod);
                    Class[] args = currentSuperMethod.getParameterTypes();
                    String argumentsName = "";

                    for (int j = 0; j < args.length; j++) {
                        if (j > 0) {
                            argumentsName = argumentsName + ", ";
                        }
                        argumentsName = argumentsName + args[j].getSimpleName();

                        Argument argument = new Argument();
                        argument.idx = j;
                        argument.classType.set(args[j].getName());
                        classMethod.addArgument(argument);
                    }

                    classMethod.argumentsName.set(argumentsName);

                    javaClassElement.addSuperMethod(classMethod);
                }

                callbacks.onStep();
            }
        }

        return javaClassElement;

    }

    public static interface Listener {
        public void onSelected(FlowElement flowElement);
    }

    /**
     * Progress hooks: setTotal once with 0 before scanning, onStep once per method examined.
     */
    interface LoadCallbacks {
        public void setTotal(int max);

        public void onStep();
    }
}
