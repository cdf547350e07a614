/*
 * A Vertex subtype that adds no members of its own.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Modeller;

import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;

public class ModellerRenderVertex extends Vertex {
}
