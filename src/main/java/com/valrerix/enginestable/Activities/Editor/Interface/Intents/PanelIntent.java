/*
 * Base type for messages that panels exchange through the panels controller.
 */
package com.valrerix.enginestable.Activities.Editor.Interface.Intents;

public class PanelIntent {
}
