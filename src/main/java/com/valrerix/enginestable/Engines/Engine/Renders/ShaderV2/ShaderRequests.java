/*
 * Holds a set of boolean switches (vertex data, matrices, lighting, fog, sorting, skeleton, light
 * buffer) plus an optional ChangeBlend callback. It only stores them: the constructors fill them
 * by position and the setters return this so changes chain. Fields a constructor does not take
 * stay false, or null for changeBlend.
 */
package com.valrerix.enginestable.Engines.Engine.Renders.ShaderV2;

public class ShaderRequests
{
    /**
     * All false unless a constructor or setter sets them.
     */
    public boolean ambientColor, vertexPositions, vertexIndices, vertexNormals, vertexTexCoords,
            projectionMatrix, viewMatrix, inverseViewMatrix, modelMatrix, pixelLightning, verticeLightning, orderByZ, drawInFront, enableSkeleton, fog, lightBuffer;
    /**
     * Null when not supplied; the empty constructor and the 18- and 19-argument forms leave it
     * null.
     */
    public ChangeBlend changeBlend;

    /**
     * Every flag false and changeBlend null; build the request up with the setters.
     */
    public ShaderRequests()
    {
    }

    // The six reserved flags are accepted but ignored; fog is disabled
    public ShaderRequests(boolean ambientColor, boolean vertexPositions, boolean vertexIndices, boolean vertexNormals, boolean vertexTexCoords, boolean projectionMatrix, boolean viewMatrix, boolean inverseViewMatrix, boolean modelMatrix, boolean reserved1, boolean reserved2, boolean reserved3, boolean reserved4, boolean reserved5, boolean reserved6, boolean orderByZ, boolean drawInFront, boolean enableSkeleton)
    {
        // pixelLightning, verticeLightning, changeBlend and lightBuffer are not set by this form
        // and stay false or null.
        this.ambientColor = ambientColor;
        this.vertexPositions = vertexPositions;
        this.vertexIndices = vertexIndices;
        this.vertexNormals = vertexNormals;
        this.vertexTexCoords = vertexTexCoords;
        this.projectionMatrix = projectionMatrix;
        this.viewMatrix = viewMatrix;
        this.inverseViewMatrix = inverseViewMatrix;
        this.modelMatrix = modelMatrix;
        this.orderByZ = orderByZ;
        this.drawInFront = drawInFront;
        this.enableSkeleton = enableSkeleton;
        this.fog = false;
    }

    // The six reserved flags are accepted but ignored
    public ShaderRequests(boolean ambientColor, boolean vertexPositions, boolean vertexIndices, boolean vertexNormals, boolean vertexTexCoords, boolean projectionMatrix, boolean viewMatrix, boolean inverseViewMatrix, boolean modelMatrix, boolean reserved1, boolean reserved2, boolean reserved3, boolean reserved4, boolean reserved5, boolean reserved6, boolean orderByZ, boolean drawInFront, boolean enableSkeleton, boolean fog)
    {
        // As in the form above, pixelLightning, verticeLightning, changeBlend and lightBuffer keep
        // their defaults; only fog differs, coming from the caller.
        this.ambientColor = ambientColor;
        this.vertexPositions = vertexPositions;
        this.vertexIndices = vertexIndices;
        this.vertexNormals = vertexNormals;
        this.vertexTexCoords = vertexTexCoords;
        this.projectionMatrix = projectionMatrix;
        this.viewMatrix = viewMatrix;
        this.inverseViewMatrix = inverseViewMatrix;
        this.modelMatrix = modelMatrix;
        this.orderByZ = orderByZ;
        this.drawInFront = drawInFront;
        this.enableSkeleton = enableSkeleton;
        this.fog = fog;
    }

    public ShaderRequests(boolean ambientColor, boolean vertexPositions, boolean vertexIndices, boolean vertexNormals, boolean vertexTexCoords, boolean projectionMatrix, boolean viewMatrix, boolean inverseViewMatrix, boolean modelMatrix, boolean pixelLightning, boolean verticeLightning, boolean orderByZ, boolean drawInFront, boolean enableSkeleton, boolean fog, ChangeBlend changeBlend, boolean lightBuffer)
    {
        // The only form that sets every field, which is why clone uses it. Positions matter: here
        // the tenth and eleventh booleans are pixelLightning and verticeLightning. In the
        // 16-argument form the tenth is ignored and the eleventh is orderByZ, so one boolean more
        // or less changes both the overload and the meaning of later arguments.
        this.ambientColor = ambientColor;
        this.vertexPositions = vertexPositions;
        this.vertexIndices = vertexIndices;
        this.vertexNormals = vertexNormals;
        this.vertexTexCoords = vertexTexCoords;
        this.projectionMatrix = projectionMatrix;
        this.viewMatrix = viewMatrix;
        this.inverseViewMatrix = inverseViewMatrix;
        this.modelMatrix = modelMatrix;
        this.pixelLightning = pixelLightning;
        this.verticeLightning = verticeLightning;
        this.orderByZ = orderByZ;
        this.drawInFront = drawInFront;
        this.enableSkeleton = enableSkeleton;
        this.fog = fog;
        this.changeBlend = changeBlend;
        this.lightBuffer = lightBuffer;
    }

    // The reserved flag is accepted but ignored
    public ShaderRequests(boolean ambientColor, boolean vertexPositions, boolean vertexIndices, boolean vertexNormals, boolean vertexTexCoords, boolean projectionMatrix, boolean viewMatrix, boolean inverseViewMatrix, boolean modelMatrix, boolean reserved, boolean orderByZ, boolean drawInFront, boolean enableSkeleton, boolean fog, ChangeBlend changeBlend, boolean lightBuffer)
    {
        // pixelLightning and verticeLightning stay false here; every other field, including
        // changeBlend and lightBuffer, comes from the arguments.
        this.ambientColor = ambientColor;
        this.vertexPositions = vertexPositions;
        this.vertexIndices = vertexIndices;
        this.vertexNormals = vertexNormals;
        this.vertexTexCoords = vertexTexCoords;
        this.projectionMatrix = projectionMatrix;
        this.viewMatrix = viewMatrix;
        this.inverseViewMatrix = inverseViewMatrix;
        this.modelMatrix = modelMatrix;
        this.orderByZ = orderByZ;
        this.drawInFront = drawInFront;
        this.enableSkeleton = enableSkeleton;
        this.fog = fog;
        this.changeBlend = changeBlend;
        this.lightBuffer = lightBuffer;
    }

    /**
     * Each setter assigns one field and returns this. For example, new
     * ShaderRequests().setVertexPositions(true).setModelMatrix(true) leaves every other flag false
     * and changeBlend null.
     */
    public ShaderRequests setAmbientColor(boolean ambientColor)
    {
        this.ambientColor = ambientColor;
        return this;
    }

    public ShaderRequests setVertexPositions(boolean vertexPositions)
    {
        this.vertexPositions = vertexPositions;
        return this;
    }

    public ShaderRequests setVertexIndices(boolean vertexIndices)
    {
        this.vertexIndices = vertexIndices;
        return this;
    }

    public ShaderRequests setVertexNormals(boolean vertexNormals)
    {
        this.vertexNormals = vertexNormals;
        return this;
    }

    public ShaderRequests setVertexTexCoords(boolean vertexTexCoords)
    {
        this.vertexTexCoords = vertexTexCoords;
        return this;
    }

    public ShaderRequests setProjectionMatrix(boolean projectionMatrix)
    {
        this.projectionMatrix = projectionMatrix;
        return this;
    }

    public ShaderRequests setViewMatrix(boolean viewMatrix)
    {
        this.viewMatrix = viewMatrix;
        return this;
    }

    public ShaderRequests setInverseViewMatrix(boolean inverseViewMatrix)
    {
        this.inverseViewMatrix = inverseViewMatrix;
        return this;
    }

    public ShaderRequests setModelMatrix(boolean modelMatrix)
    {
        this.modelMatrix = modelMatrix;
        return this;
    }

    /**
     * Apart from the 17-argument constructor, this setter and setVerticeLightning are the only
     * ways to turn the two lighting flags on.
     */
    public ShaderRequests setPixelLightning(boolean pixelLightning)
    {
        this.pixelLightning = pixelLightning;
        return this;
    }

    public ShaderRequests setVerticeLightning(boolean verticeLightning)
    {
        this.verticeLightning = verticeLightning;
        return this;
    }

    public ShaderRequests setOrderByZ(boolean orderByZ)
    {
        this.orderByZ = orderByZ;
        return this;
    }

    public ShaderRequests setDrawInFront(boolean drawInFront)
    {
        this.drawInFront = drawInFront;
        return this;
    }

    public ShaderRequests setEnableSkeleton(boolean enableSkeleton)
    {
        this.enableSkeleton = enableSkeleton;
        return this;
    }

    /**
     * Lets fog be turned on for a request built with the 18-argument constructor.
     */
    public ShaderRequests setFog(boolean fog)
    {
        this.fog = fog;
        return this;
    }

    /**
     * Passing null clears any callback set earlier.
     */
    public ShaderRequests setChangeBlend(ChangeBlend changeBlend)
    {
        this.changeBlend = changeBlend;
        return this;
    }

    /**
     * lightBuffer can also come from the two constructors that take a ChangeBlend.
     */
    public ShaderRequests setLightBuffer(boolean lightBuffer)
    {
        this.lightBuffer = lightBuffer;
        return this;
    }

    @Override
    public ShaderRequests clone()
    {
        // Shallow copy: flags are copied by value, but the clone shares the same ChangeBlend
        // object.
        return new ShaderRequests(ambientColor, vertexPositions, vertexIndices, vertexNormals, vertexTexCoords, projectionMatrix, viewMatrix, inverseViewMatrix, modelMatrix, pixelLightning, verticeLightning, orderByZ, drawInFront, enableSkeleton, fog, changeBlend, lightBuffer);
    }
}
