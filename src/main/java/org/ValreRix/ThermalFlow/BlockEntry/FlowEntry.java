/*
 * Entry with no icon and no input of its own: it runs the parent's lifecycle, hides the icon on
 * start and reports a fixed height.
 */
package org.ValreRix.ThermalFlow.BlockEntry;

import org.ValreRix.ThermalFlow.EditorListener;

public class FlowEntry extends MidEntry {

    public FlowEntry() {
    }

    @Override
    public void start(EditorListener editor) {
        super.start(editor);
        super.setShowIcon(false);

        editor.getTheme();
    }

    @Override
    public void parallelUpdate(EditorListener editor) {
        super.parallelUpdate(editor);


    }

    @Override
    public void destroy(EditorListener editor) {
        super.destroy(editor);

    }

    @Override
    public float measureHeight() {
        // Fixed height of 10, the same as every input entry in this package.
        return 10;
    }
}
