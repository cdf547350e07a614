/*
 * Deprecated V1 light settings. upgrade maps the light type and passes the loaded color,
 * intensity, diameter, distance, shadow resolution and angles into a new Light. Fixed values fill
 * the remaining parameters.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV1;

import android.graphics.Color;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;

import java.io.Serializable;

@Deprecated
public class V1LoaderLight implements Serializable {


    /**
     * Defaults to opaque white, built with Android's Color.argb.
     */
    @Expose
    public ColorINT color = new ColorINT(Color.argb(255, 255, 255, 255));

    @Expose
    public float intensity = 1;

    @Expose
    public float angle = 30;

    @Expose
    public Type type = Type.Point;

    @Expose
    public float diameter = 10;

    @Expose
    public float distance;

    @Expose
    public int shadowResolution;

    @Expose
    public float max_angle;

    @Deprecated
    public V1LoaderLight() {

    }

    public Light upgrade() {
        // Spot and Point map to the constant with the same name; every other value, null included,
        // becomes Light.Type.Sun.
        Light.Type type = Light.Type.Sun;
        if (this.type == Type.Spot) type = Light.Type.Spot;

        if (this.type == Type.Point) type = Light.Type.Point;

        // The arguments are positional; the literals fill the Light settings that V1 data does not
        // carry.
        return new Light(type, intensity, color, diameter, distance, 1, shadowResolution, true, angle, max_angle, 0.006f, 1f / 20f, false, 0, 0.5f);
    }

    public enum Type {
        Sun,
        Directional,
        Spot,
        Point
    }
}
