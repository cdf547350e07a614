/*
 * Unchecked exception thrown by importObj for a null or empty model path.
 */
package com.valrerix.enginestable.Engines.Engine.ObjController;

public class InvalidFilePath extends RuntimeException{

    public InvalidFilePath() {

    }
}
