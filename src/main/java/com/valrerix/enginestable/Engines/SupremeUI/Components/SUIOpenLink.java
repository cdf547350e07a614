/*
 * Opens the configured link while the game is running and not paused, once a button or key
 * listener on the same game object reports that it is down. A static block registers the component
 * with the component dictionary under the SUI menu. The link is stored as an exposed OHString and
 * edited through one inspector text entry. Each parallel update scans the sibling components for a
 * pressed SUIButton or SUIKeyEventListener and passes the link text to Device.openURL. The runtime
 * wrapper is created lazily and then cached.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Components;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.Device;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.util.LinkedList;
import java.util.List;

public class SUIOpenLink extends Component {
    public static final String SERIALIZED_NAME = "SUIOpenLink";
    public static final Class SERIALIZED_CLASS_TYPE = SUIOpenLink.class;
    /**
     * Cached scripting wrapper; setRuntime sets it, or the first toJAVARuntime call creates it,
     * and later calls reuse it.
     */
    JAVARuntime.Component run;

    static {
        ComponentDictionary.add(new DefaultComponentInterface() {

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getDisplayMenu() {
                return "SUI";
            }
        });
    }

    /**
     * Link to open. A null or empty value makes the update loop return without doing anything. The
     * field is exposed for serialization.
     */
    @Expose
    public OHString URL = null;

    public SUIOpenLink() {
        super(SERIALIZED_NAME);
    }

    public SUIOpenLink(OHString URL) {
        super(SERIALIZED_NAME);
        this.URL = URL;
    }

    @Override
    public Component.Type getType() {
        return Component.Type.SUIOpenLink;
    }

    @Override
    public void parallelUpdate(GameObject object, boolean loaded) {
        super.parallelUpdate(object, loaded);

        // Acts only during play, so nothing is opened in the editor or while the game is paused.
        if (GameController.isRunningExcludePaused()) {
            if (URL == null || URL.isEmpty()) return;

            Component component;

            // Components are checked in order and the first pressed SUIButton or
            // SUIKeyEventListener wins. The return limits each update call to one openURL, even if
            // several are down at once.
            for (int i = 0; i < object.componentCount(); i++) {
                component = object.componentAt(i);

                if (component instanceof SUIButton) {
                    if (((SUIButton) component).isDown()) {
                        openURL();
                        return;
                    }
                } else if (component instanceof SUIKeyEventListener) {
                    if (((SUIKeyEventListener) component).isDown()) {
                        openURL();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> list = new LinkedList<>();

        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                // A null value leaves the current URL as it is; otherwise a new OHString built
                // from the string value replaces it.
                if (value != null)
                    URL = new OHString(value.str_value);
            }

            @Override
            public Variable get() {
                // Shows an empty field when no URL is set, so the inspector never receives null.
                return new Variable("", (URL != null ? URL.toString() : ""));
            }
        }, "Link URL", InsEntry.Type.SLString));

        return list;
    }

    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component clone() {
        // The copy carries only the URL. The runtime wrapper is not passed on, so the copy builds
        // its own on its first toJAVARuntime call.
        return new SUIOpenLink(OHString.clone(URL));
    }

    @Override
    public void setRuntime(JAVARuntime.Component component) {
        run = component;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        if (run != null) return run;
        return run = new JAVARuntime.SUIOpenLink(this);
    }

    //Utils

    public String getURLString() {
        return OHString.toString(URL);
    }

    public OHString getURL() {
        return URL;
    }

    public void setURL(OHString URL) {
        this.URL = URL;
    }

    public void setURL(String URL) {
        this.URL = new OHString(URL);
    }

    //More

    public void openURL() {
        // Converts the stored OHString with OHString.toString and hands the text to
        // Device.openURL. Unlike parallelUpdate, this method does not check for a null or empty
        // URL itself.
        Device.openURL(getURLString());
    }

    @Override
    public int getIconResource() {
        return R.drawable.sui_openlink;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

}
