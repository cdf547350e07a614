/*
 * Averages a value field around a point by sampling it on a polar grid: equally spaced angles
 * times equally spaced radius steps, each turned into a point offset from the centre. Each
 * sample's coordinates are folded by correctValue and passed to the caller's BlurListener, and the
 * sum is divided by the number of ring samples. A per-thread scratch vector holds each sample
 * point.
 */
package com.valrerix.enginestable.Engines.Utils.CPUGaussianBlur;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

public class CPUGaussianBlur {

    private static final float PI_2 = 6.283185F;


    /**
     * Defaults are 16 angle steps, 8 radius steps, radius 2 and coherent mode.
     */
    public static float blur(float x, float y, BlurListener listener) {
        return blur(x, y, 16, 8, 2, true, listener);
    }
    public static float blur(float x, float y, float radius, BlurListener listener) {
        return blur(x, y, 16, 8, radius, true, listener);
    }

    public static float blur(float x, float y,  float thetaSamples, float radiusSamples, float radius, boolean coherentOrEchoMode, BlurListener listener){

        // With 16 angle steps each step is 2π/16 ≈ 0.3927 rad, and with 8 radius steps r runs
        // 0.125, 0.25 … 1.0.
        float plusTheta = PI_2/thetaSamples;
        float plusRadius = 1f/radiusSamples;

        // The centre value seeds the sum, but only ring samples increment totalSamples.
        float FinalReturn = listener.getValue(x, y);
        float totalSamples = 0;

        Vector2 tmp1 = tmp1TL.get();
        for(float theta = 0; theta < PI_2; theta+=plusTheta){
            for(float r = plusRadius; r <= 1f; r+=plusRadius) {

                //Pega o ponto relativo ao ponto inicial
                tmp1.set(0, 0);
                tmp1.set(radius);          //Encontra o tamanho que o raio deve ter
                tmp1.mulLocal(r);          //Encontra em qual ponto do raio deve ser calculado
                tmp1.mulLocal(Mathf.cosRad(theta), Mathf.sinRad(theta));
                tmp1.addLocal(x, y);    //Encontra o ponto relativo ao (0,0)

                FinalReturn+=listener.getValue(correctValue(coherentOrEchoMode, tmp1.x), correctValue(coherentOrEchoMode, tmp1.y));
                totalSamples++;
            }
        }

        return FinalReturn/totalSamples;
    }

    /**
     * Removes the integer part returned by Mathf.integerCloserToZero. When coherentOrEchoMode is
     * false, a negative remainder is shifted up by 1 so coordinates wrap, e.g. -0.25 becomes 0.75.
     * The result then goes through Mathf.clamp with bounds 0 and 1.
     */
    private static float correctValue(boolean coherentOrEchoMode, float val){
        val = val-(int)Mathf.integerCloserToZero(val);
        if(!coherentOrEchoMode && val < 0){
            val = val+1;
        }
        return Mathf.clamp(0,val, 1);
    }

    /**
     * One scratch vector per thread, so concurrent blur calls each overwrite their own vector for
     * every sample.
     */
    private static final ThreadLocal<Vector2> tmp1TL = new ThreadLocal<Vector2>() {
        @Override
        protected Vector2 initialValue() {
            return new Vector2();
        }
    };
}
