/*
 * Implements a clickable UI button. Each parallel update feeds the owner's rect to an event entry
 * and to two image entries. It shows the normal image while the event entry is not over and the
 * pressed image while it is, and turns changes in that state into down and up pulses that last one
 * update. The render flag raised by each such update allows a capture until setCaptured clears it,
 * and getElement then returns the image that matches the current state. The same three entries
 * also drive the inspector groups, file path reloading, dependency lists and cloning.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Components;

import JAVARuntime.Component;

import android.content.Context;

import com.google.gson.annotations.Expose;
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
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIComponent;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIEventEntry;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIImageEntry;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIImageEntryListener;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIImageInspectorListener;
import com.valrerix.enginestable.Engines.SupremeUI.Element.SUIElement;
import com.valrerix.enginestable.Engines.SupremeUI.Implementations.RenderableSUI;
import com.valrerix.enginestable.Engines.Utils.DependencyRequest;
import com.valrerix.enginestable.Engines.Utils.FilesDependency;
import com.valrerix.enginestable.R;

import java.util.LinkedList;
import java.util.List;

public class SUIButton extends SUIComponent implements RenderableSUI {
    public static final String SERIALIZED_NAME = "SUIButton";
    public static final Class SERIALIZED_CLASS_TYPE = SUIButton.class;

    /**
     * Cached runtime wrapper. It is created lazily by toJAVARuntime, can be replaced through
     * setRuntime, and is null in a fresh clone.
     */
    Component run;

    /**
     * Each of the three editors holds the state of one inspector group built in
     * getInspectorEntries. They are serialized but are not handed to clones.
     */
    @Expose
    public InspectorEditor onNormalEditor = new InspectorEditor();

    @Expose
    public InspectorEditor onPressedEditor = new InspectorEditor();

    @Expose
    public InspectorEditor eventEditor = new InspectorEditor();

    @Expose
    public final SUIImageEntry onNormalImage;

    @Expose
    public final SUIImageEntry onPressedImage;

    @Expose
    public final SUIEventEntry eventEntry;

    /**
     * Set true by every update that finds a rect, and stays true until setCaptured clears it;
     * allowCapture simply reports it.
     */
    public boolean render = false;

    /**
     * Passed to the pressed image entry on each update, and answers with the current theme's
     * pressed texture when a default is requested.
     */
    private final SUIImageEntryListener onPressedListener = new SUIImageEntryListener() {
        @Override
        public FileTexture getDefaultThemeImage() {
            return Engine.supremeUI.getTheme().getButtonPressed();
        }
    };

    private final SUIImageEntryListener onNormalListener = new SUIImageEntryListener() {
        @Override
        public FileTexture getDefaultThemeImage() {
            return Engine.supremeUI.getTheme().getButtonNormal();
        }
    };

    /**
     * down and up are pulses that are true for a single update. downShoted and upShoted record
     * that the pulse for the current press or release was already raised. upShoted starts true so
     * that no up pulse fires before the first press.
     */
    private boolean down = false;
    private boolean downShoted = false;

    private boolean up = false;
    private boolean upShoted = true;

    /**
     * Declares SUIRect as the component this button requires, labelled with the button's
     * serialized name and the text SUIRect.
     */
    private final ComponentRequired componentRequired = new SimpleComponentRequired(SUIRect.class, SERIALIZED_NAME, "SUIRect");

     static {
        // Runs once when the class loads and registers the button in ComponentDictionary by class
        // and serialized name, under the SUI menu.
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
     * Default look: both images get a border of 8, and the pressed image gets a colour of 0.8 on
     * each of the three channels.
     */
    public SUIButton() {
        super(SERIALIZED_NAME);
        onNormalImage = new SUIImageEntry();
        onNormalImage.border = 8;
        onPressedImage = new SUIImageEntry();
        onPressedImage.color.setFloats(0.8f, 0.8f, 0.8f);
        onPressedImage.border = 8;
        eventEntry = new SUIEventEntry();
    }

    /**
     * The given entry becomes the normal image, so it must not be null because its border is read.
     * A new pressed image tinted 0.8 copies that border.
     */
    public SUIButton(SUIImageEntry onNormalImage) {
        super(SERIALIZED_NAME);
        this.onNormalImage = onNormalImage;
        onPressedImage = new SUIImageEntry();
        onPressedImage.color.setFloats(0.8f, 0.8f, 0.8f);
        onPressedImage.border = onNormalImage.border;
        eventEntry = new SUIEventEntry();
    }

    /**
     * Stores all three entries exactly as given; clone builds its copy through this constructor.
     */
    public SUIButton(SUIImageEntry onNormalImage, SUIImageEntry onPressedImage, SUIEventEntry eventEntry) {
        super(SERIALIZED_NAME);
        this.onNormalImage = onNormalImage;
        this.onPressedImage = onPressedImage;
        this.eventEntry = eventEntry;
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isOverControll) {
        super.parallelUpdate(gameObject, isOverControll);

        // Clear the previous update's pulses first, so that down and up are each true for only one
        // update.
        if (down) down = false;
        if (up) up = false;

        // Without a rect, only the event entry gets its disabled update. render, the image states
        // and the press tracking keep their previous values.
        if (myRect != null) {
            // The event entry gets no listener here; the button reads the entry's state only
            // through isOver.
            eventEntry.parallelUpdate(myRect, null);
            onNormalImage.parallelUpdate(myRect, onNormalListener);
            // Exactly one image is enabled at a time: the normal image when not over, the pressed
            // image when over.
            onNormalImage.setEnabled(!eventEntry.isOver());
            onPressedImage.parallelUpdate(myRect, onPressedListener);
            onPressedImage.setEnabled(eventEntry.isOver());
            render = true;

            // Edge detection example. On update 1, over sets down. On update 2, still over leaves
            // down false because downShoted is set. On update 3, not over clears downShoted and
            // sets up once. On update 4, up stays false because upShoted is set.
            if (eventEntry.isOver()) {
                upShoted = false;
                if (!down && !downShoted) {
                    down = true;
                    downShoted = true;
                }
            } else {

                downShoted = false;

                if (!up && !upShoted) {
                    up = true;
                    upShoted = true;
                }
            }
        } else {
            eventEntry.parallelDisabledUpdate();
        }
    }

    @Override
    public void parallelDisabledUpdate(GameObject gameObject, boolean isOverControll) {
        super.parallelDisabledUpdate(gameObject, isOverControll);
        // Drops any pending pulse but keeps downShoted and upShoted, so press tracking resumes
        // from the same point on the next enabled update.
        eventEntry.parallelDisabledUpdate();

        if (down) down = false;
        if (up) up = false;
    }

    @Override
    public boolean allowCapture() {
        return render;
    }

    @Override
    public void setCaptured() {
        render = false;
    }

    /**
     * The id is ignored because elementCount reports a single element. Returns the pressed image
     * while the event entry is over, otherwise the normal image.
     */
    @Override
    public SUIElement getElement(int id) {
        if (eventEntry.isOver()) {
            return onPressedImage.getElement();
        } else {
            return onNormalImage.getElement();
        }
    }

    public SUIImageEntry getOnNormalImage() {
        return onNormalImage;
    }

    public SUIImageEntry getOnPressedImage() {
        return onPressedImage;
    }

    public SUIEventEntry getEventEntry() {
        return eventEntry;
    }

    /**
     * Reports the live over state, whereas isDown and isUp report only the one-update transitions.
     */
    public boolean isPressed() {
        return eventEntry.isOver();
    }

    public boolean isDown() {
        return down;
    }

    public boolean isUp() {
        return up;
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> out = new LinkedList<>();

        if (context == null) {
            return out;
        }

        InsEntry p1 = new InsEntry(new InsComponent("OnNormal", true, onNormalEditor));
        p1.insComponent.topbarColor = R.color.interface_panel;
        p1.insComponent.entries.addAll(onNormalImage.getInspectorEntries(context, new SUIImageInspectorListener() {
            @Override
            public void refresh() {
                reloadInspector();
            }
        }));

        out.add(p1);

        InsEntry p2 = new InsEntry(new InsComponent("OnPressed", true, onPressedEditor));
        p2.insComponent.topbarColor = R.color.interface_panel;
        p2.insComponent.entries.addAll(onPressedImage.getInspectorEntries(context, new SUIImageInspectorListener() {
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

        return out;
    }

    @Override
    public Type getType() {
        return Type.SUIButton;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        eventEntry.destroy();
    }

    @Override
    public void reloadFilesPaths(BuildDictionary buildDictionary) {
        onNormalImage.reloadFilesPaths(buildDictionary);
        onPressedImage.reloadFilesPaths(buildDictionary);
    }

    @Override
    public FilesDependency getDependencyFiles(DependencyRequest dependencyRequest) {
        FilesDependency out = new FilesDependency();

        out.files.addAll(onNormalImage.getDependencyFiles(dependencyRequest).files);
        out.files.addAll(onPressedImage.getDependencyFiles(dependencyRequest).files);

        return out;
    }

    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component clone() {
        return new SUIButton(onNormalImage.clone(), onPressedImage.clone(), eventEntry.clone());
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
            run = new JAVARuntime.SUIButton(this);
        }
        return run;
    }

    @Override
    public int elementCount() {
        return 1;
    }

    @Override
    public int getIconResource() {
        return R.drawable.sui_button;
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
