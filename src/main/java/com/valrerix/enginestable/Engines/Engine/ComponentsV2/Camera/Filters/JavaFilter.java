/*
 * Connects a camera to a user-written CameraFilter class that is found by name through the Java
 * compiler. While no instance is bound, each preDraw, posDraw and onDestroy call asks
 * Core.jCompiler to look it up. Once an instance is found, those calls link it back to this filter
 * and run its matching hook through JavaJar.execute, using Interface objects created once and
 * cached. Script field values persist through the serialized global_variables list: they are
 * captured before serialization and written back into the instance when a lookup succeeds.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters;

import JAVARuntime.CameraFilter;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Inspector;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.JCompiler.Interfaces.CameraFilterSearchListener;
import com.valrerix.enginestable.Core.Components.JCompiler.Interfaces.Interface;
import com.valrerix.enginestable.Core.Components.JCompiler.JavaJar;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.ClassInspector;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.Listener;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filter;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Graphics.FBOS.FrameBuffer;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

public class JavaFilter extends Filter {

    /**
     * Only the class name and the stored variables are serialized. The class and the instance are
     * transient and are found again through searchClass.
     */
    @Expose
    public String className;
    public transient Class classAddress;
    @Expose
    public List<Variable> global_variables = null;
    private transient CameraFilter runtimeComponent;

    /**
     * This flag is not serialized, so start runs again the first time a new instance executes its
     * pre-draw hook.
     */
    public transient boolean startCalled = false;

    public JavaFilter(String className, CameraFilter runtimeComponent, Class classAddress) {
        super(SERIALIZED_NAME);
        this.className = className;
        this.runtimeComponent = runtimeComponent;
        this.classAddress = classAddress;
        // Snapshots the instance's field values into global_variables when both the class and the
        // instance were supplied; otherwise the list stays null.
        storeVariables();
    }

    @Override
    public void preDraw(FrameBuffer frameBuffer, Camera c) {
        super.preDraw(frameBuffer, c);

        if (runtimeComponent != null) {
            try {
                // The instance is relinked to this filter before every hook. setFilterCamera
                // receives the inherited camera field rather than the c argument, and any
                // exception it throws is ignored so the hook can still run.
                runtimeComponent.javaFilter = this;
                runtimeComponent.type = CameraFilter.Type.JavaFilter;
                runtimeComponent.setFilterCamera(camera);
            } catch (Exception e) {

            }

            // Script hooks only run once Engine.frameCount is above 10. On earlier frames the
            // instance is relinked, but its preDraw is not called.
            if (Engine.frameCount > 10) {
                JavaJar.execute(getPreDrawInterface());
            }

        } else {
            // With no instance yet, only a lookup is attempted, and this frame's hook is not run.
            searchClass();
        }
    }


    @Override
    public void posDraw(FrameBuffer frameBuffer, Camera c) {
        super.posDraw(frameBuffer, c);

        if (runtimeComponent != null) {
            try {
                runtimeComponent.javaFilter = this;
                runtimeComponent.type = CameraFilter.Type.JavaFilter;
                runtimeComponent.setFilterCamera(camera);
            } catch (Exception e) {

            }

            if (Engine.frameCount > 10) {
                JavaJar.execute(getPosDrawInterface());
            }
        } else {
            searchClass();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (runtimeComponent != null) {
            try {
                runtimeComponent.javaFilter = this;
                runtimeComponent.type = CameraFilter.Type.JavaFilter;
                runtimeComponent.setFilterCamera(camera);
            } catch (Exception e) {

            }

            // Unlike the draw hooks, onDestroy is not gated on the frame count.
            JavaJar.execute(getOnDestroyInterface());
        } else {
            searchClass();
        }

    }

    private transient Interface preDrawInterface;

    public Interface getPreDrawInterface() {
        if (preDrawInterface == null) {
            preDrawInterface = new Interface() {
                @Override
                public void run() {

                    // start is called from inside the first executed pre-draw hook, immediately
                    // before that hook's preDraw.
                    if (!startCalled) {
                        runtimeComponent.start();
                        startCalled = true;
                    }

                    runtimeComponent.preDraw();
                }
            };
        }

        return preDrawInterface;
    }

    private transient Interface posDrawInterface;

    public Interface getPosDrawInterface() {
        if (posDrawInterface == null) {
            posDrawInterface = new Interface() {
                @Override
                public void run() {
                    runtimeComponent.posDraw();
                }
            };
        }

        return posDrawInterface;
    }

    private transient Interface onDestroyInterface;

    public Interface getOnDestroyInterface() {
        if (onDestroyInterface == null) {
            onDestroyInterface = new Interface() {
                @Override
                public void run() {
                    runtimeComponent.onDestroy();
                }
            };
        }

        return onDestroyInterface;
    }

    @Override
    public void preSerialize() {
        // Field values are captured before the base class serializes, so the saved list matches
        // the script's current state.
        storeVariables();

        super.preSerialize();
    }

    public void searchClass() {

        if (runtimeComponent == null) {
            Core.jCompiler.trySearchClassHasCameraFilter(className, new CameraFilterSearchListener() {
                @Override
                public void resultComponent(CameraFilter result, Class resultClass) {
                    // A result is adopted only when both the instance and its class are non-null;
                    // otherwise nothing changes and the next hook call searches again.
                    if (result != null && resultClass != null) {
                        runtimeComponent = result;
                        classAddress = resultClass;
                        // A successful lookup clears any earlier error, so the inspector stops
                        // showing it.
                        errorText = null;

                        result.javaFilter = JavaFilter.this;
                        result.type = CameraFilter.Type.JavaFilter;
                        try {
                            result.setFilterCamera(camera);
                        } catch (Exception e) {

                        }
                        // Saved values are written back only after the instance has been linked.
                        // With no saved list, the instance keeps its own defaults.
                        restoreVariables();
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    // The message is kept and shown as a note at the top of the inspector.
                    errorText = errorMsg;
                }
            });
        }

    }

    private String errorText;

    private void restoreVariables() {
        if (global_variables != null)
            ClassInspector.restoreVariables(global_variables, classAddress, runtimeComponent);
    }


    @Override
    public String getTittle() {
        return className;
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context, Camera camera) {
        List<InsEntry> inspector = new LinkedList<>();
        // Without a context, an empty list is returned.
        if (context == null)
            return inspector;

        if (errorText != null) {
            inspector.add(new InsEntry(errorText, InsEntry.Type.NoteText));
        }

        // Field editors appear only once the class is resolved; until then the list holds at most
        // the error note.
        if (classAddress != null && runtimeComponent != null) {
            inspector.addAll(ClassInspector.getInspector(classAddress, runtimeComponent, context, new Listener() {
                @Override
                public void refreshInspector() {
                    // Here camera is the method argument, which shadows the inherited field.
                    Inspector.reload(camera);
                }

                @Override
                public void onValueChanged(Field field, Object newValue, Class type) {

                }
            }));
        }

        return inspector;
    }

    private void storeVariables() {
        if (classAddress != null && runtimeComponent != null)
            global_variables = ClassInspector.storeVariables(classAddress, runtimeComponent);
    }

    public static final String SERIALIZED_NAME = "JavaFilter";

    @Override
    public CameraFilter toJAVARuntime() {
        // This returns null until searchClass or the constructor has supplied an instance.
        return runtimeComponent;
    }
}
