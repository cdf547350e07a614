/*
 * Holds LayerReference entries in a linked list wrapped by Collections.synchronizedList, shared
 * through a public field.
 */
package com.valrerix.enginestable.Engines.Engine.Layers;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class LayerController {
    public List<LayerReference> references = Collections.synchronizedList(new LinkedList<>());
}
