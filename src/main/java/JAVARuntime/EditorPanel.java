package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-facing view of one editor panel (made once per panel by its toJAVARuntime). Sizes are
 * pixels of the panel's content area from the panel's last layout pass.
 */
@ClassCategory(cat = "Editor")
public class EditorPanel {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel panel;

    @IgnoreAutoComplete
    public EditorPanel(com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel panel) {
        this.panel = panel;
    }

    @HideGetSet
    public String getTittle() {
        return panel.getTittle();
    }

    @HideGetSet
    public void setTittle(String tittle) {
        panel.setTittle(tittle);
    }

    /**
     * True while the panel's container shows it.
     */
    @HideGetSet
    public boolean isVisible() {
        return panel.isVisible();
    }

    @HideGetSet
    public int getWidth() {
        return panel.getContentWPixels();
    }

    @HideGetSet
    public int getHeight() {
        return panel.getContentHPixels();
    }

    /**
     * Closes the panel on the UI thread.
     */
    public void close() {
        panel.requestDetach();
    }

    @Override
    public String toString() {
        return panel.getTittle();
    }
}
