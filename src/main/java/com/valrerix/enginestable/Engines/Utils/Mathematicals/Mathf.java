/*
 * Static numeric helpers for the engine: trigonometry in degrees with radian variants, clamping
 * and interpolation, locale-aware parsing of strings into numbers, quaternion-to-4x4-matrix
 * conversion, and conversions between Java arrays, lists, engine vectors and direct NIO buffers.
 * No method keeps state between calls except through the lazily created placeholder buffers and
 * the cached display density read by dpToPx. The buffer builders allocate direct buffers in native
 * byte order and return them positioned at 0, so callers can read them or pass them on without
 * rewinding first. Angles are in degrees unless a method name ends in Rad or says it converts.
 */
package com.valrerix.enginestable.Engines.Utils.Mathematicals;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.Application.Application;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;
import com.valrerix.enginestable.Utils.Throws;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BinaryOperator;

import javax.vecmath.Quat4f;

public class Mathf {
    /**
     * Multiplier from radians to degrees, 180/π, so 1 radian becomes about 57.3 degrees.
     */
    public static final float Rad2Deg = 57.29577951308232f;
    /**
     * Multiplier from degrees to radians, π/180: 90 * RADIANS gives about 1.5708.
     */
    public static final float RADIANS = (float) (Math.PI / 180.0d);
    public static final float PI = (float) Math.PI;
    /**
     * Placeholder buffers and array are created lazily by their getters, so reading these fields
     * before the matching getter has run gives null.
     */
    public static FloatBuffer emptyVector3FB;

    public static FloatBuffer emptyFB;
    public static float[] emptyArray;
    public static final int BYTES_IN_FLOAT = 4;
    public static final int BYTES_IN_INT = 4;
    public static final int BYTES_IN_SHORT = 2;

    /**
     * Compares magnitudes but returns the value with its sign: maxAbs(-3, 2) gives -3. On equal
     * magnitudes b wins, so maxAbs(2, -2) gives -2.
     */
    public static float maxAbs(float a, float b) {
        if (abs(a) > abs(b)) {
            return a;
        }
        return b;
    }

    public static float max(float a, float b) {
        return Math.max(a, b);
    }

    /**
     * Needs at least one argument, because floats[0] is read first and an empty call throws.
     * Strict comparison means a NaN after the first element never replaces the running maximum.
     */
    public static float max(float... floats) {
        float mx = floats[0];
        for (int i = 1; i < floats.length; i++) {
            if (floats[i] > mx) mx = floats[i];
        }
        return mx;
    }

    /**
     * Same scan as the float version. An empty argument list throws on ints[0].
     */
    public static int max(int... ints) {
        int mx = ints[0];
        for (int i = 1; i < ints.length; i++) {
            if (ints[i] > mx) mx = ints[i];
        }
        return mx;
    }

    public static float min(float a, float b) {
        return Math.min(a, b);
    }

    /**
     * Mirror of the float max scan. It needs a non-empty argument list and keeps the first of
     * equal minima.
     */
    public static float min(float... floats) {
        float mn = floats[0];
        for (int i = 1; i < floats.length; i++) {
            if (floats[i] < mn) mn = floats[i];
        }
        return mn;
    }

    public static int min(int... ints) {
        int mn = ints[0];
        for (int i = 1; i < ints.length; i++) {
            if (ints[i] < mn) mn = ints[i];
        }
        return mn;
    }

    /**
     * The angle is in degrees and is measured from the +x axis toward +y: radius 2 at 90 degrees
     * from (1,1) gives (1,3).
     */
    public static Vector2 pointOnCircle(float radius, float angleInDegrees, Vector2 origin) {
        double d = radius;
        double d2 = (Math.PI * angleInDegrees) / 180.0d;
        return new Vector2(origin.x + ((float) (Math.cos(d2) * d)), origin.y + ((float) (Math.sin(d2) * d)));
    }

    /**
     * Takes degrees and converts to radians in double precision before narrowing back to float:
     * sin(30) is about 0.5.
     */
    public static float sin(float a) {
        return (float) Math.sin((a * Math.PI) / 180.0d);
    }

    public static float sinRad(float a) {
        return (float) Math.sin(a);
    }

    /**
     * Returns degrees, so asin(1) gives 90. Inputs outside [-1,1] give NaN from Math.asin.
     */
    public static float asin(float a) {
        return toDegrees(Math.asin(a));
    }

    public static float asinRad(float a) {
        return (float) Math.asin(a);
    }

    public static float cos(float a) {
        return (float) Math.cos((a * Math.PI) / 180.0d);
    }

    public static float cosRad(float a) {
        return (float) Math.cos(a);
    }

    public static float acos(float a) {
        return toDegrees(Math.acos(a));
    }

    public static float acosRad(float a) {
        return (float) Math.acos(a);
    }

    public static float tan(float a) {
        return (float) Math.tan((a * Math.PI) / 180.0d);
    }

    public static float tanRad(float a) {
        return (float) Math.tan(a);
    }

    /**
     * Inverse functions in this class return degrees; use the Rad variants when radians are
     * needed.
     */
    public static float atan(float a) {
        return toDegrees(Math.atan(a));
    }

    public static float atan2(float a, float b) {
        return toDegrees(Math.atan2(a, b));
    }

    /**
     * The x component is passed as the first atan2 argument, so the angle is measured from +y
     * toward +x: (1,0) gives 90 and (0,1) gives 0.
     */
    public static float atan2(Vector2 vc) {
        return toDegrees(Math.atan2(vc.x, vc.y));
    }

    /**
     * Shifts atan2's (-180,180] result into [0,360): atan360(-1, 0) is -90 from atan2, returned as
     * 270.
     */
    public static float atan360(float a, float b) {
        float angle = toDegrees(Math.atan2(a, b));
        if (angle < 0.0f) {
            return angle + 360.0f;
        }
        return angle;
    }

    /**
     * Same axis order as atan2(Vector2), wrapped into [0,360): (-1,0) gives 270.
     */
    public static float atan360(Vector2 vc) {
        float angle = toDegrees(Math.atan2(vc.x, vc.y));
        if (angle < 0.0f) {
            return angle + 360.0f;
        }
        return angle;
    }

    public static float atanRad(float a) {
        return (float) Math.atan(a);
    }

    public static float atan2Rad(float a, float b) {
        return (float) Math.atan2(a, b);
    }

    public static float sqrt(float a) {
        return (float) Math.sqrt(a);
    }

    /**
     * The square root is truncated toward zero, so sqrt(10) gives 3. A negative input gives NaN,
     * which the int cast turns into 0.
     */
    public static int sqrt(int a) {
        return (int) Math.sqrt(a);
    }

    public static float cbrt(float a) {
        return (float) Math.cbrt(a);
    }

    public static float pow(float val, float pow) {
        return (float) Math.pow(val, pow);
    }

    /**
     * Applies the power to the magnitude and then restores the sign of val. This lets odd roots of
     * negatives work: (-8, 1/3) gives -2, where Math.pow would give NaN. The sign is also kept for
     * even powers, so (-2, 2) gives -4.
     */
    public static float powNegative(float val, float pow) {
        boolean is_val_negaive;
        double d = val;
        if (val < 0.0f) {
            is_val_negaive = true;
        } else {
            is_val_negaive = false;
        }
        val = (float) Math.pow(Math.abs(d), pow);
        if (is_val_negaive) {
            return -val;
        }
        return val;
    }

    /**
     * Rounds by formatting with DecimalFormat (default locale, half-even rounding) and parsing the
     * text back through stringToFloat. Grouping is turned off so that 1234.5 cannot become
     * "1,234.5", which the comma branch would then parse with Portuguese rules. Example: 3.14159
     * with 2 decimals gives "3.14", then 3.14.
     */
    public static float floatDecimals(float value, int decimals) {
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(decimals);
        decimalFormat.setGroupingUsed(false);
        return stringToFloat(decimalFormat.format(value));
    }
    /**
     * Unlike floatDecimals, grouping stays on, so in a US default locale 12345.678 with 1 decimal
     * gives "12,345.7".
     */
    public static String floatDecimalsSTR(float value, int decimals) {
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(decimals);
        return decimalFormat.format(value);
    }

    public static double stringToDouble(String number) {
        return stringToDouble(number,0);
    }

    /**
     * The separator picks the parsing locale. A comma means Portuguese rules (comma decimal, dot
     * grouping), so "1.234,5" gives 1234.5. A dot alone means US rules, so "1.5" gives 1.5.
     * Otherwise Application.localeLG is used. Null or empty input gives 0 whatever the default. A
     * ParseException leaves the supplied default and is swallowed silently.
     */
    public static double stringToDouble(String number, double defaultNumber) {

        try {
            if (number == null || number.isEmpty()) {
                defaultNumber = 0;
            } else {
                if (number.contains(",")) {
                    defaultNumber = NumberFormat.getInstance(Locale.forLanguageTag("pt")).parse(number).doubleValue();
                } else if (number.contains(".")) {
                    defaultNumber = NumberFormat.getInstance(Locale.US).parse(number).doubleValue();
                } else {
                    defaultNumber = NumberFormat.getInstance(Application.localeLG).parse(number).doubleValue();
                }
            }
        }catch (NumberFormatException | ParseException ignored){}

        return defaultNumber;
    }

    public static float stringToFloat(String number) {
        return stringToFloat(number,0);
    }

    /**
     * Uses the same locale choice as stringToDouble, but prints the stack trace on failure before
     * returning the default. NumberFormat.parse reads the longest valid prefix, so "2.5px" gives
     * 2.5.
     */
    public static float stringToFloat(String number,float defaultNumber) {
        try {
            if(number == null || number.isEmpty()){
                defaultNumber = 0;
            }else{
                if(number.contains(",")){
                    defaultNumber = NumberFormat.getInstance(Locale.forLanguageTag("pt")).parse(number).floatValue();
                }else if(number.contains(".")){
                    defaultNumber = NumberFormat.getInstance(Locale.US).parse(number).floatValue();
                }else{
                    defaultNumber = NumberFormat.getInstance(Application.localeLG).parse(number).floatValue();
                }
            }
        }catch (NumberFormatException | ParseException e){
            e.printStackTrace();
        }

        return defaultNumber;
    }

    public static int stringToInt(String number){
        return stringToInt(number,0);
    }

    public static int stringToInt(String number, int defaultNumber){
        return stringToInt(number,defaultNumber,false);
    }

    /**
     * Parses with the default locale's language, and intValue truncates any fraction: "3.7" in
     * English gives 3. Null or empty input returns defaultNumber unchanged. supressException only
     * controls whether a parse failure is printed.
     */
    public static int stringToInt(String number, int defaultNumber, boolean supressException){
        try {
            if(number != null && !number.isEmpty()){
                defaultNumber = NumberFormat.getInstance(Locale.forLanguageTag(Locale.getDefault().getLanguage())).parse(number).intValue();
            }
        }catch (NumberFormatException | ParseException e) {
            if(!supressException){
                e.printStackTrace();
            }
        }
        return defaultNumber;
    }

    public static long stringToLong(String number){
        return stringToLong(number,0);
    }

    /**
     * Same rules as stringToInt, except that parse failures are always printed.
     */
    public static long stringToLong(String number, long defaultNumber){
        try {
            if(number != null && !number.isEmpty()){
                defaultNumber = NumberFormat.getInstance(Locale.forLanguageTag(Locale.getDefault().getLanguage())).parse(number).longValue();
            }

        }catch (NumberFormatException | ParseException e) {
                e.printStackTrace();
        }
        return defaultNumber;
    }

    public static String floatToString(float value, int decimals) {
        // Locale.US fixes the decimal separator as a dot regardless of device locale: (2.5f, 2)
        // gives "2.50".
        return String.format(Locale.US, "%."+decimals+"f",value);
    }

    /**
     * Reduces each axis separately, so the result mixes components from different vectors. With a
     * max operator, (1,5,0) and (3,2,0) give (3,5,0). An empty list gives zero on every axis.
     * Streams need API level N, so older devices log an error and get (1,1,1).
     */
    public static Vector3 getExtremeFromVec3List(List<Vector3> vec3List, BinaryOperator<Float> operator) {
        float yMax;
        float zMax;
        float xMax;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            xMax = vec3List.stream()
                    .map(vector3 -> vector3.x)
                    .reduce(operator).orElse(0.0f);
            yMax = vec3List.stream()
                    .map(vector3 -> vector3.y)
                    .reduce(operator).orElse(0.0f);
            zMax = vec3List.stream()
                    .map(vector3 -> vector3.z)
                    .reduce(operator).orElse(0.0f);
        } else {
            Core.console.logError("CAN'T CALCULATE EXTREMES, ANDROID API < N, [1,1,1] WILL BE USED.");
            xMax = 1.0f;
            yMax = 1.0f;
            zMax = 1.0f;
        }

        return new Vector3(xMax, yMax, zMax);
    }

    // Writes the rotation of the quaternion (conjugated when inverse) into a 4x4 matrix.
    public static void convertQuaternionToMatrix4f(Quat4f q1, float[] matrix, boolean inverse) {
        float x;
        float y;
        float z;
        float w = q1.w;
        if (inverse) {
            x = -q1.x;
            y = -q1.y;
            z = -q1.z;
        } else {
            x = q1.x;
            y = q1.y;
            z = q1.z;
        }
        // Dividing 2 by the squared length lets a non-unit quaternion still give a pure rotation.
        // A zero quaternion makes this division produce Infinity or NaN instead of throwing.
        float norm = 2.0f / (x * x + y * y + z * z + w * w);
        float ny = norm * y;
        float yy = ny * y;
        float nz = norm * z;
        float zz = nz * z;
        // Elements follow the standard rotation matrix at index row*4+col. For q=(0,0,√½,√½), a
        // 90-degree turn about z, norm is 2 and zz is 1, giving [0]=0, [1]=-1, [4]=1, [5]=0. The
        // identity quaternion gives the identity matrix.
        matrix[0] = 1.0f - yy - zz;
        float nx = norm * x;
        float xy = y * nx;
        float zw = nz * w;
        matrix[1] = xy - zw;
        float xz = nx * z;
        float yw = ny * w;
        matrix[2] = xz + yw;
        // The translation column and bottom row are written as identity, so the whole 16-element
        // array is overwritten. The caller must supply at least 16 slots.
        matrix[3] = 0.0f;
        matrix[4] = xy + zw;
        float oneMinusXX = 1.0f - x * nx;
        matrix[5] = oneMinusXX - zz;
        float yz = ny * z;
        float xw = nx * w;
        matrix[6] = yz - xw;
        matrix[7] = 0.0f;
        matrix[8] = xz - yw;
        matrix[9] = yz + xw;
        matrix[10] = oneMinusXX - yy;
        matrix[11] = 0.0f;
        matrix[12] = 0.0f;
        matrix[13] = 0.0f;
        matrix[14] = 0.0f;
        matrix[15] = 1.0f;
    }
    /**
     * Same arithmetic and element layout as the Quat4f overload, for the engine's own Quaternion
     * type.
     */
    public static void convertQuaternionToMatrix4f(Quaternion q1, float[] matrix, boolean inverse) {
        float x;
        float y;
        float z;
        float w = q1.w;
        if (inverse) {
            x = -q1.x;
            y = -q1.y;
            z = -q1.z;
        } else {
            x = q1.x;
            y = q1.y;
            z = q1.z;
        }
        float norm = 2.0f / (x * x + y * y + z * z + w * w);
        float ny = norm * y;
        float yy = ny * y;
        float nz = norm * z;
        float zz = nz * z;
        matrix[0] = 1.0f - yy - zz;
        float nx = norm * x;
        float xy = y * nx;
        float zw = nz * w;
        matrix[1] = xy - zw;
        float xz = nx * z;
        float yw = ny * w;
        matrix[2] = xz + yw;
        matrix[3] = 0.0f;
        matrix[4] = xy + zw;
        float oneMinusXX = 1.0f - x * nx;
        matrix[5] = oneMinusXX - zz;
        float yz = ny * z;
        float xw = nx * w;
        matrix[6] = yz - xw;
        matrix[7] = 0.0f;
        matrix[8] = xz - yw;
        matrix[9] = yz + xw;
        matrix[10] = oneMinusXX - yy;
        matrix[11] = 0.0f;
        matrix[12] = 0.0f;
        matrix[13] = 0.0f;
        matrix[14] = 0.0f;
        matrix[15] = 1.0f;
    }

    /**
     * Reads the buffer by absolute index in pairs up to its capacity. If reading an incomplete
     * trailing pair throws, the exception is printed and that pair is dropped. A null buffer gives
     * an empty list.
     */
    public static ArrayList<Vector2> ConvertToVector2Array(NativeFloatBuffer nativeFloatBuffer) {
        ArrayList<Vector2> vecs = new ArrayList<>();
        if(nativeFloatBuffer != null){
            for(int i = 0; i < nativeFloatBuffer.capacity(); i+=2){
                try{
                    vecs.add(new Vector2(nativeFloatBuffer.get(i),nativeFloatBuffer.get(i+1)));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return vecs;
    }

    /**
     * An odd-length array makes floats[i+1] throw on the last element. That exception is printed
     * and the lone value is skipped, so [1,2,3] gives one vector (1,2).
     */
    public static ArrayList<Vector2> ConvertToVector2Array(float[] floats) {
        ArrayList<Vector2> vecs = new ArrayList<>();
        if(floats != null){
            for(int i = 0; i < floats.length; i+=2){
                try{
                    vecs.add(new Vector2(floats[i],floats[i+1]));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return vecs;
    }

    /**
     * Groups values in threes. A trailing group of one or two values throws when read past the
     * end, is printed, and is left out.
     */
    public static ArrayList<Vector3> ConvertToVector3Array(NativeIntBuffer nativeInts) {
        ArrayList<Vector3> vecs = new ArrayList<>();
        if(nativeInts != null){
            for(int i = 0; i < nativeInts.capacity(); i+=3){
                try{
                    vecs.add(new Vector3(nativeInts.get(i),nativeInts.get(i+1), nativeInts.get(i+2)));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return vecs;
    }

    public static ArrayList<Vector3> ConvertToVector3Array(NativeFloatBuffer nativeFloatBuffer) {
        ArrayList<Vector3> vecs = new ArrayList<>();
        if(nativeFloatBuffer != null){
            for(int i = 0; i < nativeFloatBuffer.capacity(); i+=3){
                try{
                    vecs.add(new Vector3(nativeFloatBuffer.get(i),nativeFloatBuffer.get(i+1), nativeFloatBuffer.get(i+2)));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return vecs;
    }
    /**
     * [1,2,3,4] gives a single vector (1,2,3). The leftover 4 triggers the caught out-of-bounds
     * exception.
     */
    public static ArrayList<Vector3> ConvertToVector3Array(float[] floats) {
        ArrayList<Vector3> vecs = new ArrayList<>();
        if(floats != null){
            for(int i = 0; i < floats.length; i+=3){
                try{
                    vecs.add(new Vector3(floats[i],floats[i+1], floats[i+2]));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return vecs;
    }

    public static ArrayList<Vector3> ConvertToVector3Array(int[] ints) {
        ArrayList<Vector3> vecs = new ArrayList<>();
        if(ints != null){
            for(int i = 0; i < ints.length; i+=3){
                try{
                    vecs.add(new Vector3(ints[i],ints[i+1], ints[i+2]));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return vecs;
    }

    /**
     * The same instance is returned to every caller, so anything written into it is seen by every
     * later caller.
     */
    public static FloatBuffer getEmptyVector3FB(){
        if(emptyVector3FB == null){emptyVector3FB = convertFloatArrayToBuffer(new float[3]);}
        return emptyVector3FB;
    }

    public static FloatBuffer getEmptyFB(){
        if(emptyFB == null){emptyFB = convertFloatArrayToBuffer(new float[1]);}
        return emptyFB;
    }

    /**
     * Shared lazily created array of four zeros. Like the buffers above, writes into it affect
     * every user.
     */
    public static float[] getEmptyArray(){
        if(emptyArray == null){emptyArray = new float[4];}
        return emptyArray;
    }

    /**
     * Four bytes per float in a direct, native-order buffer. A null element in the list throws a
     * NullPointerException when unboxed.
     */
    public static FloatBuffer convertToBuffer(ArrayList<Float> floats) {
        ByteBuffer dlb = ByteBuffer.allocateDirect(floats.size()*4);
        dlb.order(ByteOrder.nativeOrder());
        FloatBuffer drawListBuffer = dlb.asFloatBuffer();

        for(Float f : floats){
            drawListBuffer.put(f);
        }

        drawListBuffer.rewind();
        drawListBuffer.position(0);

        return drawListBuffer;
    }

    /**
     * Prints a message and a stack dump and returns null for a null array, so callers must handle
     * null.
     */
    public static FloatBuffer convertFloatArrayToBuffer(float[] arr) {
        if (arr == null) {
            System.out.println("Mathf.convertFloatArrayToBuffer: error: null array");
            Throws.dumpStackTrace();
            return null;
        }

        ByteBuffer dlb = ByteBuffer.allocateDirect(arr.length * 4);
        dlb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = dlb.asFloatBuffer();
        fb.put(arr);
        fb.rewind();
        fb.position(0);
        return fb;
    }

    /**
     * Writes through the ByteBuffer itself, so the result is a byte view.
     * convertFloatArrayToBuffer instead returns a float view.
     */
    public static ByteBuffer convertFloatArrayToByteBuffer(float[] arr) {
        ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
        bb.order(ByteOrder.nativeOrder());

        for (float f : arr) {
            bb.putFloat(f);
        }
        bb.rewind();
        bb.position(0);
        return bb;
    }

    /**
     * The cast truncates toward zero: -2.7 becomes -2 and 2.7 becomes 2. NaN becomes 0.
     */
    public static int[] convertFloatArrayToIntArray(float[] floats) {
        int[] ints = new int[floats.length];
        for (int i = 0; i < floats.length; i++) {
            ints[i] = (int) floats[i];
        }
        return ints;
    }

    /**
     * Copies by absolute index from 0 to capacity, ignoring the source's position and limit and
     * leaving its position unchanged.
     */
    public static ByteBuffer convertFloatBufferToByteBuffer(FloatBuffer arr) {
        ByteBuffer bb = ByteBuffer.allocateDirect(arr.capacity() * 4);
        bb.order(ByteOrder.nativeOrder());
        for (int i = 0; i < arr.capacity(); i++) {
            bb.putFloat(arr.get(i));
        }
        bb.rewind();
        bb.position(0);
        return bb;
    }

    public static IntBuffer convertIntArrayToBuffer(int[] arr) {
        if (arr == null) {
            System.out.println("Mathf.convertIntArrayToBuffer: error: null array");
            return null;
        }

        ByteBuffer dlb = ByteBuffer.allocateDirect(arr.length * 4);
        dlb.order(ByteOrder.nativeOrder());
        IntBuffer ib = dlb.asIntBuffer();
        ib.put(arr);
        // Resets both the backing byte buffer and the int view, so either can be read from the
        // start.
        dlb.position(0);
        ib.rewind();
        ib.position(0);
        return ib;
    }

    /**
     * Each int is widened to float. Values above 2^24 in magnitude can lose precision, so 16777217
     * is stored as 16777216.
     */
    public static FloatBuffer convertIntArrayToFloatBuffer(int[] arr) {
        if (arr == null) {
            System.out.println("Mathf.convertIntArrayToFloatBuffer: error: null array");
            Throws.dumpStackTrace();
            return null;
        }

        ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();

        for (int i : arr) {
            fb.put(i);
        }
        fb.rewind();
        fb.position(0);
        return fb;
    }

    public static float[] convertIntArrayToFloatArray(int[] ints) {
        float[] floats = new float[ints.length];
        for (int i = 0; i < floats.length; i++) {
            floats[i] = ints[i];
        }

        return floats;
    }

    public static ByteBuffer convertIntArrayToByteBuffer(int[] arr) {
        ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
        bb.order(ByteOrder.nativeOrder());

        for (int i : arr) {
            bb.putInt(i);
        }
        bb.rewind();
        bb.position(0);
        return bb;
    }

    /**
     * Copies every slot up to capacity as four native-order bytes each.
     */
    public static ByteBuffer convertNativeIntBufferToByteBuffer(NativeIntBuffer arr) {
        ByteBuffer bb = ByteBuffer.allocateDirect(arr.capacity() * 4);
        bb.order(ByteOrder.nativeOrder());

        for (int i = 0; i < arr.capacity(); i++) {
            bb.putInt(arr.get(i));
        }
        bb.rewind();
        bb.position(0);
        return bb;
    }

    public static ByteBuffer convertIntBufferToByteBuffer(IntBuffer arr) {
        ByteBuffer bb = ByteBuffer.allocateDirect(arr.capacity() * 4);
        bb.order(ByteOrder.nativeOrder());

        for (int i = 0; i < arr.capacity(); i++) {
            bb.putInt(arr.get(i));
        }
        bb.rewind();
        bb.position(0);
        return bb;
    }

    /**
     * The buffer holds size floats and is left empty, at position 0 with limit equal to capacity.
     */
    public static FloatBuffer createFloatBuffer(int size) {
        ByteBuffer bb = ByteBuffer.allocateDirect(size * 4);
        bb.order(ByteOrder.nativeOrder());
        return bb.asFloatBuffer();
    }

    public static IntBuffer createIntBuffer(int size) {
        ByteBuffer bb = ByteBuffer.allocateDirect(size * 4);
        bb.order(ByteOrder.nativeOrder());
        return bb.asIntBuffer();
    }

    /**
     * Unlike the float and int builders, a null array returns null without printing anything.
     */
    public static ShortBuffer convertShortArrayToBuffer(short[] arr) {
        if (arr == null) {
            return null;
        }

        ByteBuffer dlb = ByteBuffer.allocateDirect(arr.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        ShortBuffer sb = dlb.asShortBuffer();
        sb.put(arr);
        dlb.position(0);
        sb.position(0);
        return sb;
    }

    /**
     * Narrowing keeps only the low 16 bits: 70000 becomes 4464, and 40000 becomes -25536.
     */
    public static short[] converIntArrayToShortArray(int[] arr) {
        short[] shorts = new short[arr.length];
        for (int i = 0; i < arr.length; i++) {
            shorts[i] = (short) arr[i];
        }
        return shorts;
    }

    public static int[] floatArrayToIntArray(float[] floats) {
        int[] ints = new int[floats.length];

        for (int i = 0; i < floats.length; i++) {
            ints[i] = (int) floats[i];
        }

        return ints;
    }

    /**
     * Sets the buffer's position to 0 as a side effect, then copies every slot up to capacity by
     * absolute index.
     */
    public static float[] toArray(FloatBuffer buffer) {
        float[] result = new float[buffer.capacity()];
        buffer.position(0);
        for (int i = 0; i < buffer.capacity(); i++) {
            result[i] = buffer.get(i);
        }
        return result;
    }

    /**
     * Treats the data as interleaved pairs: ccount alternates 0,1, so even indices are x and odd
     * indices are y. Each selected component is flipped as 1 - v, so 0.25 becomes 0.75.
     */
    public static float[] toArray(FloatBuffer buffer, boolean invertX, boolean invertY) {
        float[] array = new float[buffer.capacity()];
        buffer.position(0);
        int ccount = 0;
        for (int i = 0; i < buffer.capacity(); i++) {
            array[i] = buffer.get(i);
            if (invertX && ccount == 0) {
                array[i] = 1f - array[i];
            }
            if (invertY && ccount == 1) {
                array[i] = 1f - array[i];
            }
            ccount++;
            if (ccount > 1) {
                ccount = 0;
            }
        }
        return array;
    }

    public static int[] toArray(IntBuffer buffer) {
        int[] result = new int[buffer.capacity()];
        buffer.position(0);
        for (int i = 0; i < buffer.capacity(); i++) {
            result[i] = buffer.get(i);
        }
        return result;
    }

    /**
     * A null element in the list throws a NullPointerException when unboxed.
     */
    public static int[] toArrayInt(List<Integer> list) {
        int[] result = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    public static float[] toArrayFloat(List<Float> list) {
        float[] result = new float[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    /**
     * Yaw and pitch are in degrees. The result is unit length because cos(pitch) scales the
     * horizontal part. (0,0) gives (0,0,1), yaw 90 gives (1,0,0), and pitch 90 gives (0,1,0).
     */
    public static Vector3 RotationToVector(float yaw, float pitch) {
        Vector3 result = new Vector3(0, 0, 0);
        float xz = cos(pitch);
        result.x = sin(yaw) * xz;
        result.y = sin(pitch);
        result.z = cos(yaw) * xz;
        return result;
    }

    /**
     * Wraps a degree angle into (-180,180] and returns it in radians. Trace for -450: /360 =
     * -1.25; minus ceil (-1) gives -0.25; *360 gives -90; +360 gives 270; -360 gives -90, so the
     * result is -π/2. Input 270 gives -π/2, and -180 gives π.
     */
    public static float angleTo360Radian(float currentAngle) {
        if (currentAngle < 0) {
            currentAngle /= 360;
            // Negative inputs subtract ceil and positive ones subtract floor, so the fractional
            // part keeps the input's sign before the two corrections below.
            currentAngle -= (int) ceil(currentAngle);
            currentAngle *= 360;

            if (currentAngle < 0) currentAngle += 360;
            if (currentAngle > 180) currentAngle -= 360;
        } else if (currentAngle > 0) {
            currentAngle /= 360;
            currentAngle -= (int) floor(currentAngle);
            currentAngle *= 360;

            if (currentAngle < 0) currentAngle += 360;
            if (currentAngle > 180) currentAngle -= 360;
        }

        return (float) Mathf.toRadians(currentAngle);

    }

    public static double toRadians(float angdeg) {
        return Math.toRadians(angdeg);
    }

    public static float toDegrees(float angrad) {
        return (float) Math.toDegrees(angrad);
    }

    public static float toDegrees(double angrad) {
        return (float) Math.toDegrees(angrad);
    }

    // Fast inverse square root approximation with one Newton step.
    public static float inverseSQRT(float f) {
        float x2 = 0.5f * f;
        // x2 must be taken before f is overwritten, because the Newton step on the next line needs
        // half of the original input. The result only approximates 1/sqrt(f).
        f = Float.intBitsToFloat(1597463007 - (Float.floatToIntBits(f) >> 1));
        return f * (1.5f - x2 * f * f);
    }

    /**
     * The sign of deadzone is ignored, and a value exactly on the boundary is kept: (0.1, 0.1)
     * returns 0.1.
     */
    public static float deadzone(float value, float deadzone) {
        return abs(value) < abs(deadzone) ? 0 : value;
    }

    public static boolean isOnDeadzone(float value, float deadzone) {
        return abs(value) < abs(deadzone);
    }

    /**
     * Weight is clamped to [0,1] first, so results stay between a and b: (10, 20, 0.25) gives
     * 12.5, and weight 1.5 acts as 1 and gives 20.
     */
    public static float blend(float a, float b, float weight) {
        weight = clamp(0.0f, weight, 1.0f);

        return a * (1.0f - weight) + b * weight;
    }

    /**
     * Steps a toward b by |velocity| and stops at b: (0, 1, 0.3) gives 0.3, and (0.9, 1, 0.3)
     * gives 1. When a equals b, b is returned.
     */
    public static float lerp(float a, float b, float velocity) {
        if (a > b) {
            a -= Math.abs(velocity);
            if (a > b) {
                return a;
            }
            return b;
        } else if (a < b) {
            a += Math.abs(velocity);
            if (a < b) {
                return a;
            }
            return b;
        }
        return b;
    }

    public static int spToPx(int sp) {
        return Mathf.spToPx(sp, Main.getContext());
    }

    /**
     * The scaled size is truncated, not rounded: 10.9 px becomes 10.
     */
    public static int spToPx(int sp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * -9999 marks the density as not yet read. Once dpToPx(int, Context) stores the display
     * density here, every later call reuses it and ignores the context passed in.
     */
    public static float density = -9999;
    /**
     * Rounds to the nearest pixel: density 2.625 turns 10 dp into 26.25, which rounds to 26.
     */
    public static int dpToPx(int dp) {
        if(density != -9999){
            return Math.round((float)dp * density);
        }else{
            return Mathf.dpToPx(dp, Main.getContext());
        }
    }

    /**
     * A null context, or any exception while reading the display metrics, gives 0 instead of
     * throwing.
     */
    public static int dpToPx(int dp, Context context) {
        if (context != null) {
            try {
                if(density == -9999){
                    density = context.getResources().getDisplayMetrics().density;
                }
                return Math.round((float) dp * density);
            } catch (Exception unused) {
                return 0;
            }
        } else {
            System.out.println("CalcUtils error: DPtoPX: Null Context");
            return 0;
        }
    }

    public static float abs(float a) {
        return Math.abs(a);
    }

    public static int abs(int a) {
        return Math.abs(a);
    }

    public static double abs(double a) {
        return Math.abs(a);
    }

    public static float exp(float n) {
        return (float) Math.exp(n);
    }

    public static float log(float n) {
        return (float) Math.log(n);
    }

    public static float log10(float n) {
        return (float) Math.log10(n);
    }

    public static float round(float n) {
        return (float) Math.round(n);
    }

    public static float ceil(float n) {
        return (float) Math.ceil(n);
    }

    public static float floor(float n) {
        return (float) Math.floor(n);
    }

    /**
     * Truncates toward zero: -2.7 gives -2 and 2.7 gives 2.
     */
    public static float integerCloserToZero(float value) {
        if (value < 0) {
            return ceil(value);
        }
        return Mathf.floor(value);
    }

    /**
     * Values above 1 or below 0 keep only their fractional part with the input's sign: 2.75 gives
     * 0.75 and -1.25 gives -0.25. Values in [0,1], including 1 itself, are returned unchanged,
     * while 2.0 gives 0.
     */
    public static float repeatValue(float value) {
        if (value > 1) {
            return value - ((int) value);
        } else if (value < 0) {
            return -(abs(value) - (int) abs(value));
        }

        return value;
    }

    /**
     * Strict comparison keeps the earlier element on ties: [1,4,6] with 5 gives 4. An empty array
     * throws on array[0].
     */
    public static float getCloserValue(float[] array, float value) {
        float fdiff = abs(array[0] - value);
        int closerIndex = 0;
        for (int i = 1; i < array.length; i++) {
            float cdiff = abs(array[i] - value);
            if (cdiff < fdiff) {
                fdiff = cdiff;
                closerIndex = i;
            }
        }

        return array[closerIndex];
    }

    /**
     * Returns the last element not greater than value, or array[0] when none is. For an ascending
     * array this is the largest element at or below value: [1,4,6] with 5 gives 4, and with 0
     * gives 1.
     */
    public static float getCloserMinValue(float[] array, float value) {
        float fdiff = abs(array[0] - value);
        int closerIndex = 0;
        for (int i = 0; i < array.length; i++) {

            if (value >= array[i]) {

                closerIndex = i;
            }
        }

        return array[closerIndex];
    }

    public static float getCloserMaxValue(float[] array, float value) {
        float fdiff = abs(array[0] - value);
        int closerIndex = 0;
        for (int i = 0; i < array.length; i++) {

            if (value <= array[i]) {

                closerIndex = i;
            }
        }

        return array[closerIndex];
    }

    /**
     * The average is rounded to a whole number, with halves going up: (1,2) gives 2 and (-2,-1)
     * gives -1.
     */
    public static float getMid(float a, float b) {
        return (float) Math.round((a + b) / 2f);
    }

    public static boolean isPowerOfTwo(int n) {

        // True when n is a positive power of two: 8 is true, while 6 is false.
        return n > 0 && (n & (n - 1)) == 0;
    }

    /**
     * Java's % keeps the sign of d, but -3 % 2 is -1, not 0, so negative odd numbers still count
     * as odd.
     */
    public static boolean isEven(int d) {
        return d % 2 == 0;
    }

    public static float DoubleToFloat(double n) {
        return (float) n;
    }

    public static float PI() {
        return PI;
    }

    /**
     * Argument order is min, value, max. If min exceeds max, values below min return min because
     * that test runs first.
     */
    public static float clamp(float min, float n, float max) {
        if (n < min) {
            return min;
        }
        if (n > max) {
            return max;
        }
        return n;
    }
    public static int clamp(int min, int n, int max) {
        if (n < min) {
            return min;
        }
        if (n > max) {
            return max;
        }
        return n;
    }

    public static int clamp0(int n) {
        return n < 0 ? 0 : n;
    }

    public static float clamp01(float n) {
        if (n < 0) {
            return 0;
        }
        if (n > 1f) {
            return 1;
        }
        return n;
    }

    public static float clampMax(float n, float maxInput) {
        if (n > maxInput)
            return maxInput;

        return n;
    }

    /**
     * Returns the larger of n and minInput. If n is NaN, the comparison is false and minInput is
     * returned.
     */
    public static double clampMin(double n, double minInput) {
        if (minInput < n) {
            return n;
        } else {
            return minInput;
        }
    }

    public static float clampMin(float n) {
        if (n < 0) {
            return 0;
        }

        return n;
    }

    public static float clampMin(float a, float min) {
        if (min < a) {
            return a;
        } else {
            return min;
        }
    }

    public static int clampMin(int a, int min) {
        if (min < a) {
            return a;
        } else {
            return min;
        }
    }

    public static float getPercentage(float percentage, float value) {
        return value * (percentage / 100f);
    }
    /**
     * The result is capped at 1, not 100: 50 percent of 4 is 2, which returns 1.
     */
    public static float getPercentageMax100(float percentage, float value) {
        float inline = value * (percentage / 100f);
        return inline > 1f ? 1f : inline;
    }

    public static boolean isOnRange(float min, float value, float max) {
        return min <= value && value <= max;
    }

    /**
     * Scales a size from one ratio to another: (1080, 9, 16) gives 1920.
     */
    public static float matchAspectRatio(float referenceSize, float referenceRatio, float targetRatio) {
        return (referenceSize / referenceRatio) * targetRatio;
    }

    /**
     * Divides in float and truncates the final product, so (100, 3, 2) gives 66.
     */
    public static int matchAspectRatio(int referenceSize, int referenceRatio, int targetRatio) {
        return (int) ((((float) referenceSize) / ((float) referenceRatio)) * ((float) targetRatio));
    }

    public static int max(int a, int b) {
        return a < b ? b : a;
    }

    public static int min(int a, int b) {
        return a > b ? b : a;
    }

    /**
     * Linear remap from range A to range B: 5 in [0,10] maps to 150 in [100,200]. Equal minA and
     * maxA divide by zero and give Infinity or NaN.
     */
    public static float rangeConverter(float valueInRangeA, float minA, float maxA, float minB, float maxB) {
        return (((valueInRangeA - minA) / (maxA - minA)) * (maxB - minB)) + minB;
    }
}
