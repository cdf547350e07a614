/*
 * Notified with the written file path after a vertex export succeeds.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.WeightPainter;

public interface VertexExporterListener {
    void onExported(String path);
}
