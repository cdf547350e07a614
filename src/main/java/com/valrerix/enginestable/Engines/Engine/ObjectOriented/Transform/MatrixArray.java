/*
 * Copies a 16-float array into sixteen named fields and rebuilds a fresh array in the same order
 * on request.
 */
package com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform;

public class MatrixArray {

    //This is a generator for a Array based Matrixes
    public MatrixArray(float[] array){
        // The array needs at least 16 elements, or this throws ArrayIndexOutOfBoundsException;
        // entries past index 15 are ignored.
        i0 = array[0];
        i1 = array[1];
        i2 = array[2];
        i3 = array[3];
        i4 = array[4];
        i5 = array[5];
        i6 = array[6];
        i7 = array[7];
        i8 = array[8];
        i9 = array[9];
        i10 = array[10];
        i11 = array[11];
        i12 = array[12];
        i13 = array[13];
        i14 = array[14];
        i15 = array[15];
    }

    public float i0,i1,i2,i3,i4,i5,i6,i7,i8,i9,i10,i11,i12,i13,i14,i15;

    public float[] toArray(){
        return new float[]{i0,i1,i2,i3,i4,i5,i6,i7,i8,i9,i10,i11,i12,i13,i14,i15};
    }

}
