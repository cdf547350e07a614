/*
 * Shows a floating panel with one typed input field and a Done button, and returns the edited text
 * to a Listener. inflateEditorPanel stores the starting text and the Type on the calling thread,
 * then posts a Runnable that builds the entries and inflates the panel. The Type decides which
 * inspector field kind inflate creates. Each field's callbacks read the current value as a
 * string-valued Variable and write edits back into the value field as text. Pressing Done detaches
 * the panel and passes that text to the listener.
 */
package org.ValreRix.ThermalFlow.Dropdowns;

import android.content.Context;
import android.view.View;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.Popups.PopupUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanelCallbacks;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.ButtonViewCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.Screen;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.util.LinkedList;
import java.util.List;

import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.ThermalFlowScript;

public class InputFieldDropDown {

    /**
     * Non-null only while a panel is shown. It is cleared by onDetach and by destroy.
     */
    private EntriesClassPanel panel = null;
    /**
     * The working text for the field. It is seeded by inflateEditorPanel and overwritten on each
     * edit.
     */
    private String value = "";
    /**
     * Chooses the field kind in inflate. It must be set before the posted Runnable runs.
     */
    private Type type;

    public enum Type {
        String, Float, Int, Long, Double, Char, Short,
    }

    public void inflateEditorPanel(int xp, int yp, String tittle, final EditorListener editorListener, final ThermalFlowScript script, final Listener listener, String value, Type type) {
        // These fields are assigned before the Runnable is posted, so inflate, which runs inside
        // it, sees the new value and type.
        this.value = value;
        this.type = type;

        Context context = editorListener.getContext();
        final EditorPanel panel1 = editorListener.getPanel();

        editorListener.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final float xp2 = xp / ((float) Screen.getWidth());
                final float yp2 = yp / ((float) Screen.getHeight());
                // The panel height is two row heights, plus the title height, plus a 16 dp margin,
                // divided by the editor screen height and doubled. For example, if those parts add
                // up to 192 px and the editor screen is 960 px high, the result is 192 / 960 * 2 =
                // 0.4.
                final float prefered =
                        (context.getResources().getDimension(R.dimen.editor3d_v2_panel_row) +
                                context.getResources().getDimension(R.dimen.editor3d_v2_panel_row) +
                                context.getResources().getDimension(R.dimen.editor3d_v2_panel_tittle_total) + Mathf.dpToPx(16, context)) / ((float) panel1.editor3DScreen.height) * 2f;
                panel = PopupUtils.inflateFloatingPanel(getEditorEntries(editorListener, editorListener.getContext(), script, listener), tittle, PopupUtils.AnchorSide.Below, new EntriesClassPanelCallbacks() {
                    @Override
                    public void onValueChange(EntriesClassPanel panel) {

                    }

                    @Override
                    public void onDetach(EntriesClassPanel panel) {
                        InputFieldDropDown.this.panel = null;
                    }
                }, xp2, yp2, .2f, prefered);
            }
        });
    }

    /**
     * Produces two entries: the typed field from inflate, then Done.
     */
    private List<InsEntry> getEditorEntries(final EditorListener editorListener, Context context, final ThermalFlowScript script, final Listener listener) {
        List<InsEntry> in = new LinkedList<>();

        // The switch in inflate needs a non-null type, because switching on a null enum throws
        // NullPointerException.
        in.add(inflate());

        in.add(new InsEntry(new ButtonViewCallBack() {
            @Override
            public void set(View value) {
                panel.requestDetach();
                // Passes the outer value field; the qualified name is needed because the button
                // callback's View parameter is also called value.
                listener.onSelected(InputFieldDropDown.this.value);
            }
        }, "Done", InsEntry.Type.Button));

        return in;
    }

    /**
     * In every case, get wraps the current text as Variable("", value), and set turns the field's
     * typed result back into text by string concatenation. The InsEntry type constant picks the
     * input kind.
     */
    private InsEntry inflate() {
        switch (type) {
            case String:
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable value3) {
                        // A null Variable leaves the stored text unchanged.
                        if (value3 != null) {
                            value = value3.str_value;
                        }
                    }

                    @Override
                    public Variable get() {
                        return new Variable("", value);
                    }
                }, "Value", InsEntry.Type.SLString);
            case Float:
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable value3) {
                        if (value3 != null) {
                            // A float edit of 2.5 is stored as "2.5".
                            value = value3.float_value + "";
                        }
                    }

                    @Override
                    public Variable get() {
                        return new Variable("", value);
                    }
                }, "Value", InsEntry.Type.SLFloat);
            case Int:
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable value3) {
                        if (value3 != null) {
                            value = value3.int_value + "";
                        }
                    }

                    @Override
                    public Variable get() {
                        return new Variable("", value);
                    }
                }, "Value", InsEntry.Type.SLInt);
            case Double:
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable value3) {
                        if (value3 != null) {
                            value = value3.double_value + "";
                        }
                    }

                    @Override
                    public Variable get() {
                        return new Variable("", value);
                    }
                }, "Value", InsEntry.Type.SLDouble);
            case Long:
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable value3) {
                        if (value3 != null) {
                            // Long values are read from long_value and shown with the SLLongWrap
                            // field kind.
                            value = value3.long_value + "";
                        }
                    }

                    @Override
                    public Variable get() {
                        return new Variable("", value);
                    }
                }, "Value", InsEntry.Type.SLLongWrap);
            case Short:
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable value3) {
                        // Short reads int_value, so an edit of 7 is stored as "7".
                        if (value3 != null) {
                            value = value3.int_value + "";
                        }
                    }

                    @Override
                    public Variable get() {
                        return new Variable("", value);
                    }
                }, "Value", InsEntry.Type.SLShort);
            case Char:
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable value3) {

                        if (value3 != null) {
                            // Char also stores the decimal text of int_value rather than a
                            // character.
                            value = value3.int_value + "";
                        }
                    }

                    @Override
                    public Variable get() {
                        return new Variable("", value);
                    }
                }, "Value", InsEntry.Type.SLChar);
        }
        return null;
    }

    /**
     * Posted to the UI thread; it does nothing if the panel has already detached.
     */
    public void destroy(final EditorListener editorListener) {
        editorListener.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (panel != null) {
                    panel.requestDetach();
                    panel = null;
                }
            }
        });
    }

    /**
     * Receives the final text when Done is pressed.
     */
    public interface Listener {
        void onSelected(String value);
    }

}
