/*
 * Receives the success or failure signals that BCopy raises.
 */
package com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils;

public interface BCopyListener{

    public void onSucess();

    public void onError();

}
