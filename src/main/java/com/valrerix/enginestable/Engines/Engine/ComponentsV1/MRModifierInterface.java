/*
 * Smaller V1 contract with only a per-frame update and inspector rows, without the teardown,
 * path-reload or clone methods of ComponentInterface.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV1;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.Engine;

import java.util.List;

@Deprecated
public interface MRModifierInterface {

    void update(Engine engine, Context context);

    List<InsEntry> getInspectorEntries(Context context);
}
