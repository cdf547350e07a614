/*
 * Callback receiving the chosen DaeImportOptions on completion, or a cancellation.
 */
package org.ValreRix.ModelImporter.DAE;

public interface AskSizeListener {
    void onDone(DaeImportOptions daeImportOptions);

    void onCancel();
}
