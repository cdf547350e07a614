package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.SuperClasses;

// Marker annotation for modified scripting editor classes.
public @interface ModifiedScriptingEditorClass {
}
