/*
 * Queries the current GL context once for device limits (varying vectors, fragment uniform
 * vectors, draw buffers) and the extension string. It scales fixed budgets per 256 uniform vectors
 * into maximum light and joint counts. load must run first: every public getter except isLoaded
 * goes through validate, which throws until load has finished. The extension list is only filled
 * when the extension pack is advertised, so hasExtension reports false for any name not in that
 * list.
 */
package com.valrerix.enginestable.Engines.Graphics.Utils;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Log;

import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GPUPlatform {
    private static final OHString TAG = new OHString("GPUPlatform");
    private static final OHString EXT_geometry_shader = new OHString("EXT_geometry_shader");
    /**
     * Counts that fit in 256 fragment uniform vectors. load multiplies each by the device's ratio
     * to 256 and floors the result.
     */
    private static final int JOINTS_FIT_IN_256_UNIFORMS = 24;
    private static final int NO_SHADOWS_POINT_LIGHTS_FIT_IN_256_UNIFORMS_DEFFERED = 30;
    private static final int NO_SHADOWS_SUN_LIGHTS_FIT_IN_256_UNIFORMS_DEFFERED = 32;
    private static final int NO_SHADOWS_SPOT_LIGHTS_FIT_IN_256_UNIFORMS_DEFFERED = 30;
    private static final AtomicInteger maxNoShadowsPointLightsDeffered = new AtomicInteger();
    private static final AtomicInteger maxNoShadowsSunLightsDeffered = new AtomicInteger();
    private static final AtomicInteger maxNoShadowsSpotLightsDeffered = new AtomicInteger();
    private static final AtomicInteger deviceUniforms = new AtomicInteger();
    private static final AtomicInteger deviceVaryings = new AtomicInteger();
    private static final AtomicInteger maxJoints = new AtomicInteger();
    private static final AtomicInteger maxDrawBuffers = new AtomicInteger();
    /**
     * Written only by checkAepEs31Support. Every read and write locks on the list itself.
     */
    private static final List<Extension> extensionList = new ArrayList<>();
    private static final AtomicBoolean supportGeometryShader = new AtomicBoolean();
    private static final AtomicBoolean loaded = new AtomicBoolean();
    private static String mVersionString;
    private static String mExtensionsString;
    private static boolean mAepEs31Support = false;

    /**
     * An extension name with a flag recording whether it appeared in the driver's extension
     * string.
     */
    static class Extension {
        final OHString name = new OHString();
        boolean present;

        public Extension(String name, boolean present) {
            this.name.set(name);
            this.present = present;
        }

        boolean isPresent() {
            return present;
        }

        /**
         * Names match case-insensitively.
         */
        boolean compareName(OHString other) {
            if (name.equalsIgnoreCase(other)) {
                return true;
            } else {
                return false;
            }
        }

        boolean compareName(String other) {
            if (name.equalsIgnoreCase(other)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Needs a current GL context, since the limits and strings are read directly from the driver.
     */
    public static void load(GL10 gl10, EGLConfig config) {
        int[] dims = new int[1];
        int[] dimUnis = new int[1];

        // The API family comes from engine settings. GL2 fixes draw buffers at 1, and an unknown
        // version throws before any limit is stored, so loaded stays false.
        switch (Core.settingsController.engine.oglVersion) {
            case GL2:
                GLES20.glGetIntegerv(GLES20.GL_MAX_VARYING_VECTORS, dims, 0);
                GLES20.glGetIntegerv(GLES20.GL_MAX_FRAGMENT_UNIFORM_VECTORS, dimUnis, 0);

                maxDrawBuffers.set(1);
                break;
            case GL31:
            case GL3:
                GLES30.glGetIntegerv(GLES30.GL_MAX_VARYING_VECTORS, dims, 0);
                GLES30.glGetIntegerv(GLES30.GL_MAX_FRAGMENT_UNIFORM_VECTORS, dimUnis, 0);

                int[] hold33 = new int[1];
                GLES30.glGetIntegerv(GLES30.GL_MAX_DRAW_BUFFERS, hold33, 0);
                maxDrawBuffers.set(hold33[0]);
                break;
            default:
                throw new IllegalArgumentException("Invalid " + Core.settingsController.engine.oglVersion + " version");
        }

        deviceUniforms.set(dimUnis[0]);
        deviceVaryings.set(dims[0]);


        // These are ratios to reference sizes, e.g. 224 uniform vectors give 224/256 = 0.875.
        float devVaryingsBased16 = dims[0] / 16f;
        float uniformsDimBased256 = dimUnis[0] / 256f;

        log("deviceVaryings (per 16): " + devVaryingsBased16);
        log("deviceUniforms (per 256): " + uniformsDimBased256);

        log("JOINTS_FIT_IN_256_UNIFORMS " + JOINTS_FIT_IN_256_UNIFORMS);

        // With a ratio of 0.875: point lights floor(30*0.875)=26, sun lights floor(32*0.875)=28,
        // spot lights 26, and joints floor(24*0.875)=21.
        maxNoShadowsPointLightsDeffered.set((int) Math.floor(NO_SHADOWS_POINT_LIGHTS_FIT_IN_256_UNIFORMS_DEFFERED * uniformsDimBased256));
        maxNoShadowsSunLightsDeffered.set((int) Math.floor(NO_SHADOWS_SUN_LIGHTS_FIT_IN_256_UNIFORMS_DEFFERED * uniformsDimBased256));
        maxNoShadowsSpotLightsDeffered.set((int) Math.floor(NO_SHADOWS_SPOT_LIGHTS_FIT_IN_256_UNIFORMS_DEFFERED * uniformsDimBased256));
        maxJoints.set((int) Math.floor(JOINTS_FIT_IN_256_UNIFORMS * uniformsDimBased256));

        mVersionString = gl10.glGetString(GLES20.GL_VERSION);
        mExtensionsString = gl10.glGetString(GLES20.GL_EXTENSIONS);

        // The extension list and the geometry-shader flag are only touched when the pack name
        // appears; otherwise they stay as they were, empty and false on the first load.
        if (hasExtensionInOutput(mExtensionsString, "ANDROID_extension_pack_es31a")) {
            mAepEs31Support = checkAepEs31Support();
        }

        log("maxNoShadowsPointLights: " + maxNoShadowsPointLightsDeffered);
        log("maxNoShadowsSunLights: " + maxNoShadowsSunLightsDeffered);
        log("maxNoShadowsSpotLights: " + maxNoShadowsSpotLightsDeffered);
        log("maxJoints: " + maxJoints);
        log("maxDrawBuffers: " + maxDrawBuffers);
        log("supportGeometryShader:" + supportGeometryShader);

        // Set last, so validate passes only after every value above has been stored.
        loaded.set(true);
    }

    /**
     * Unlike hasExtension, this skips the loaded check. It returns the flag of the first matching
     * entry, or false when no entry matches.
     */
    public static boolean hasExtensionInternal(String name) {
        synchronized (extensionList) {
            for (int i = 0; i < extensionList.size(); i++) {
                Extension ext = extensionList.get(i);
                if (ext.compareName(name)) {
                    return ext.isPresent();
                }
            }
        }
        return false;
    }

    public static boolean hasExtensionInternal(OHString name) {
        synchronized (extensionList) {
            for (int i = 0; i < extensionList.size(); i++) {
                Extension ext = extensionList.get(i);
                if (ext.compareName(name)) {
                    return ext.isPresent();
                }
            }
        }
        return false;
    }

    /**
     * Counts a hit only when it is followed by a space or the end of the string. E.g. searching
     * "EXT_a" in "EXT_ab EXT_a" skips the first hit because 'b' follows it, then matches at the
     * end.
     */
    private static boolean hasExtensionInOutput(String outputString, String extExtensionName) {
        int index = outputString.indexOf(extExtensionName);
        while (index >= 0) {
            int end = index + extExtensionName.length();
            if (end == outputString.length() || outputString.charAt(end) == ' ') return true;
            index = outputString.indexOf(extExtensionName, end);
        }
        return false;
    }

    /**
     * Rebuilds the extension list from the pack's required names, recording each one's presence.
     * It returns false at the first missing name, and in that case supportGeometryShader is left
     * unchanged.
     */
    private static boolean checkAepEs31Support() {
        String[] aepEs31Extensions = new String[]{"EXT_geometry_shader"};

        synchronized (extensionList) {
            extensionList.clear();
        }

        for (int i = 0; i < aepEs31Extensions.length; ++i) {
            final boolean hasExt = hasExtensionInOutput(mExtensionsString, aepEs31Extensions[i]);
            synchronized (extensionList) {
                extensionList.add(new Extension(aepEs31Extensions[i], hasExt));
            }
            if (!hasExt) {
                log("ANDROID_extension_pack_es31a is present but extension " + aepEs31Extensions[i] + " is missing");
                return false;
            } else {
                log("ANDROID_extension_pack_es31a is present, and extension " + aepEs31Extensions[i] + " is present");
            }
        }

        // Reads back the entry just added, so the flag follows EXT_geometry_shader's presence.
        supportGeometryShader.set(hasExtensionInternal(EXT_geometry_shader));

        return true;
    }


    public static boolean hasExtension(String name) {
        validate();
        return hasExtensionInternal(name);
    }

    public static boolean hasExtension(OHString name) {
        validate();
        return hasExtensionInternal(name);
    }

    public static int getMaxNoShadowsPointLightsDeffered() {
        validate();
        return maxNoShadowsPointLightsDeffered.get();
    }

    public static int getMaxNoShadowsSunLightsDeffered() {
        validate();
        return maxNoShadowsSunLightsDeffered.get();
    }

    public static int getMaxNoShadowsSpotLightsDeffered() {
        validate();
        return maxNoShadowsSpotLightsDeffered.get();
    }

    public static int getMaxJointQuantity() {
        validate();
        return maxJoints.get();
    }

    public static int getMaxDrawBuffers() {
        validate();
        return maxDrawBuffers.get();
    }

    public static int getDeviceVaryings() {
        validate();
        return deviceVaryings.get();
    }

    public static int getDeviceVaryingsBased256() {
        validate();
        return (int) (deviceVaryings.get() / 256f);
    }

    public static int getDeviceUniforms() {
        validate();
        return deviceUniforms.get();
    }

    /**
     * Truncates toward zero: 224 uniforms give 0 and 512 give 2.
     */
    public static int getDeviceUniformsBased256() {
        validate();
        return (int) (deviceUniforms.get() / 256f);
    }

    public static boolean isSupportGeometryShader() {
        validate();
        return supportGeometryShader.get();
    }

    public static boolean isLoaded() {
        return loaded.get();
    }

    private static void validate() {
        if (!isLoaded()) {
            throw new RuntimeException("GPU Platform not loaded yet!");
        }
    }

    private static void log(String message) {
        Log.d(TAG.toString(), message);
    }
}
