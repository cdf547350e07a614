/*
 * Editable vertex export settings shown through the class inspector, holding the output file
 * location.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.WeightPainter;

import JAVARuntime.Order;
import JAVARuntime.OutPFile;

import com.valrerix.enginestable.Engines.Engine.ClassInspector.InternalDisplayableClass;

@InternalDisplayableClass
public class VertexExporterOptions {
    @Order(idx = 1)
    public OutPFile SaveLocation = new OutPFile();
}
