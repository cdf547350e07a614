package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

//Use this to ignore AutoComplete fields and methods
@Retention(RetentionPolicy.RUNTIME)
public @interface IgnoreAutoComplete {
}
