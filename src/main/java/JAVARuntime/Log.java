/*
 * Lets scripts build and edit one console entry. Text fields are stored on the engine Log as
 * OHString and turned back into String with OHString.toString on read. The colour is stored as a
 * ColorINT built from the script Color's int value.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

/**
 * One console entry, wrapping the engine Log kept in the log field.
 */
@ClassCategory(cat = {"Debug"})
public class Log {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Core.Components.Console.Log log;

    @IgnoreAutoComplete
    public Log(com.valrerix.enginestable.Core.Components.Console.Log log) {
        this.log = log;
    }

    public Log() {
        this(new com.valrerix.enginestable.Core.Components.Console.Log());
    }

    @MethodArgs(args = {"message"})
    public Log(String message) {
        // The message-only form passes null as the first engine constructor argument and wraps the
        // message in an OHString.
        this(new com.valrerix.enginestable.Core.Components.Console.Log(null, new OHString(message)));
    }

    @HideGetSet
    public String getTittle() {
        return OHString.toString(log.tittle);
    }

    @HideGetSet
    @MethodArgs(args = {"tittle"})
    public void setTittle(String tittle) {
        // Null is stored as null rather than wrapped, and any other text gets a new OHString;
        // setMessage and setLink follow the same pattern.
        log.tittle = tittle == null ? null : new OHString(tittle);
    }

    @HideGetSet
    public String getMessage() {
        return OHString.toString(log.message);
    }

    @HideGetSet
    @MethodArgs(args = {"message"})
    public void setMessage(String message) {
        log.message = message == null ? null : new OHString(message);
    }

    @HideGetSet
    public String getLink() {
        return OHString.toString(log.link);
    }

    @HideGetSet
    @MethodArgs(args = {"link"})
    public void setLink(String link) {
        log.link = link == null ? null : new OHString(link);
    }

    @HideGetSet
    public Color getColor() {
        // Converts the stored ColorINT with toJAVARuntime, and returns null when no colour is set.
        return log.color == null ? null : log.color.toJAVARuntime();
    }

    @HideGetSet
    @MethodArgs(args = {"color"})
    public void setColor(Color color) {
        // Stores a new ColorINT built from the Color's intColor value rather than the script Color
        // itself; null clears the colour.
        log.color = color == null ? null : new ColorINT(color.instance.intColor);
    }
}
