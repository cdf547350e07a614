/*
 * Operations a 3D viewer offers: clearing camera buffers and centering the view, optionally on a
 * point.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

public interface Editor3DViewerListener {

    void clearCameraBuffers();

    boolean centerView(Vector3 vector3, float error);
    boolean centerView();



}
