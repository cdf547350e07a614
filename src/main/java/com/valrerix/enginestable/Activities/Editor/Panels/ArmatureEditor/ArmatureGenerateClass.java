/*
 * Holds the option the class inspector shows for skin generation: how many nearest joints each
 * vertex gets.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.ArmatureEditor;

import JAVARuntime.Order;

import com.valrerix.enginestable.Engines.Engine.ClassInspector.InternalDisplayableClass;

@InternalDisplayableClass
public class ArmatureGenerateClass {

    public enum BonesPerVertice {
        NoPreRig, Bones1, Bones2, Bones3;
    }

    @Order(idx = 1)
    public BonesPerVertice PreRig = BonesPerVertice.Bones1;
}
