/*
 * Implements a toggle UI component. Each parallel update feeds the owner's rect to an event entry
 * and to checked and unchecked image entries. The event listener flips checked when the entry
 * reports onTouchExit for a touch that isTouchInside still places within the entry's rect. Which
 * image is enabled depends on both checked and the entry's over state. While the entry is over,
 * getElement returns the image for the opposite value. A render flag raised per update allows a
 * capture until setCaptured clears it. The checked value is serialized and can also be edited
 * through a boolean inspector field next to the two image groups and the event group.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Components;

import JAVARuntime.Component;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDictionary;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.ComponentRequired;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.SimpleComponentRequired;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIComponent;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIEventEntry;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIEventEntryListener;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIEventEntryReverseListener;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIImageEntry;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIImageEntryListener;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIImageInspectorListener;
import com.valrerix.enginestable.Engines.SupremeUI.Element.SUIElement;
import com.valrerix.enginestable.Engines.SupremeUI.Implementations.RenderableSUI;
import com.valrerix.enginestable.Engines.Utils.DependencyRequest;
import com.valrerix.enginestable.Engines.Utils.FilesDependency;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.util.LinkedList;
import java.util.List;

public class SUICheckBox extends SUIComponent implements RenderableSUI {
    public static final String SERIALIZED_NAME = "SUICheckBox";
    public static final Class SERIALIZED_CLASS_TYPE = SUICheckBox.class;

    /**
     * Cached runtime wrapper. It is created lazily by toJAVARuntime, can be replaced by
     * setRuntime, and is null in a fresh clone.
     */
    Component run;

    @Expose
    public InspectorEditor onUncheckEditor = new InspectorEditor();

    @Expose
    public InspectorEditor onCheckEditor = new InspectorEditor();

    /**
     * Serialized toggle state, written by the touch listener, by setChecked and by the inspector's
     * Checked field.
     */
    @Expose
    public boolean checked = false;

    @Expose
    public InspectorEditor eventEditor = new InspectorEditor();

    @Expose
    public final SUIImageEntry onCheckedImage;

    @Expose
    public final SUIImageEntry onUncheckedImage;

    @Expose
    public final SUIEventEntry eventEntry;

    /**
     * Set true by each update that finds a rect and cleared only by setCaptured; allowCapture
     * reports it.
     */
    public boolean render = false;

    /**
     * The two image listeners supply the current theme's on and off checkbox textures as defaults
     * for the matching image entries.
     */
    private final SUIImageEntryListener onCheckedListener = new SUIImageEntryListener() {
        @Override
        public FileTexture getDefaultThemeImage() {
            return Engine.supremeUI.getTheme().getCheckBoxOn();
        }
    };

    private final SUIImageEntryListener onUncheckedListener = new SUIImageEntryListener() {
        @Override
        public FileTexture getDefaultThemeImage() {
            return Engine.supremeUI.getTheme().getCheckBoxOff();
        }
    };

    /**
     * Passed to the event entry on every update. A touch whose exit is reported outside the
     * entry's rect leaves checked unchanged, and one inside flips it, for example from false to
     * true.
     */
    private final SUIEventEntryListener eventEntryListener = new SUIEventEntryListener() {
        @Override
        public void onTouchExit(Touch touch, int touchIndex, SUIEventEntryReverseListener reverseListener) {
            if (reverseListener.isTouchInside(eventEntry.getRectX(), eventEntry.getRectY(), eventEntry.getRectW(), eventEntry.getRectH(), touch)) {
                checked = !checked;
            }
        }

        @Override
        public void onTouchEnter(Touch touch, int touchIndex, SUIEventEntryReverseListener reverseListener) {

        }
    };

    /**
     * Declares SUIRect as the required component, labelled with this component's serialized name.
     */
    private final ComponentRequired componentRequired = new SimpleComponentRequired(SUIRect.class, SERIALIZED_NAME, "SUIRect");

     static {
        // Registers the checkbox in ComponentDictionary under the SUI menu when the class loads.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getDisplayMenu() {
                return "SUI";
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }
        });
    }

    /**
     * Unlike the button, the default entries get no border or tint here, so they keep their own
     * defaults.
     */
    public SUICheckBox() {
        super(SERIALIZED_NAME);
        onCheckedImage = new SUIImageEntry();
        onUncheckedImage = new SUIImageEntry();
        eventEntry = new SUIEventEntry();
    }

    /**
     * Parameters come in the order unchecked, checked, event, which is not the field order; clone
     * passes its copies in this same order.
     */
    public SUICheckBox(SUIImageEntry onUnchecked, SUIImageEntry onChecked, SUIEventEntry eventEntry) {
        super(SERIALIZED_NAME);
        this.onUncheckedImage = onUnchecked;
        this.onCheckedImage = onChecked;
        this.eventEntry = eventEntry;
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isOverControll) {
        super.parallelUpdate(gameObject, isOverControll);

        if (myRect != null) {
            // The listener is handed over on every update, so toggling works only while a rect
            // exists.
            eventEntry.parallelUpdate(myRect, eventEntryListener);
            onUncheckedImage.parallelUpdate(myRect, onUncheckedListener);
            // While the event entry is over, both images are disabled; otherwise exactly one is
            // enabled, chosen by checked.
            onUncheckedImage.setEnabled(!checked && !eventEntry.isOver());
            onCheckedImage.parallelUpdate(myRect, onCheckedListener);
            onCheckedImage.setEnabled(checked && !eventEntry.isOver());
            render = true;
        } else {
            // Without a rect, the event entry is reset through its disabled update, and render and
            // the image states keep their previous values.
            eventEntry.parallelDisabledUpdate();
        }
    }

    @Override
    public boolean allowCapture() {
        return render;
    }

    @Override
    public void setCaptured() {
        render = false;
    }

    @Override
    public SUIElement getElement(int id) {
        // While over, the image for the opposite value is returned: checked true yields the
        // unchecked image. Otherwise the image matching checked is returned. The id is ignored
        // because elementCount is 1.
        if (eventEntry.isOver()) {
            if (checked)
                return onUncheckedImage.getElement();
            else
                return onCheckedImage.getElement();
        } else {
            if (checked)
                return onCheckedImage.getElement();
            else
                return onUncheckedImage.getElement();
        }
    }

    public SUIImageEntry getOnUncheckedImage() {
        return onUncheckedImage;
    }

    public SUIImageEntry getOnCheckedImage() {
        return onCheckedImage;
    }

    public SUIEventEntry getEventEntry() {
        return eventEntry;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Writes the flag directly. getElement sees it at once, but the images' enabled states follow
     * only on the next parallelUpdate.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> out = new LinkedList<>();

        if (context == null) {
            return out;
        }

        InsEntry p1 = new InsEntry(new InsComponent("OnUnchecked", true, onUncheckEditor));
        p1.insComponent.topbarColor = R.color.interface_panel;
        p1.insComponent.entries.addAll(onUncheckedImage.getInspectorEntries(context, new SUIImageInspectorListener() {
            @Override
            public void refresh() {
                reloadInspector();
            }
        }));

        out.add(p1);

        InsEntry p2 = new InsEntry(new InsComponent("OnChecked", true, onCheckEditor));
        p2.insComponent.topbarColor = R.color.interface_panel;
        p2.insComponent.entries.addAll(onCheckedImage.getInspectorEntries(context, new SUIImageInspectorListener() {
            @Override
            public void refresh() {
                reloadInspector();
            }
        }));

        out.add(p2);

        InsEntry p3 = new InsEntry(new InsComponent("Event", true, eventEditor));
        p3.insComponent.topbarColor = R.color.interface_panel;
        p3.insComponent.entries.addAll(eventEntry.getInspectorEntries(context, new SUIImageInspectorListener() {
            @Override
            public void refresh() {
                reloadInspector();
            }
        }));

        out.add(p3);

        out.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                // A null variable is ignored; otherwise the flag is taken from booolean_value.
                if (var != null) {
                    checked = var.booolean_value;
                }
            }

            @Override
            public Variable get() {
                // Exposes the flag as the text true or false, with an empty name.
                return new Variable("", checked + "");
            }
        }, "Checked", InsEntry.Type.SLBoolean));

        return out;
    }

    @Override
    public Type getType() {
        return Type.SUICheckBox;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        eventEntry.destroy();
    }

    @Override
    public void reloadFilesPaths(BuildDictionary buildDictionary) {
        onUncheckedImage.reloadFilesPaths(buildDictionary);
        onCheckedImage.reloadFilesPaths(buildDictionary);
    }

    @Override
    public FilesDependency getDependencyFiles(DependencyRequest dependencyRequest) {
        FilesDependency out = new FilesDependency();

        out.files.addAll(onUncheckedImage.getDependencyFiles(dependencyRequest).files);
        out.files.addAll(onCheckedImage.getDependencyFiles(dependencyRequest).files);

        return out;
    }

    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component clone() {
        return new SUICheckBox(onUncheckedImage.clone(), onCheckedImage.clone(), eventEntry.clone());
    }

    @Override
    public ComponentRequired getComponentRequired() {
        return componentRequired;
    }

    @Override
    public void setRuntime(Component component) {
        run = component;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        if(run == null){
            run = new JAVARuntime.SUICheckBox(this);
        }
        return run;
    }

    @Override
    public int elementCount() {
        return 1;
    }

    @Override
    public int getIconResource() {
        return R.drawable.sui_checkbox;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public int iconPriority() {
        return 4;
    }

}
