/*
 * Class declared with no members or behavior.
 */
package com.valrerix.enginestable.Engines.Engine.ObjController;

public class LoaderController{
}
