/*
 * Turns the held state of an on-screen SUI area into a named input key. Each parallel update first
 * resolves the Key from keyName, registering one with Input when the name is set and no matching
 * key is held. It then lets eventEntry test the rectangle, derives one-update down and up pulses
 * from whether it reports over, and writes the pressed state and both pulses onto the key. Code
 * reading that key through Input therefore sees the area as a key. A disabled update clears
 * pending pulses and a held press, then writes the release to the key.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Components;

import JAVARuntime.Component;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.ComponentRequired;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.SimpleComponentRequired;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.Input;
import com.valrerix.enginestable.Engines.Input.VOS.Key;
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

@SuppressWarnings("unused")
public class SUIKeyEventListener extends SUIComponent{
    public static final String SERIALIZED_NAME = "SUIKeyEventListener";
    public static final Class SERIALIZED_CLASS_TYPE = SUIKeyEventListener.class;

    static{
        DefaultComponentInterface defaultComponentInterface = new DefaultComponentInterface() {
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
        };

        // Runs once when the class is loaded, listing the component in the dictionary under the
        // SUI menu with its serialized name.
        ComponentDictionary.add(defaultComponentInterface);
    }

    /**
     * Runtime wrapper, made lazily by toJAVARuntime or replaced by setRuntime; clone does not copy
     * it.
     */
    JAVARuntime.Component run;

    //save
    @Expose
    private OHString keyName = new OHString("keyName");

    /**
     * Editor state handed to the Event sub-panel built in getInspectorEntries, saved with the
     * component.
     */
    @Expose
    public InspectorEditor eventEditor = new InspectorEditor();
    /**
     * down and up are pulses: each is true for one parallel update and cleared at the start of the
     * next.
     */
    private boolean down = false;
    /**
     * The two latches mark a pulse already fired, so a press held over many updates raises down
     * once and each release raises up once; each latch resets when the opposite state begins.
     */
    private boolean downShoted = false;
    private boolean up = false;
    private boolean upShoted = false;
    private Key key;
    private final SUIPixelsRect rect = new SUIPixelsRect();
    private final SUIPixelsRect gameViewRect = new SUIPixelsRect();
    private final Vector2 pos = new Vector2();
    private final UnitOutput unitOutput = new UnitOutput();


    private final ComponentRequired componentRequired = new SimpleComponentRequired(SUIRect.class, "SUIKeyEventListener", "SUIRect");

    //save
    @Expose
    public final SUIEventEntry eventEntry;

    public SUIKeyEventListener() {
        super("SUIKeyEventListener");
        this.eventEntry = new SUIEventEntry();
    }

    /**
     * The passed OHString is kept by reference, so later changes made to it through the caller
     * also rename the key.
     */
    public SUIKeyEventListener(OHString keyName) {
        super("SUIKeyEventListener");
        this.keyName = keyName;
        this.eventEntry = new SUIEventEntry();
    }

    /**
     * The event entry is used as given, not cloned, so it is shared with the caller.
     */
    public SUIKeyEventListener(OHString keyName, SUIEventEntry eventEntry) {
        super("SUIKeyEventListener");
        this.keyName = keyName;
        this.eventEntry = eventEntry;
    }

    public SUIKeyEventListener(String keyName) {
        super("SUIKeyEventListener");
        this.keyName = new OHString(keyName);
        this.eventEntry = new SUIEventEntry();
    }

    public SUIKeyEventListener(String keyName, SUIEventEntry eventEntry) {
        super("SUIKeyEventListener");
        this.keyName = new OHString(keyName);
        this.eventEntry = eventEntry;
    }

    @Override
    public void reloadFilesPaths(BuildDictionary dictionary) {
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean active) {
        super.parallelUpdate(gameObject, active);

        // An empty name drops the key, and so does a key whose name no longer matches keyName
        // after setKeyName or an inspector edit, so the next step registers the right one.
        if(keyName.isEmpty()){
            key = null;
        }

        if(key != null){
            if(!key.compareName(keyName)){
                key = null;
            }
        }

        // Registration happens once per name change, since key stays set for as long as its name
        // keeps matching.
        if(key == null && !keyName.isEmpty()){
            key = Input.registerKey(keyName.clone());
        }

        //if is in down
        if(down){
            down = false;
        }

        if(up){
            up = false;
        }

        // Without a rectangle the entry gets a disabled update instead of being tested against
        // one.
        if(myRect != null){
            eventEntry.parallelUpdate(myRect, null);
        }else{
            eventEntry.parallelDisabledUpdate();
        }

        // Trace: the pointer enters on update 1, so down is set and downShoted latched; on update
        // 2 down is cleared at the top and, with downShoted still true, is not set again. On
        // leaving, downShoted resets and up fires once. Because upShoted starts false, the first
        // update with nothing over the area also fires up once.
        if(eventEntry.isOver()){
            upShoted = false;
            if(!this.down && !downShoted){
                down = true;
                downShoted = true;
            }
        }else{
            downShoted = false;
            if(!this.up && !upShoted){
                up = true;
                upShoted = true;
            }
        }


        // Pressed is the live over state while down and up are this update's pulses, so a key
        // reader gets all three.
        if(key != null){
            key.setPressed(isPressed());
            key.setDown(isDown());
            key.setUp(isUp());
        }
    }

    @Override
    public void parallelDisabledUpdate(GameObject gameObject, boolean active) {
        super.parallelDisabledUpdate(gameObject, active);

        eventEntry.parallelDisabledUpdate();

        boolean changed = false;

        //if is in down
        if(this.down){
            this.down = false;
            changed = true;
        }

        if(this.up){
            this.up = false;
            changed = true;
        }

        // A press held when the listener is disabled is let go, so its key is released.
        if(downShoted){
            downShoted = false;
            changed = true;
        }

        // The key is written only when a pulse or a press was cleared, not on every disabled update.
        if(changed){
            // isDown and isUp return the values just cleared, so the key gets false for all three
            // states.
            if(key != null){
                key.setPressed(false);
                key.setDown(isDown());
                key.setUp(isUp());
            }
        }
    }

    private boolean isTouchInside(SUIPixelsRect rect, Vector2 touch) {
        int touchY = gameViewRect.h - rect.y - rect.h;  // Y origin korrigieren

        return touch.x >= rect.x &&
                touch.x <= rect.x + rect.w &&
                touch.y >= touchY &&
                touch.y <= touchY + rect.h;
    }

    public SUIEventEntry getEventEntry() {
        return eventEntry;
    }

    /**
     * Live over state, true on every update the area is held, unlike the one-update isDown pulse.
     */
    public boolean isPressed(){
        return eventEntry.isOver();
    }

    public boolean isDown() {
        return down;
    }

    public boolean isUp() {
        return up;
    }

    public Key getKey() {
        return key;
    }

    public void setKey(Key key) {
        // The name is synced to the key's so the next parallelUpdate keeps this key instead of
        // dropping it as mismatched; null empties the name, and the next update leaves key null.
        if(key != null){
            keyName.set(key.name);
        }else{
            keyName.set("");
        }
        this.key = key;
    }

    public OHString getKeyName() {
        return keyName;
    }

    public void setKeyName(OHString keyName) {
        // Copies into the existing OHString, so a held key stops matching and is re-registered on
        // the next update.
        this.keyName.set(keyName);
    }

    public void setKeyName(String keyName) {
        this.keyName.set(keyName);
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> list = new LinkedList<>();

        // With no context no entries are built and an empty list comes back.
        if(context == null) return list;

        InsEntry keyName = (new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if(variable == null) return;

                // The new name takes effect on the next parallelUpdate, which drops the old key
                // and registers one under this name.
                SUIKeyEventListener.this.keyName.set(variable.str_value);
            }

            @Override
            public Variable get() {
                return new Variable("temp", ""+SUIKeyEventListener.this.keyName);
            }
        },"Key name" , InsEntry.Type.SLString, context));

        list.add(keyName);

        {
            //insert event inspector sub component
            InsEntry eventEntry = (new InsEntry(new InsComponent("Event", true, eventEditor)));
            eventEntry.insComponent.topbarColor = R.color.interface_panel;
            // The event entry's own inspector rows are nested under this sub-panel, and its
            // refresh callback reloads this component's inspector.
            eventEntry.insComponent.entries.addAll(this.eventEntry.getInspectorEntries(context, new SUIImageInspectorListener() {
                @Override
                public void refresh() {
                    reloadInspector();
                }
            }));
            list.add(eventEntry);
        }


        return list;
    }

    @Override
    public Type getType() {
        return Type.SUIKeyEventListener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        eventEntry.destroy();
    }

    @Override
    public FilesDependency getDependencyFiles(DependencyRequest request) {
        return(new FilesDependency());
    }

    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component clone() {
        // The copy gets a cloned name and event entry; its key, pulses, latches and runtime
        // wrapper start fresh.
        return new SUIKeyEventListener(OHString.clone(keyName), eventEntry.clone());
    }

    @Override
    public ComponentRequired getComponentRequired() {
        return componentRequired;
    }

    @Override
    public void setRuntime(JAVARuntime.Component component) {
        this.run = component;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        // Made on first call and cached, so every later call returns the same wrapper until
        // setRuntime replaces it.
        if(run == null) run = new JAVARuntime.SUIKeyEventListener(this);
        return run;
    }

    @Override
    public int getIconResource() {
        return R.drawable.sui_eventlistener;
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
