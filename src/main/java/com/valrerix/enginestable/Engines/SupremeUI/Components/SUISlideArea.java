/*
 * Reads touch slides inside the object's SUIRect through an SUIEventEntry and publishes them as
 * the value of a named Input axis. It also exposes one-frame down/up pulses. In each
 * parallelUpdate it keeps the axis registered under axisName, clears the previous pulses, updates
 * the event entry, copies the selected touch's slide, and sets the pulses from the change in
 * isOver(). parallelDisabledUpdate clears the pulses and zeroes the axis when a pulse was pending.
 * The inspector edits the axis name on the engine thread and nests the event entry's own settings.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Components;

import JAVARuntime.Component;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDictionary;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.ComponentRequired;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.SimpleComponentRequired;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.Input;
import com.valrerix.enginestable.Engines.Input.VOS.Axis;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIComponent;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIEventEntry;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIImageInspectorListener;
import com.valrerix.enginestable.Engines.SupremeUI.Coordinates.SUIPixelsRect;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.UnitOutput;
import com.valrerix.enginestable.Engines.Utils.DependencyRequest;
import com.valrerix.enginestable.Engines.Utils.FilesDependency;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.util.LinkedList;
import java.util.List;

public class SUISlideArea extends SUIComponent {
    public static final String SERIALIZED_NAME = "SUISlideArea";
    public static final Class SERIALIZED_CLASS_TYPE = SUISlideArea.class;

    static {
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            @Override
            public String getDisplayMenu() {
                return "SUI";
            }
        });
    }

    Component run;
    @Expose
    public final SUIEventEntry eventEntry;
    @Expose
    public InspectorEditor eventEditor = new InspectorEditor();
    @Expose
    private OHString axisName = new OHString("axisName");
    /**
     * Serialized data version. Below 1, parallelUpdate applies the outside-rect setting once and
     * raises it to 1.
     */
    @Expose
    public int version = 0;
    /**
     * down and up are true for one update only. The Shoted latches stop them from firing again
     * until isOver() changes.
     */
    private boolean down = false;
    private boolean downShoted = false;
    private boolean up = false;
    private boolean upShoted = false;
    private Axis axis;
    private final Vector2 axisVector2 = new Vector2();
    private final SUIPixelsRect rect = new SUIPixelsRect();
    private final SUIPixelsRect gameViewRect = new SUIPixelsRect();
    private final Vector2 pos = new Vector2();
    private final UnitOutput unitOutput = new UnitOutput();
    private final ComponentRequired componentRequired = new SimpleComponentRequired(SUIRect.class, SERIALIZED_NAME, "SUIRect");

    public SUISlideArea() {
        super(SERIALIZED_NAME);
        this.eventEntry = new SUIEventEntry().setDispatchTouchWhenOutsideRect(false);
    }

    public SUISlideArea(OHString name) {
        super(SERIALIZED_NAME);
        this.eventEntry = new SUIEventEntry().setDispatchTouchWhenOutsideRect(false);
        this.axisName = name;
    }

    public SUISlideArea(String name) {
        super(SERIALIZED_NAME);
        this.eventEntry = new SUIEventEntry().setDispatchTouchWhenOutsideRect(false);
        this.axisName = new OHString(name);
    }

    /**
     * This constructor does not set the outside-rect flag. Because version starts at 0,
     * parallelUpdate sets it on the first update.
     */
    public SUISlideArea(SUIEventEntry eventListenerEntry) {
        super(SERIALIZED_NAME);
        this.eventEntry = eventListenerEntry;
    }

    @Override
    public void parallelUpdate(GameObject caller, boolean isNotBlocked) {
        super.parallelUpdate(caller, isNotBlocked);

        /** Check Version */
        if (version < 1) {
            version = 1;
            eventEntry.setDispatchTouchWhenOutsideRect(false);
        }

        /** Limpando eixo */
        if (axisName.isEmpty()) {
            axis = null;
        }
        if (axis != null && !axis.compareName(axisName)) {
            axis = null;
        }

        /** Procurando sintaxe do eixo */
        if (axis == null && !axisName.isEmpty()) {
            // Registers a clone of the name rather than the field itself.
            axis = Input.registerAxis(axisName.clone());
        }

        /** Update Axis */
        if (down) {
            down = false;
        }
        if (up) {
            up = false;
        }

        /** Update eventListener */
        if (myRect != null) {
            // With no rect the entry gets a disabled update, so it cannot report a touch.
            eventEntry.parallelUpdate(myRect, null);
        } else {
            eventEntry.parallelDisabledUpdate();
        }

        /** Update Axis Vector2 */
        if (eventEntry.getSelectedTouch() != null) {
            eventEntry.getSelectedTouch().getSlide(axisVector2);

        } else {
            // With no selected touch the axis reads zero instead of the last slide.
            axisVector2.set(0.0F);
        }


        /** Set axis on/off */
        if (eventEntry.isOver()) {
            upShoted = false;
            if (!down && !downShoted) {
                down = true;
                downShoted = true;
            }
        } else {
            downShoted = false;
            // upShoted starts false, so the first update that is not over fires a single up pulse
            // before any press.
            if (!up && !upShoted) {
                up = true;
                upShoted = true;
            }
        }

        /** Update Axis value */
        if (axis != null) {
            axis.value.set(axisVector2);
        }
    }

    @Override
    public void parallelDisabledUpdate(GameObject caller, boolean isNotBlocked) {
        super.parallelDisabledUpdate(caller, isNotBlocked);

        /** Limpando axis, mas atualizando up outdown */
        eventEntry.parallelDisabledUpdate();
        // The axis is zeroed only when a pulse was still pending. Otherwise its last value is left
        // untouched.
        boolean isDifferent = false;

        if (down) {
            down = false;
            isDifferent = true;
        }
        if (up) {
            up = false;
            isDifferent = true;
        }

        /** Atualizando axis se mudou*/
        if (isDifferent) {
            if (axis != null) {
                axis.value.set(0.0F);
            }
        }
    }

    private boolean isTouchInside(SUIPixelsRect rect, Vector2 vector2) {
        // Flips the rect's bottom-based y to a top-based one, since touch y counts from the top.
        // Example: view height 1000 with rect y 100 and h 200 gives a top of 700, and y from 700
        // to 900 counts as inside, edges included.
        int y = gameViewRect.h - rect.y - rect.h;
        return vector2.x >= rect.x && vector2.x <= rect.x + rect.w && vector2.y >= y && vector2.y <= y + rect.h;
    }

    public SUIEventEntry getEventEntry() {
        return eventEntry;
    }

    public boolean isPressed() {
        return eventEntry.isOver();
    }

    public boolean isDown() {
        return down;
    }

    public boolean isUp() {
        return up;
    }

    public Axis getAxis() {
        return axis;
    }

    /**
     * Keeps axisName in step with the given axis, so the name comparison in parallelUpdate does
     * not discard it on the next update.
     */
    public void setAxis(Axis axis) {
        if (axis != null) {
            axisName.set(axis.name);
        } else {
            axisName.set("");
        }
        this.axis = axis;
    }

    public OHString getAxisName() {
        return axisName;
    }

    public void setAxisName(OHString ohString) {
        // Rejects a null or empty name by throwing, and the inspector shows that exception's
        // message. The given OHString is stored as is, while the String overload wraps a new one.
        if (ohString == null || ohString.isEmpty()) {
            throw new NullPointerException("Axis name can't be empty or null");
        } else {
            axisName = ohString;
        }
    }

    public void setAxisName(String string) {
        if (string == null || string.isEmpty()) {
            throw new NullPointerException("Key name can't be empty or null");
        } else {
            axisName = new OHString(string);
        }
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> entries = new LinkedList<>();
        if (context == null) {
            return entries;
        }

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                if (var != null) {
                    // The rename runs on the engine thread. A failure is shown as a Toast, which
                    // Android requires to be posted from the UI thread.
                    Engine.runOnEngine(new JAVARuntime.Runnable() {
                        @Override
                        public void run() {
                            try {
                                setAxisName(var.str_value);
                            } catch (Exception e) {
                                Main.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public Variable get() {
                // Concatenating with "" turns the OHString into the plain string that the Variable
                // holds.
                return new Variable("temp", axisName + "");
            }
        }, "Axis name", InsEntry.Type.SLString, context));

        //Adicionando entradas do Event Entry
        InsEntry eventListenerEntry = new InsEntry(new InsComponent("Event", true, eventEditor));
        eventListenerEntry.insComponent.topbarColor = R.color.interface_panel;
        eventListenerEntry.insComponent.entries.addAll(eventEntry.getInspectorEntries(context, new SUIImageInspectorListener() {
            @Override
            public void refresh() {
                reloadInspector();
            }
        }));
        entries.add(eventListenerEntry);

        return entries;
    }

    @Override
    public Type getType() {
        return Type.SUISlideArea;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Releases the event entry's resources when the component is removed from its object.
        eventEntry.destroy();
    }

    @Override
    public FilesDependency getDependencyFiles(DependencyRequest dependencyRequest) {
        return new FilesDependency();
    }

    @Override
    public SUISlideArea clone() {
        // The copy gets a cloned event entry and its own OHString for the name. version is not
        // copied, so the copy re-applies the outside-rect setting on its first update.
        SUISlideArea clone = new SUISlideArea(eventEntry.clone());
        clone.axisName = new OHString(axisName + "");
        return clone;
    }

    @Override
    public ComponentRequired getComponentRequired() {
        return componentRequired;
    }

    @Override
    public void reloadFilesPaths(BuildDictionary buildDictionary) {

    }

    @Override
    public void setRuntime(Component component) {
        this.run = component;
    }

    @Override
    public Component toJAVARuntime() {
        // Creates the runtime wrapper once and reuses it afterwards. setRuntime can replace the
        // cached instance.
        if (run == null) {
            run = new JAVARuntime.SUISlideArea(this);
        }
        return run;
    }

    @Override
    public int getIconResource() {
        return R.drawable.sui_eventlistener;
    }

    @Override
    public String getTittle() {
        return "SUISlideArea";
    }

    @Override
    public int iconPriority() {
        return 4;
    }
}
