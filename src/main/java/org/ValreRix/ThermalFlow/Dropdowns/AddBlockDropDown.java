/*
 * Builds the ThermalFlow "add block" dropdown, which collects class references, events and
 * built-in blocks into named categories and shows them as a floating panel of buttons. Static
 * class categories are shared by every instance and filled only once, while they are still empty.
 * Each instance keeps its own display categories, rebuilt on every load by copying the static
 * elements and then adding dynamic classes and events for the current script. Loading runs on a
 * background thread and reports progress through shared atomic counters, with UI work posted
 * through runOnUiThread. Only after loading finishes does displayPopup build the panel, and
 * picking an entry hands a FlowElement to the caller's Listener.
 */
package org.ValreRix.ThermalFlow.Dropdowns;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrerix.enginestable.Activities.Editor.Interface.Popups.PopupUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanelCallbacks;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.ButtonViewCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Elements.EndPoints.BranchElement;
import org.ValreRix.ThermalFlow.Elements.EndPoints.EventElement;
import org.ValreRix.ThermalFlow.Elements.EndPoints.GetExternalVariableElement;
import org.ValreRix.ThermalFlow.Elements.EndPoints.GetVariableElement;
import org.ValreRix.ThermalFlow.Elements.EndPoints.LoopElement;
import org.ValreRix.ThermalFlow.Elements.EndPoints.SetVariableElement;
import org.ValreRix.ThermalFlow.Elements.FlowElement;
import org.ValreRix.ThermalFlow.Elements.Utils.Argument;
import org.ValreRix.ThermalFlow.Language.Utils.ClassReference;
import org.ValreRix.ThermalFlow.Language.Utils.EventReference;
import org.ValreRix.ThermalFlow.ThermalFlowScript;

@SuppressWarnings({"unchecked", "rawtypes"})
public class AddBlockDropDown {

    //flags
    private static final boolean USE_PARALLEL_STREAM = false;

    //static values
    public static final List<ClassCategory> staticCategories = Collections.synchronizedList(new ArrayList<ClassCategory>());
    // One shared name object, used as the category for any class reference whose categories array
    // is null.
    public static final OHString uncategorizedName = new OHString("Uncategorized");

    // Progress counters shared by all instances. loadCount and loadTotal give the overall
    // fraction, classLoadPercent the progress inside the current item, and isLoading blocks
    // inflateEditorPanel while init's background load runs.
    public static final AtomicInteger loadCount = new AtomicInteger();
    public static final AtomicInteger loadTotal = new AtomicInteger();
    public static final AtomicInteger classLoadPercent = new AtomicInteger();
    public static final AtomicBoolean isLoading = new AtomicBoolean();
    //variables
    private EntriesClassPanel panel = null;

    // Both methods are called from the loader thread, not the UI thread, so implementations must
    // post any view work themselves.
    public interface InitCallbacks {
        void refresh();
        void finish();
    }

    // Preloads the shared static categories in the background, so that the first
    // inflateEditorPanel need not wait. It does nothing once the static list is filled or while
    // another preload is already running.
    public void init(final EditorListener editorListener, final InitCallbacks initCallbacks) {
        if (willLoadStatic()) {
            if (!isLoading.get()) {
                isLoading.set(true);
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The counter is reset before calculateTotal so that the shared progress
                        // text starts from zero for this run.
                        loadCount.set(0);
                        calculateTotal(editorListener);
                        loadAllClasses(editorListener, new LoadCallbacks() {
                            @Override
                            public void onClassLoaded(Class cls) {
                                loadCount.incrementAndGet();
                                initCallbacks.refresh();
                            }

                            @Override
                            public void onEventLoaded(String eventName) {
                                loadCount.incrementAndGet();
                                initCallbacks.refresh();
                            }

                            @Override
                            public void resetPercent() {
                                classLoadPercent.set(0);
                                initCallbacks.refresh();
                            }

                            @Override
                            public void setPercent(int percent) {
                                classLoadPercent.set(percent);
                                initCallbacks.refresh();
                            }
                        });
                        // The flag is cleared before finish() is called, so a finish handler that
                        // opens the panel at once is not turned away by the isLoading check.
                        isLoading.set(false);
                        initCallbacks.finish();
                    }
                });
                thread.setName("AddBlockDropDown (ThermalFlow)");
                thread.start();
            }
        }
    }

    // Same numbers as the popup text, without the translated header. For example, loadCount 3 and
    // loadTotal 12 give 3/12.0 = 0.25, shown as "total: 3/12 25%".
    public String getPublicProgressBarText() {
        return "total: " + loadCount.get() + "/" + loadTotal.get() + " " + (int) ((((float) loadCount.get()) / loadTotal.get()) * 100) + "%\ncurrent: " + classLoadPercent.get() + "%";
    }

    // Written on the UI thread and read by the loader thread; it is non-null only while the
    // first-load progress dialog is showing.
    private SweetAlertDialog loadProgressPopup = null;

    // Builds the text for the progress dialog: a translated header, then the overall count and
    // percentage, then the percentage inside the current item.
    private String getProgressBarText() {
        String text = new MLString("Preparing the first opening, please wait a second.", "Preparando a primeira abertura, por favor aguarde um segundo.").toString();
        new MLString("loaded classes", "classes carregadas").toString();
        return text + "\ntotal: " + loadCount.get() + "/" + loadTotal.get() + " " + (int) ((((float) loadCount.get()) / loadTotal.get()) * 100) + "%\ncurrent: " + classLoadPercent.get() + "%";
    }

    // Opens the add-block panel once the categories are ready. On the first load it shows a
    // progress dialog while the static classes are loaded. On later loads it quietly rebuilds the
    // display categories on a background thread and then shows the panel on the UI thread.
    public void inflateEditorPanel(final String tittle, final EditorListener editorListener, final ThermalFlowScript script, final Listener listener) {

        // While init's preload is running, the shared static lists are still being filled, so the
        // call is refused with a toast and the panel is not opened.
        if (isLoading.get()) {
            Toast.makeText(editorListener.getContext(), "Please wait for the workspace to finish loading", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog must be created and shown on the UI thread; the worker thread is started from
        // inside that UI runnable only after the dialog exists.
        if (willLoadStatic()) {
            editorListener.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // loadCount is reset before the text is first built, so the dialog starts from
                    // 0 and not from an earlier run's count.
                    loadCount.set(0);
                    loadProgressPopup = new SweetAlertDialog(editorListener.getContext(), SweetAlertDialog.PROGRESS_TYPE);
                    loadProgressPopup.setTitle(new MLString("Loading", "Carregando").toString());
                    loadProgressPopup.setContentText(getProgressBarText());
                    loadProgressPopup.setCanceledOnTouchOutside(false);
                    loadProgressPopup.show();

                    Thread t2 = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The total is set before loading starts, so every progress update
                            // divides by this run's total.
                            calculateTotal(editorListener);

                            loadAllClasses(editorListener, new LoadCallbacks() {
                                @Override
                                public void onClassLoaded(Class cls) {
                                    loadCount.incrementAndGet();
                                    // Each counter update posts its own UI runnable that rebuilds
                                    // the whole dialog text from the shared atomics, so the text
                                    // always shows the latest values even if updates pile up.
                                    if (loadProgressPopup != null) {
                                        editorListener.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadProgressPopup.setContentText(getProgressBarText());
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onEventLoaded(String eventName) {
                                    loadCount.incrementAndGet();
                                    if (loadProgressPopup != null) {
                                        editorListener.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadProgressPopup.setContentText(getProgressBarText());
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void resetPercent() {
                                    classLoadPercent.set(0);
                                    if (loadProgressPopup != null) {
                                        editorListener.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadProgressPopup.setContentText(getProgressBarText());
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void setPercent(int percent) {
                                    classLoadPercent.set(percent);
                                    if (loadProgressPopup != null) {
                                        editorListener.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadProgressPopup.setContentText(getProgressBarText());
                                            }
                                        });
                                    }
                                }
                            });
                            // Runs after loadAllClasses returns, so displayCategories is complete
                            // before displayPopup reads it. The dialog field is cleared here,
                            // which turns off any later progress posts.
                            editorListener.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadProgressPopup.dismissWithAnimation();
                                    loadProgressPopup = null;
                                    displayPopup(editorListener, script, listener, tittle);
                                }
                            });
                        }
                    });
                    t2.setName("AddBlockDropDown (ThermalFlow)");
                    t2.setPriority(Thread.MIN_PRIORITY);
                    t2.start();
                }
            });

        } else {

            // Static categories already exist, so only the per-instance display list is rebuilt.
            // No callbacks are passed, because there is no progress to show.
            Thread t2 = new Thread(new Runnable() {
                @Override
                public void run() {
                    loadAllClasses(editorListener, null);
                    editorListener.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            displayPopup(editorListener, script, listener, tittle);
                        }
                    });
                }
            });
            t2.setName("AddBlockDropDown (ThermalFlow)");
            t2.setPriority(Thread.MIN_PRIORITY);
            t2.start();

        }
    }

    // Shows the entries as a floating panel below its anchor and keeps the returned panel so that
    // selections and destroy can detach it.
    private void displayPopup(EditorListener editorListener, final ThermalFlowScript script, final Listener listener, String tittle) {

        this.panel = PopupUtils.inflateFloatingPanel(getEditorEntries(editorListener, editorListener.getContext(), script, listener), tittle, PopupUtils.AnchorSide.Below, new EntriesClassPanelCallbacks() {
            @Override
            public void onValueChange(EntriesClassPanel panel) {
            }

            @Override
            public void onDetach(EntriesClassPanel panel) {
                // The instance field is cleared on detach, so the null checks elsewhere skip a
                // panel that is already gone.
                AddBlockDropDown.this.panel = null;
            }
        }, 0.35F, 0.099999994F, 0.30F, 0.80F);
    }

    // Turns displayCategories into panel entries, with one collapsible component per category
    // holding one full-width button per element, in list order. Each button closes this panel
    // before or as it reports a FlowElement to the listener.
    private List<InsEntry> getEditorEntries(final EditorListener editorListener, final Context context, final ThermalFlowScript script, final Listener listener) {
        List<InsEntry> entries = new LinkedList<>();
        for (int i = 0; i < displayCategories.size(); i++) {
            final ClassCategory category = displayCategories.get(i);

            // The category's InspectorEditor is passed along with its name. For static categories
            // it is the same object the static category holds, so state set on it, such as the
            // open flag set in loadCustoms, shows up here.
            InsEntry categoryEntry = new InsEntry(new InsComponent(category.name.toString(), true, category.editor));
            categoryEntry.insComponent.topbarColor = R.color.interface_panel;
            for (int j = 0; j < category.elementCount(); j++) {
                final CategoryElement element = category.elementAt(j);

                // A class entry does not produce a block at once. It opens a second dropdown of
                // that class's methods, and this panel is detached only when a method block is
                // actually chosen.
                if (element instanceof JavaClassElement) {
                    final JavaClassElement javaClassElement = ((JavaClassElement) element);
                    categoryEntry.insComponent.entries.add(new InsEntry(new ButtonViewCallBack() {
                        @Override
                        public void set(View view) {
                            AddMethodBlockDropDown addMethodBlockDropDown = new AddMethodBlockDropDown();
                            addMethodBlockDropDown.inflateEditorPanel(javaClassElement, editorListener, script, new AddMethodBlockDropDown.Listener() {
                                @Override
                                public void onSelected(FlowElement flowElement) {
                                    if (panel != null) {
                                        panel.requestDetach();
                                    }
                                    listener.onSelected(flowElement);
                                }
                            });
                        }
                    }, javaClassElement.displayName.toString(), InsEntry.Type.ButtonMatchParent));

                } else if (element instanceof BlockElement) {
                    final BlockElement blockElement = ((BlockElement) element);
                    categoryEntry.insComponent.entries.add(new InsEntry(new ButtonViewCallBack() {
                        @Override
                        public void set(View view) {
                            if (panel != null) {
                                panel.requestDetach();
                            }
                            // The listener gets the result of clone() and not the element kept in
                            // the category list, which stays there for later selections.
                            listener.onSelected(blockElement.flowElement.clone());
                        }
                    }, blockElement.tittle.toString(), InsEntry.Type.ButtonMatchParent));

                } else if (element instanceof ClickElement) {
                    final ClickElement clickElement = ((ClickElement) element);
                    categoryEntry.insComponent.entries.add(new InsEntry(new ButtonViewCallBack() {
                        @Override
                        public void set(View view) {
                            // The click element decides when, or whether, to spawn a block. This
                            // panel is detached only inside spawn, so a cancelled sub-dialog
                            // leaves it open.
                            clickElement.listener.onClick(view, context, new ClickElement.ClickReverseListener() {
                                @Override
                                public void spawn(FlowElement flowElement) {
                                    if (panel != null) {
                                        panel.requestDetach();
                                    }
                                    listener.onSelected(flowElement);
                                }
                            });
                        }
                    }, clickElement.tittle.toString(), InsEntry.Type.ButtonMatchParent));

                } else {
                    // Any new CategoryElement subclass needs its own branch above; otherwise
                    // building the panel fails with this exception the first time such an element
                    // appears.
                    throw new RuntimeException("The class type " + element.getClass().getName() + " was not registered here!");
                }
            }
            entries.add(categoryEntry);
        }
        return entries;
    }

    // Detaching is posted to the UI thread, so destroy may be called from any thread. Calling it
    // when no panel is open does nothing.
    public void destroy(EditorListener editorListener) {
        editorListener.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (panel != null) {
                    panel.requestDetach();
                    panel = null;
                }
            }
        });
    }

    // A named group of elements. Its element list is synchronized, so loader threads can add to it
    // while other threads read it by index.
    public static class ClassCategory {
        final OHString name = new OHString();
        final List<CategoryElement> elements = Collections.synchronizedList(new ArrayList<CategoryElement>());
        /**
         * Each category starts with its own editor state. loadAllClasses swaps in the static
         * category's editor for the matching display category, but only when that static category
         * has at least one element.
         */
        InspectorEditor editor = new InspectorEditor();

        ClassCategory(OHString name) {
            this.name.set(name);
        }

        ClassCategory(String name) {
            this.name.set(name);
        }

        void addElement(CategoryElement element) {
            this.elements.add(element);
        }

        int elementCount() {
            return this.elements.size();
        }

        CategoryElement elementAt(int index) {
            return this.elements.get(index);
        }

        InspectorEditor getEditor() {
            return this.editor;
        }

        void setEditor(InspectorEditor editor) {
            this.editor = editor;
        }
    }

    // Base type for the entries in a category; getEditorEntries handles only the three subclasses
    // below.
    public static class CategoryElement {
        InspectorEditor editor = new InspectorEditor();

        InspectorEditor getEditor() {
            return this.editor;
        }

        void setEditor(InspectorEditor editor) {
            this.editor = editor;
        }
    }

    // A class entry. Selecting it opens the method dropdown for cls, labelled with displayName.
    public static class JavaClassElement extends CategoryElement {
        final Class cls;

        final OHString displayName;
        /**
         * Regular methods and superclass methods are kept in two separate synchronized lists, each
         * read through its own count and index accessors.
         */
        List<ClassMethod> methods = Collections.synchronizedList(new ArrayList<ClassMethod>());
        List<ClassMethod> superMethods = Collections.synchronizedList(new ArrayList<ClassMethod>());

        public JavaClassElement(Class cls, OHString displayName) {
            this.cls = cls;
            this.displayName = displayName;
        }

        void addMethod(ClassMethod method) {
            this.methods.add(method);
        }

        int methodCount() {
            return this.methods.size();
        }

        ClassMethod methodAt(int index) {
            return this.methods.get(index);
        }

        void addSuperMethod(ClassMethod method) {
            this.superMethods.add(method);
        }

        int superMethodCount() {
            return this.superMethods.size();
        }

        ClassMethod superMethodAt(int index) {
            return this.superMethods.get(index);
        }
    }

    // A method as offered in the method dropdown, with its reflected Method, display name and
    // argument list.
    public static class ClassMethod {
        final OHString name = new OHString();
        final OHString argumentsName = new OHString();
        final List<Argument> arguments = Collections.synchronizedList(new ArrayList<Argument>());
        final Method method;

        public ClassMethod(String name, Method method) {
            this.name.set(name);
            this.method = method;
        }

        void addArgument(Argument arg) {
            this.arguments.add(arg);
        }

        int argumentCount() {
            return this.arguments.size();
        }

        Argument argumentAt(int index) {
            return this.arguments.get(index);
        }

    }

    // An entry that stands for a ready-made FlowElement; getEditorEntries hands out clone() of it
    // on each selection.
    public static class BlockElement extends CategoryElement {
        final FlowElement flowElement;
        final OHString tittle = new OHString();

        public BlockElement(FlowElement flowElement, String tittle) {
            this.flowElement = flowElement;
            this.tittle.set(tittle);
        }
    }

    // An entry whose click runs custom code, which reports the block to place through
    // ClickReverseListener.spawn.
    public static class ClickElement extends CategoryElement {
        interface ClickElementListener {
            void onClick(View v, Context context, ClickReverseListener reverseListener);
        }

        /**
         * Passed to the click code by getEditorEntries; calling spawn detaches the panel and
         * forwards the element to the dropdown's Listener.
         */
        interface ClickReverseListener {
            void spawn(FlowElement flowElement);
        }

        final ClickElementListener listener;
        final OHString tittle = new OHString();

        public ClickElement(String tittle, ClickElementListener listener) {
            this.tittle.set(tittle);
            this.listener = listener;
        }
    }

    // Receives the FlowElement chosen from any entry type.
    public interface Listener {
        void onSelected(FlowElement flowElement);
    }

    // The total is the sum of the provider's static class count, dynamic class count and event
    // count for the current script, and it is used as the divisor of the overall percentage.
    public void calculateTotal(EditorListener editorListener) {
        loadTotal.set(
                editorListener.getProvider().getStaticClassesCount()
                        +
                        editorListener.getProvider().getDynamicClassesCount()
                        +
                        editorListener.getProvider().getEventsCount(editorListener.getScript()));
    }

    // Called once for each (category, class, display name) pair that forEachToReference produces
    // from a reference.
    interface Iterator {
        void add(OHString category, Class cls, OHString displayName);
    }

    // Progress hooks. loadAllClasses calls onClassLoaded and then resetPercent after each class
    // entry it adds, and onEventLoaded once for each event.
    interface LoadCallbacks {
        void onClassLoaded(Class cls);

        void onEventLoaded(String name);

        void resetPercent();

        void setPercent(int percent);
    }

    // Loads the shared static categories if they are still empty, then rebuilds this instance's
    // display list. Static elements come first, in static category order, then dynamic classes,
    // then events, each placed into a category found or created by name.
    public void loadAllClasses(final EditorListener editorListener, final LoadCallbacks loadCallbacks) {

        // This must come first, because the copy loop below reads staticCategories; on later calls
        // it returns without doing anything.
        loadStaticClasses(editorListener, loadCallbacks);

        // The display list is rebuilt from scratch each time, so dynamic classes and events follow
        // the current provider and script instead of piling up over repeated opens.
        displayCategories.clear();
        for (int i = 0; i < staticCategories.size(); i++) {
            ClassCategory staticClassCategory = staticCategories.get(i);
            ClassCategory displayCategory = findAppendDisplayCategory(staticClassCategory.name);
            for (int j = 0; j < staticClassCategory.elementCount(); j++) {
                CategoryElement element = staticClassCategory.elementAt(j);
                // The display category takes the static category's editor object, so both share
                // one open/closed state.
                displayCategory.setEditor(staticClassCategory.getEditor());
                displayCategory.addElement(element);
            }
        }

        // Dynamic classes go only into the display list, so they are listed again on every load,
        // while static classes are listed once.
        forEachReferences(editorListener.getProvider().listAllDynamicClasses(), new Iterator() {
            @Override
            public void add(OHString category, Class cls, OHString displayName) {
                System.out.println("Dynamic class: " + cls.getName() + " category: " + category);

                ClassCategory categories = findAppendDisplayCategory(category);

                categories.addElement(new JavaClassElement(cls, displayName.clone()));
                if (loadCallbacks != null) {
                    loadCallbacks.onClassLoaded(cls);
                    loadCallbacks.resetPercent();
                }
            }
        });

        List<EventReference> events = editorListener.getProvider().listAllEvents(editorListener.getScript());
        for (int i = 0; i < events.size(); i++) {

            EventReference ref = events.get(i);

            // An event is added as an EventElement block to each of its categories. An event whose
            // categories array is empty appears nowhere but still raises loadCount.
            for (int j = 0; j < ref.getCategories().length; j++) {
                findAppendDisplayCategory(ref.getCategories()[j]).addElement(new BlockElement(new EventElement(ref.name), ref.name));
            }
            if (loadCallbacks != null) {
                loadCallbacks.onEventLoaded(ref.name);
            }
        }
    }


    // Fills the shared static list only while it is empty. The built-in blocks go in before any
    // static class, so "Special" becomes the first static category and therefore the first
    // displayed one.
    private void loadStaticClasses(final EditorListener editorListener, final LoadCallbacks loadCallbacks) {
        if (willLoadStatic()) {
            // After this call the static list is never empty, so willLoadStatic turns false even
            // if the provider lists no static classes.
            loadCustoms(editorListener);
            forEachReferences(editorListener.getProvider().listAllStaticClasses(), new Iterator() {
                @Override
                public void add(OHString category, Class cls, OHString displayName) {

                    ClassCategory categories = findAppendStaticCategory(category);
                    categories.addElement(new JavaClassElement(cls, displayName.clone()));
                    if (loadCallbacks != null) {
                        loadCallbacks.onClassLoaded(cls);
                        loadCallbacks.resetPercent();
                    }
                }
            });
        }
    }

    // Adds the built-in blocks to the static "Special" category, made if absent, including a "New"
    // entry that leads to a class picker and then a constructor picker.
    private void loadCustoms(final EditorListener editorListener) {
        ClassCategory category = findAppendStaticCategory("Special");
        // The open flag is set on the category's editor object, which loadAllClasses shares with
        // the display category, so "Special" shows expanded.
        category.editor.setOpen(true);
        category.addElement(new BlockElement(new BranchElement(), "Branch"));
        category.addElement(new BlockElement(new GetVariableElement(), "Get Variable"));
        category.addElement(new BlockElement(new SetVariableElement(), "Set Variable"));
        category.addElement(new BlockElement(new LoopElement(), "Loop"));

        category.addElement(new ClickElement("New", new ClickElement.ClickElementListener() {
            @Override
            public void onClick(View v, Context context, final ClickElement.ClickReverseListener reverseListener) {
                ClassTypeDialogDropDown classTypeDialogDropDown = new ClassTypeDialogDropDown();
                // Choosing a class leads to its constructor dropdown; a null class, or a cancel,
                // ends the chain without spawning anything.
                classTypeDialogDropDown.inflateEditorPanel("New", editorListener, new ClassTypeDialogDropDown.Listener() {
                    @Override
                    public void onSelected(final Class cls) {
                        if (cls != null) {
                            AddConstructorBlockDropDown addConstructorBlockDropDown = new AddConstructorBlockDropDown();
                            addConstructorBlockDropDown.inflateEditorPanel(cls, editorListener, editorListener.getScript(), new AddConstructorBlockDropDown.Listener() {
                                @Override
                                public void onSelected(FlowElement flowElement) {

                                    // A block is spawned only when a constructor element comes
                                    // back, so a null result leaves the add-block panel open.
                                    if (flowElement != null) {
                                        reverseListener.spawn(flowElement);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        }));

        category.addElement(new BlockElement(new GetExternalVariableElement(), "Get External Variable"));
    }

    // True until the first static load has added at least one category to the shared list.
    public static boolean willLoadStatic() {
        return staticCategories.isEmpty();
    }

    // Walks the references in list order and expands each one into its category entries.
    private void forEachReferences(List<ClassReference> references, Iterator iterator) {
        for (int i = 0; i < references.size(); i++) {

            ClassReference ref = references.get(i);
            forEachToReference(iterator, ref);
        }
    }

    // A reference whose categories array is null is reported once under "Uncategorized". Otherwise
    // it is reported once per category string, so a class listed under two categories gets two
    // entries.
    private void forEachToReference(Iterator iterator, ClassReference ref) {
        Class cls = ref.getCls();

        String[] categories = ref.getCategories();

        if (categories != null) {
            for (int j = 0; j < categories.length; j++) {

                String category = categories[j];
                iterator.add(new OHString(category), cls, ref.displayName);
            }
        } else {
            // The shared uncategorizedName object is passed, not a new one, so every uncategorized
            // class lands in the same category by equals.
            iterator.add(uncategorizedName, cls, ref.displayName);
        }
    }

    // This instance's categories as shown in the panel; they are rebuilt by loadAllClasses and
    // read by getEditorEntries.
    public final List<ClassCategory> displayCategories = Collections.synchronizedList(new ArrayList<ClassCategory>());

    private ClassCategory findAppendDisplayCategory(String name) {
        return findAppendDisplayCategory(new OHString(name));
    }

    // Linear lookup by OHString.equals. A missing name is added at the end, so categories keep the
    // order in which their names are first met.
    private ClassCategory findAppendDisplayCategory(OHString name) {
        for (int i = 0; i < displayCategories.size(); i++) {
            ClassCategory classCategory = displayCategories.get(i);
            if (classCategory.name.equals(name)) {
                return classCategory;
            }
        }
        // Adding a new category here is how every new category name enters the display list; none
        // is created anywhere else.
        ClassCategory result = new ClassCategory(name);
        displayCategories.add(result);
        return result;
    }

    private ClassCategory findAppendStaticCategory(String name) {
        return findAppendStaticCategory(new OHString(name));
    }

    // Same find-or-append as for display categories, but against the list shared by all instances,
    // so a category made here is seen by every later load.
    private ClassCategory findAppendStaticCategory(OHString name) {
        for (int i = 0; i < staticCategories.size(); i++) {
            ClassCategory classCategory = staticCategories.get(i);
            if (classCategory.name.equals(name)) {
                return classCategory;
            }
        }
        ClassCategory result = new ClassCategory(name);
        staticCategories.add(result);
        return result;
    }
}
