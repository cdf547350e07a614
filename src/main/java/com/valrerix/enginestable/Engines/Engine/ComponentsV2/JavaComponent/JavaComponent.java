/*
 * Hosts a script object on a game object and drives its lifecycle. For user scripts, searchClass
 * finds the compiled class by className, makes an instance and restores the saved inspector
 * values; reload swaps in a new instance after a recompile, storing values first and sending
 * onDestroy to the old one. ready gates the main calls: it checks shouldRun, makes the instance if
 * needed and sends start once before any repeat. The lifecycle Interface objects read
 * runtimeComponent when they run, so they target the current instance.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.JavaComponent;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Core.Components.JCompiler.Interfaces.Interface;
import com.valrerix.enginestable.Core.Components.JCompiler.JCompiler;
import com.valrerix.enginestable.Core.Components.JCompiler.JavaJar;
import com.valrerix.enginestable.Core.Components.JCompiler.JavaMetaInfo;
import com.valrerix.enginestable.Core.Components.JCompiler.LoadedClass;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.ClassInspector;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.Listener;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ExtraMenuComponent;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Hosts a script (a JAVARuntime.Component subclass) on an object. A user script is found by
 * className among the compiled classes, made anew after each recompile, and its inspector values
 * are kept in global_variables; it runs while the game runs. runJavaRuntimeComponent wraps an
 * instance the program made itself (the editor's camera controllers), which runs in the editor too.
 * Every script call goes through JavaJar.execute, so a throwing script is logged, not fatal.
 */
public class JavaComponent extends Component {

    public static final String SERIALIZED_NAME = "JavaComponent";

    static {
        // Registers under the Scripts menu; the extra menu lets a compiled script class be added
        // directly.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return JavaComponent.class;
            }

            @Override
            public String getDisplayMenu() {
                return "Scripts";
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            /**
             * One entry per compiled script class that is a Component.
             */
            @Override
            public List<ExtraMenuComponent> getExtraMenu() {
                List<ExtraMenuComponent> list = new ArrayList<>();
                for (int i = 0; i < JCompiler.userClassesCount(); i++) {
                    final LoadedClass lc = JCompiler.userClassAt(i);
                    // Skips entries that are missing, not loaded or not script components, so only
                    // usable scripts are offered.
                    if (lc == null || lc.classAddress == null || !JAVARuntime.Component.class.isAssignableFrom(lc.classAddress)) continue;
                    list.add(new ExtraMenuComponent() {
                        @Override
                        public String getTittle() {
                            return lc.className;
                        }

                        @Override
                        public Component newInstance(GameObject gameObject) {
                            return new JavaComponent(lc.className);
                        }
                    });
                }
                return list;
            }
        });
    }

    @Expose
    public String className;
    /**
     * Stored inspector values of the script; null until the first storeVariables, and read back by
     * searchClass into each new instance.
     */
    @Expose
    public List<Variable> global_variables = null;

    private transient JAVARuntime.Component runtimeComponent;
    /**
     * The class the current instance came from; reload compares it with the newest compiled class
     * to tell whether a recompile changed anything.
     */
    private transient Class classAddress;
    private transient boolean runOnEditor = false;
    /**
     * True once start has been sent to the current instance; reset by reload and onDetach so the
     * next ready sends start again.
     */
    private transient boolean scriptStarted = false;
    /**
     * Looked up once and linked, so the script's recompiles reach onScriptRecompiled.
     */
    private transient JavaMetaInfo linkedMeta;
    private transient String errorText;

    public JavaComponent() {
        super(SERIALIZED_NAME);
    }

    public JavaComponent(String className) {
        super(SERIALIZED_NAME);
        this.className = className;
    }

    /**
     * Hosts an instance made by the program; it runs in the editor as well as in the game.
     */
    public static JavaComponent runJavaRuntimeComponent(JAVARuntime.Component instance, Class cls) {
        // classAddress and the instance are set here, and runOnEditor stops getRuntimeComponent,
        // reload and storeVariables from searching or storing, so this instance is never replaced.
        JavaComponent c = new JavaComponent(cls.getName());
        c.runOnEditor = true;
        c.classAddress = cls;
        c.runtimeComponent = instance;
        instance.setEngineComponent(c);
        return c;
    }

    //<editor-fold desc="Script">
    /**
     * The script instance, made from the compiled class on first request; null while the class
     * is not compiled.
     */
    public JAVARuntime.Component getRuntimeComponent() {
        // While the class is not compiled each request searches again, so a class compiled later
        // is picked up without a reload.
        if (runtimeComponent == null && !runOnEditor) searchClass();
        return runtimeComponent;
    }

    /**
     * Called by the script's JavaMetaInfo after a compile.
     */
    public void onScriptRecompiled() {
        reload();
    }

    /**
     * Takes the newest compiled class of the script: its values are saved, a new instance is
     * made and the values put back. Nothing happens when the class did not change.
     */
    public void reload() {
        if (runOnEditor || className == null) return;
        Class newest = JCompiler.findLoadedClass(className);
        // An unchanged class with a live instance keeps its state; when the class is missing the
        // instance is still dropped and searchClass sets the error text.
        if (newest != null && newest == classAddress && runtimeComponent != null) return;
        if (runtimeComponent != null) {
            // Values are saved from the old instance so searchClass can put them into the new one,
            // e.g. a speed set to 5 survives the recompile.
            storeVariables();
            // onDestroy only goes to an instance that was started.
            if (scriptStarted) JavaJar.execute(onDestroyInterface);
        }
        runtimeComponent = null;
        classAddress = null;
        scriptStarted = false;
        searchClass();
    }

    private void searchClass() {
        if (className == null) return;
        if (linkedMeta == null) {
            linkedMeta = Core.jCompiler.findClass(className);
            if (linkedMeta != null) linkedMeta.addLink(this);
        }
        Class cls = JCompiler.findLoadedClass(className);
        if (cls == null) {
            // errorText is shown in the inspector while there is no instance.
            errorText = "The class " + className + " is not compiled";
            return;
        }
        if (!JAVARuntime.Component.class.isAssignableFrom(cls)) {
            errorText = "The class " + className + " doesn't extend Component";
            return;
        }
        try {
            // Needs an accessible no-argument constructor; a constructor that throws or a class
            // that fails to link ends in the catch with runtimeComponent left null.
            JAVARuntime.Component instance = (JAVARuntime.Component) cls.newInstance();
            // The engine link is set before the values are restored, and runtimeComponent is only
            // set once construction succeeded.
            instance.setEngineComponent(this);
            classAddress = cls;
            runtimeComponent = instance;
            errorText = null;
            if (global_variables != null) ClassInspector.restoreVariables(global_variables, cls, instance);
        } catch (Exception | LinkageError e) {
            errorText = "Can't create " + className + ": " + e;
        }
    }

    private void storeVariables() {
        if (classAddress != null && runtimeComponent != null && !runOnEditor) {
            global_variables = ClassInspector.storeVariables(classAddress, runtimeComponent);
        }
    }

    /**
     * User scripts run while the game runs only; program-made ones everywhere.
     */
    private boolean shouldRun(boolean isEditor) {
        // Reads as runOnEditor || (!isEditor && running); a user script in the editor view, or
        // while the game is paused, does not run.
        return runOnEditor || !isEditor && GameController.isRunningExcludePaused();
    }

    private boolean ready(GameObject gameObject, boolean isEditor) {
        if (!shouldRun(isEditor)) return false;
        JAVARuntime.Component r = getRuntimeComponent();
        if (r == null) return false;
        // Relinks the instance when its engine link points elsewhere or its myObject is null.
        if (r.getEngineComponent() != this || r.myObject == null) r.setEngineComponent(this);
        // start goes out once per instance, before any repeat, from whichever update reaches it
        // first.
        if (!scriptStarted) {
            scriptStarted = true;
            JavaJar.execute(startInterface);
        }
        return true;
    }
    //</editor-fold>

    //<editor-fold desc="Lifecycle">
    private final transient Interface startInterface = new Interface() {
        @Override
        public void run() {
            runtimeComponent.start();
        }
    };
    private final transient Interface repeatInterface = new Interface() {
        @Override
        public void run() {
            runtimeComponent.repeat();
        }
    };
    private final transient Interface preRepeatInterface = new Interface() {
        @Override
        public void run() {
            runtimeComponent.preRepeat();
        }
    };
    private final transient Interface parallelRepeatInterface = new Interface() {
        @Override
        public void run() {
            runtimeComponent.parallelRepeat();
        }
    };
    private final transient Interface posRepeatInterface = new Interface() {
        @Override
        public void run() {
            runtimeComponent.posRepeat();
        }
    };
    private final transient Interface disabledRepeatInterface = new Interface() {
        @Override
        public void run() {
            runtimeComponent.disabledRepeat();
        }
    };
    private final transient Interface onDestroyInterface = new Interface() {
        @Override
        public void run() {
            runtimeComponent.onDestroy();
        }
    };

    @Override
    public void start(GameObject gameObject, boolean isEditor) {
        super.start(gameObject, isEditor);
        ready(gameObject, isEditor);
    }

    @Override
    public void preUpdate(GameObject gameObject, boolean isEditor) {
        super.preUpdate(gameObject, isEditor);
        // preRepeat needs a started script; ready also refreshes the link and checks the instance.
        if (scriptStarted && ready(gameObject, isEditor)) JavaJar.execute(preRepeatInterface);
    }

    @Override
    public void update(GameObject gameObject, boolean isEditor) {
        super.update(gameObject, isEditor);
        // On the frame where ready sends start, repeat is skipped, so a script started here gets
        // start and then repeat from the next frame on.
        boolean first = !scriptStarted;
        if (ready(gameObject, isEditor) && !first) JavaJar.execute(repeatInterface);
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isEditor) {
        super.parallelUpdate(gameObject, isEditor);
        // Unlike update, these calls check shouldRun only and never make an instance or send
        // start; a script not started yet is skipped.
        if (scriptStarted && shouldRun(isEditor) && runtimeComponent != null) JavaJar.execute(parallelRepeatInterface);
    }

    @Override
    public void posUpdate(GameObject gameObject, boolean isEditor) {
        super.posUpdate(gameObject, isEditor);
        if (scriptStarted && shouldRun(isEditor) && runtimeComponent != null) JavaJar.execute(posRepeatInterface);
    }

    @Override
    public void disabledUpdate(GameObject gameObject, boolean isEditor) {
        super.disabledUpdate(gameObject, isEditor);
        if (scriptStarted && shouldRun(isEditor) && runtimeComponent != null) JavaJar.execute(disabledRepeatInterface);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onDestroy is sent once at removal, and the meta link is dropped so later recompiles no
        // longer reload this component.
        if (scriptStarted && runtimeComponent != null) JavaJar.execute(onDestroyInterface);
        scriptStarted = false;
        if (linkedMeta != null) {
            linkedMeta.removeLink(this);
            linkedMeta = null;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Identity and inspector">
    @Override
    public Type getType() {
        return Type.JavaComponent;
    }

    @Override
    public String getTittle() {
        if (className == null) return SERIALIZED_NAME;
        // Shows the simple name, e.g. a.b.Player gives Player; a name without a dot is shown as
        // is.
        int dot = className.lastIndexOf('.');
        return dot >= 0 ? className.substring(dot + 1) : className;
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> inspector = new LinkedList<>();
        if (context == null) return inspector;
        // May make the instance, so opening the inspector after a compile picks up the class.
        JAVARuntime.Component r = getRuntimeComponent();
        if (errorText != null && r == null) {
            inspector.add(new InsEntry(errorText, InsEntry.Type.NoteText));
        }
        if (classAddress != null && r != null) {
            inspector.addAll(ClassInspector.getInspector(classAddress, r, context, new Listener() {
                @Override
                public void refreshInspector() {
                    reloadInspector();
                }

                @Override
                public void onValueChanged(Field field, Object newValue, Class type) {
                    // Each edit stores all values at once, so global_variables matches the
                    // instance before any save or clone.
                    storeVariables();
                }
            }));
        }
        return inspector;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        // The script instance itself, null while the class cannot be made.
        return getRuntimeComponent();
    }

    @Override
    public JsonElement serialize(Context context) {
        // Values are taken from the live instance first so the saved JSON holds the current
        // inspector values.
        storeVariables();
        return super.serialize(context);
    }

    @Override
    public Component clone() {
        // Only className, enabled and a copy of the stored values carry over; the clone finds its
        // class and makes its own instance on first request.
        storeVariables();
        JavaComponent c = new JavaComponent(className);
        c.enabled = enabled;
        if (global_variables != null) c.global_variables = new ArrayList<>(global_variables);
        return c;
    }
    //</editor-fold>
}
