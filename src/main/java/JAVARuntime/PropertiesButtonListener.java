package JAVARuntime;

/**
 * Run when the inspector button of a PropertiesButton is tapped.
 */
public abstract class PropertiesButtonListener {

    public PropertiesButtonListener() {
    }

    public abstract void onClicked();
}
