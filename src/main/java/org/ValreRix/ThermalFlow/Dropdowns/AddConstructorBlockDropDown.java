/*
 * Lists the public constructors of a class in a floating popup and turns the one the user taps
 * into a ConstructorCallElement passed to a Listener. inflateEditorPanel runs loadConstructors on
 * a background thread, then posts displayPopup to the UI thread, which builds the entries with
 * getEditorEntries. The open panel is kept in a field that the panel's detach callback clears and
 * that each button uses to close the popup. Each button copies its constructor's argument
 * templates, by clone(), into the new element in parameter order.
 */
package org.ValreRix.ThermalFlow.Dropdowns;

import android.content.Context;
import android.view.View;

import com.valrerix.enginestable.Activities.Editor.Interface.Popups.PopupUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanelCallbacks;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.ButtonViewCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Elements.EndPoints.ConstructorCallElement;
import org.ValreRix.ThermalFlow.Elements.FlowElement;
import org.ValreRix.ThermalFlow.Elements.Utils.Argument;
import org.ValreRix.ThermalFlow.ThermalFlowScript;

public class AddConstructorBlockDropDown {

    /**
     * Set from displayPopup's return value and reset to null by the panel's onDetach callback;
     * button handlers call requestDetach on it.
     */
    private EntriesClassPanel panel = null;

    ///Display add Constructor menu
    public void inflateEditorPanel(final Class cls, final EditorListener editorListener, final ThermalFlowScript script, final Listener listener) {
        // Reflection runs on a separate thread, and only the popup creation is posted back with
        // runOnUiThread, since the panel builds views.
        Thread async = new Thread(new Runnable() {
            @Override
            public void run() {
                // Both progress callbacks are empty, so loading reports nothing while it runs.
                final List<ClassConstructor> constructors = loadConstructors(cls, new OHString(cls.getSimpleName()), new LoadCallbacks() {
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
                        displayPopup(editorListener, script, listener, cls.getSimpleName(), constructors, cls);
                    }
                });

            }
        });
        async.setName("AddMethodBlocKDropDown (ThermalFlow)");
        async.start();
    }


    private void displayPopup(EditorListener editorListener, ThermalFlowScript script, Listener listener, String tittle, List<ClassConstructor> constructors, Class cls) {
        panel = PopupUtils.inflateFloatingPanel(getEditorEntries(editorListener, editorListener.getContext(), script, listener, constructors, cls), tittle, PopupUtils.AnchorSide.Below, new EntriesClassPanelCallbacks() {
            @Override
            public void onDetach(EntriesClassPanel entriesClassPanel) {
                panel = null;
            }

            @Override
            public void onValueChange(EntriesClassPanel entriesClassPanel) {

            }
        }, 0.35F, 0.099999994F, 0.3F, 0.8F);
    }

    ///create popup content
    private List<InsEntry> getEditorEntries(final EditorListener editorListener, final Context context, final ThermalFlowScript script, final Listener listener, List<ClassConstructor> constructors, final Class cls) {
        List<InsEntry> entries = new LinkedList<>();

        entries.add(new InsEntry("", 4));

        // Adds one button and one empty-text entry per constructor after the leading empty-text
        // entry, so three constructors give 7 entries and a class with no qualifying constructor
        // gives just the leading one.
        for (int i = 0; i < constructors.size(); i++) {
            final ClassConstructor classConstructor = constructors.get(i);
            entries.add(new InsEntry(new ButtonViewCallBack() {
                @Override
                public void set(View view) {
                    // A new element is built on every tap, named with the fully qualified class
                    // name from cls.getName(), while the button label uses the simple name.
                    ConstructorCallElement constructorCallElement = new ConstructorCallElement();

                    //set constructor class name
                    constructorCallElement.setClassName(new OHString(cls.getName()));

                    //reset element position
                    constructorCallElement.position.set(0, 0);

                    //Sets the arguments
                    for (int i = 0; i < classConstructor.argumentCount(); i++) {
                        // argumentAt(i) follows the order addArgument was called in
                        // loadConstructors, which is parameter order, so the element's list keeps
                        // idx 0..n-1 in sequence.
                        constructorCallElement.getArgumentList().add(classConstructor.argumentAt(i).clone());
                    }

                    //notify callback
                    panel.requestDetach();
                    listener.onSelected(constructorCallElement);

                }
            }, classConstructor.name.toString(), InsEntry.Type.ButtonMatchParent));

            entries.add(new InsEntry("", 1));


        }

        return entries;

    }


    ///load public constructors
    private List<ClassConstructor> loadConstructors(Class cls, OHString name, LoadCallbacks callbacks) {
        // Synchronized wrapper around the list; it is filled on the loader thread and then read on
        // the UI thread.
        List<ClassConstructor> classConstructors = Collections.synchronizedList(new ArrayList<ClassConstructor>());

        callbacks.setTotal(0);

        ///get all declared constructors of the class
        Constructor[] constructors = cls.getDeclaredConstructors();
        // getDeclaredConstructors returns every visibility, so the checks below keep only public
        // constructors that lack IgnoreAutoComplete; onStep is called once per array slot whether
        // it is skipped or kept.
        for (int i = 0; i < constructors.length; i++) {
            Constructor currentConstructor = constructors[i];

            //skips null
            if (currentConstructor == null) {
                callbacks.onStep();
                continue;
            }

            //skip ignored constructors
            if (currentConstructor.getAnnotation(IgnoreAutoComplete.class) != null) {
                callbacks.onStep();
                continue;
            }

            //skip constructors that are not public
            if (!Modifier.isPublic(currentConstructor.getModifiers())) {
                callbacks.onStep();
                continue;
            }

            //gets all the types of the arguments
            Class[] args = currentConstructor.getParameterTypes();
            // Builds the label from simple type names: a constructor taking (int,
            // java.lang.String) becomes "new (int, String)" and a no-argument one becomes "new
            // ()".
            String argumentsName = "new (";
            for (int j = 0; j < args.length; j++) {
                if (j > 0) {
                    argumentsName = argumentsName + ", ";
                }
                argumentsName = argumentsName + args[j].getSimpleName();
            }
            argumentsName = argumentsName + ")";

            ///create the object of the current constructor
            ClassConstructor classConstructor = new ClassConstructor(argumentsName, currentConstructor);
            // The label is stored both as the entry's name, which the button shows, and in
            // argumentsName.
            classConstructor.argumentsName.set(argumentsName);
            classConstructors.add(classConstructor);

            //adds the arguments types to the constructor
            for (int j = 0; j < args.length; j++) {
                // Each parameter becomes an Argument template holding its position and the fully
                // qualified type name, e.g. idx 1 with "java.lang.String" for the example above.
                Argument argument = new Argument();

                argument.idx = j;
                argument.classType.set(args[j].getName());

                classConstructor.addArgument(argument);

            }


            callbacks.onStep();

        }


        return classConstructors;

    }


    public static interface Listener {
        public void onSelected(FlowElement flowElement);
    }

    /**
     * Reflection result for one constructor: its display label, the Argument templates in
     * parameter order, and the Constructor object itself. The argument list is synchronized like
     * the outer list.
     */
    public static class ClassConstructor {

        final OHString name;
        final OHString argumentsName;
        final List<Argument> arguments;
        final Constructor constructor;

        public ClassConstructor(String name, Constructor constructor) {
            this.name = new OHString();

            this.name.set(name);

            this.argumentsName = new OHString();

            this.arguments = Collections.synchronizedList(new ArrayList<Argument>());
            this.constructor = constructor;
        }


        void addArgument(Argument arg) {
            arguments.add(arg);
        }

        int argumentCount() {
            return arguments.size();
        }

        Argument argumentAt(int index) {
            return arguments.get(index);
        }

    }


    /**
     * Progress hooks for loadConstructors: setTotal is called once before scanning and onStep once
     * per declared constructor.
     */
    interface LoadCallbacks {
        public void setTotal(int max);

        public void onStep();
    }
}
