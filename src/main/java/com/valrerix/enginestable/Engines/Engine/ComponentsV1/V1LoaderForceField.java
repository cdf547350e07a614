/*
 * Deprecated V1 force-field settings with defaults of force 5, AddForce and Forward. upgrade
 * translates both enums to ForceField's own and builds a ForceField from them and the force value.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.ForceField;

import java.io.Serializable;

@Deprecated
public class V1LoaderForceField implements Serializable {

    @Expose
    public float force=5;

    @Expose
    public ForceType forceType=ForceType.AddForce;

    @Expose
    public Direction direction=Direction.Forward;

    public V1LoaderForceField(){

    }

    public ForceField upgrade(){
        // AddForce is the fallback, so both AddForce and a null forceType become AddForce.
        ForceField.ForceType forceType=ForceField.ForceType.AddForce;
        if(this.forceType==ForceType.AddVelocity){
            forceType=ForceField.ForceType.AddVelocity;
        }else if(this.forceType==ForceType.ConstantVelocity){
            forceType=ForceField.ForceType.ConstantVelocity;
        }

        // Forward is the fallback for Forward and null; every other constant maps to the
        // ForceField constant with the same name.
        ForceField.Direction direction=ForceField.Direction.Forward;
        if(this.direction== Direction.Back){
            direction=ForceField.Direction.Back;
        }else if(this.direction== Direction.Left){
            direction=ForceField.Direction.Left;
        }
        // These tests are separate ifs rather than else-ifs, but at most one can match, so the
        // result equals a chain. For example, Up fails every test except the Up test.
        if(this.direction== Direction.Right){
            direction=ForceField.Direction.Right;
        }
        if(this.direction== Direction.Up){
            direction=ForceField.Direction.Up;
        }
        if(this.direction== Direction.Down){
            direction=ForceField.Direction.Down;
        }
        if(this.direction== Direction.FromCenter){
            direction=ForceField.Direction.FromCenter;
        }

        return new ForceField(force,forceType,direction);
    }

    public enum ForceType{
        AddForce,
        AddVelocity,
        ConstantVelocity
    }

    public enum Direction{
        Forward,
        Back,
        Left,
        Right,
        Up,
        Down,
        FromCenter
    }
}
