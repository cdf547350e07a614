/*
 * Contract for V1 components. It covers a per-frame update given the engine and Android context,
 * teardown through turnGarbage and disableComponent, remapping of file paths from a
 * BuildDictionary, inspector rows and clone. ParentOptions implements it.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV1;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDictionary;
import com.valrerix.enginestable.Engines.Engine.Engine;

import java.util.List;

@Deprecated
public interface ComponentInterface {

    void update(Engine engine, Context context);

    void turnGarbage(Engine engine, Context context);

    void disableComponent(Engine engine, Context context);

    void reloadFilesPaths(BuildDictionary buildDictionary);

    List<InsEntry> getInspectorEntries(Context context);

    Object clone();
}
