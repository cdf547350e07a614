/*
 * Builds a creation gizmo row whose click opens a floating menu below the clicked view with three
 * choices. Each choice builds a new Sentence, IFBlock or FORBlock and passes it to the given
 * listener, which decides where it goes.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls;

import android.content.Context;
import android.view.View;

import com.valrerix.enginestable.Activities.Editor.Interface.Popups.PopupUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.PopupMenu.FloatingPopupMenu;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Gizmos.CustomCreationGizmo;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Gizmos.GizmoClickListener;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.NS2AdapterHolder;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.PopupMenu.MenuItem;
import com.valrerix.enginestable.Utils.PopupMenu.OnSelectedListener;

import java.util.LinkedList;
import java.util.List;

import org.ValreRix.NodeScriptV2.FORBlock;
import org.ValreRix.NodeScriptV2.IFBlock;
import org.ValreRix.NodeScriptV2.Sentence;

public class SentenceCreationUtil {

    /**
     * idx and toAdd pass unchanged to CustomCreationGizmo along with the gizmo layout; the
     * listener is never called here, only when a menu item is chosen.
     */
    public static NS2AdapterHolder create(int idx, NS2AdapterHolder toAdd, Context context, SentenceCreationListener sentenceCreationListener) {
        return new CustomCreationGizmo(idx, toAdd, R.layout.nse_create_sentence_gizmo, new GizmoClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is rebuilt on each click, and each selection builds a new object, so
                // picking the same entry twice gives two separate sentences.
                List<MenuItem> menuItems = new LinkedList<>();
                menuItems.add(new MenuItem("Simple", new OnSelectedListener() {
                    @Override
                    public void onSelected() {
                        sentenceCreationListener.onSelected(new Sentence());
                    }
                }));
                menuItems.add(new MenuItem("Condition", new OnSelectedListener() {
                    @Override
                    public void onSelected() {
                        sentenceCreationListener.onSelected(new IFBlock());
                    }
                }));

                menuItems.add(new MenuItem("For", new OnSelectedListener() {
                    @Override
                    public void onSelected() {
                        sentenceCreationListener.onSelected(new FORBlock());
                    }
                }));

                // The menu is anchored below the clicked gizmo view and shown with the context
                // given to create.
                FloatingPopupMenu.show(view, PopupUtils.AnchorSide.Below, menuItems, context);
            }
        });
    }
}
