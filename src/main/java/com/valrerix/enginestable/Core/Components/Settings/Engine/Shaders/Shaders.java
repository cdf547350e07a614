/*
 * Shader settings object that Engine creates and prepares through init.
 */
package com.valrerix.enginestable.Core.Components.Settings.Engine.Shaders;

public class Shaders {

    public void init(){

    }

}
