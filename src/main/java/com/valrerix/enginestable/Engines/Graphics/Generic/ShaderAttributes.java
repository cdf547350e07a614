/*
 * Holds the GL locations of a fixed set of vertex attributes and uniforms for one program, looked
 * up once in the constructor and exposed as final fields. Names starting with "a_" are looked up
 * as attributes and names starting with "u_" as uniforms. RenderPass creates an instance while the
 * program is bound, right after each successful compile. A name the program does not use gets -1
 * from GL, so callers should check for a non-negative value before uploading to it. Subclasses can
 * add fields, but dump lists only the fields declared here.
 */
package com.valrerix.enginestable.Engines.Graphics.Generic;

import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;

import java.lang.reflect.Field;

public class ShaderAttributes {

    //Projection
    public final int u_PMatrix;
    public final int u_IPMatrix;
    public final int u_VMatrix;
    public final int u_IVMatrix;
    public final int u_MMatrix;
    //general shared
    public final int u_fogColor;
    public final int u_fogLengths;
    public final int u_cameraPosition;
    public final int u_ambientColor;
    public final int u_lightBuffer;
    public final int u_screenOptions;
    //attributes
    public final int a_vertice;
    public final int a_normal;
    public final int a_uv;
    public final int a_tangent;
    public final int a_bitangent;
    public final int a_color;
    public final int u_enableAnim;
    //Light
    public final int u_lights;
    public final int u_lightDirection;
    public final int u_lightType;
    public final int u_lightColors;
    public final int u_lightDiameter;
    public final int u_lightIntensity;
    public final int u_shadowMap;
    public final int u_lightSpaceMatrix;
    public final int u_lightShadowConfig;
    public final int u_pixelLights;
    //Anim
    public final int u_vertexBindMatrix;
    public final int a_jointWeights;
    public final int a_jointIds;
    //Deferred
    public final int u_In0;
    public final int u_In1;
    public final int u_In2;
    public final int u_In3;
    //Depth
    public final int u_depthIn;
    public final int u_textureIn;
    public final int u_matID;
    public final int u_near;
    public final int u_far;
    //Bone texture
    public final int u_boneTexture;
    public final int u_boneTextureCount;


    /**
     * Every lookup needs a current GL context; a program that lacks a given variable just stores
     * -1 in that field.
     */
    public ShaderAttributes(int program) {
        u_PMatrix = getLoc(program, "u_PMatrix");//Projection mat
        u_IPMatrix = getLoc(program, "u_IPMatrix");//Inversed projection mat
        u_VMatrix = getLoc(program, "u_VMatrix");//View mat
        u_IVMatrix = getLoc(program, "u_IVMatrix");//Inversed view mat
        u_MMatrix = getLoc(program, "u_MMatrix");//Model mat
        //general
        u_fogColor = getLoc(program, "u_fogColor");
        u_fogLengths = getLoc(program, "u_fogLengths");
        u_cameraPosition = getLoc(program, "u_cameraPosition");
        u_ambientColor = getLoc(program, "u_ambientColor");
        u_lightBuffer = getLoc(program, "u_lightBuffer");
        u_screenOptions = getLoc(program, "u_screenOptions");
        //attributes
        a_vertice = getLoc(program, "a_vertice");
        a_normal = getLoc(program, "a_normal");
        a_uv = getLoc(program, "a_uv");
        a_tangent = getLoc(program, "a_tangent");
        a_bitangent = getLoc(program, "a_bitangent");
        a_color = getLoc(program, "a_color");
        u_enableAnim = getLoc(program, "u_enableAnim");
        //light
        u_lights = getLoc(program, "u_lights");
        u_lightDirection = getLoc(program, "u_lightDirection");
        u_lightType = getLoc(program, "u_lightType");
        u_lightColors = getLoc(program, "u_lightColors");
        u_lightDiameter = getLoc(program, "u_lightDiameter");
        u_lightIntensity = getLoc(program, "u_lightIntensity");
        u_shadowMap = getLoc(program, "u_shadowMap");
        u_lightSpaceMatrix = getLoc(program, "u_lightSpaceMatrix");
        u_lightShadowConfig = getLoc(program, "u_lightShadowConfig");
        u_pixelLights = getLoc(program, "u_pixelLights");
        //anim
        u_vertexBindMatrix = getLoc(program, "u_vertexBindMatrix");
        a_jointWeights = getLoc(program, "a_jointWeights");
        a_jointIds = getLoc(program, "a_jointIds");
        //deferred
        u_In0 = getLoc(program, "u_In0");
        u_In1 = getLoc(program, "u_In1");
        u_In2 = getLoc(program, "u_In2");
        u_In3 = getLoc(program, "u_In3");
        //depth
        u_depthIn = getLoc(program, "u_depthIn");
        u_textureIn = getLoc(program, "u_textureIn");
        u_matID = getLoc(program, "u_matID");
        u_near = getLoc(program, "u_near");
        u_far = getLoc(program, "u_far");
        //bone
        u_boneTexture = getLoc(program, "u_boneTexture");
        u_boneTextureCount = getLoc(program, "u_boneTextureCount");
    }

    /**
     * The prefix selects the GL call: "a_uv" uses glGetAttribLocation, "u_near" uses
     * glGetUniformLocation, and a name such as "near" throws. A null name throws
     * NullPointerException.
     */
    public int getLoc(int program, String name) {
        if (name.startsWith("a_")) {
            return OGLES.glGetAttribLocation(program, name);
        } else if (name.startsWith("u_")) {
            return OGLES.glGetUniformLocation(program, name);
        } else {

            throw new RuntimeException("Illegal name exception, must start's with a_ or u_");

        }
    }

    /**
     * Uses reflection over ShaderAttributes.class only, so subclass fields are not printed. getInt
     * works because every field declared here is a public int.
     */
    public void dump() {
        System.out.println("ShaderAttributes" + " Fields");

        for (Field field : ShaderAttributes.class.getDeclaredFields()) {
            try {
                int val = field.getInt(this);
                System.out.println(field.getName() + ": " + val);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

    }

}
