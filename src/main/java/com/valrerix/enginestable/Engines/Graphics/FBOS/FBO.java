package com.valrerix.enginestable.Engines.Graphics.FBOS;

import android.os.Build;

import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Graphics.Utils.GPUPlatform;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import static android.opengl.GLES20.GL_BLEND;
import static android.opengl.GLES20.GL_COLOR_ATTACHMENT0;
import static android.opengl.GLES20.GL_DEPTH_ATTACHMENT;
import static android.opengl.GLES20.GL_DEPTH_TEST;
import static android.opengl.GLES20.GL_FRAMEBUFFER;
import static android.opengl.GLES20.GL_LEQUAL;
import static android.opengl.GLES20.GL_ONE_MINUS_SRC_ALPHA;
import static android.opengl.GLES20.GL_POLYGON_OFFSET_FILL;
import static android.opengl.GLES20.GL_RENDERBUFFER;
import static android.opengl.GLES20.GL_SRC_ALPHA;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES30.GL_DEPTH_COMPONENT24;
import static android.opengl.GLES30.GL_DEPTH_COMPONENT32F;

/**
 * Wraps one framebuffer and its depth renderbuffer. Every instance is tracked in references so
 * update() can free the GL names once the FBO is collected or destroyed.
 */
public class FBO {

    public static final List<FBOReference> references = new ArrayList<>();

    public static final List<FBOReference> toDeleteBuffers = new ArrayList<>();

    /**
     * If it's flagged for remove
     * */
    private boolean garbage;

    private final int[] fboId = new int[1];

    private final int[] renId = new int[1];

    private boolean hasDepth = false;

    private int width;
    private int height;

    /**
     * Lock order is references, then toDeleteBuffers. Any code that holds both must take them in
     * this order.
     */
    public static void update() {

        int i;
        synchronized (references) {
            synchronized (toDeleteBuffers) {
                for (i = 0; i < references.size(); i++) {

                    //get reference
                    FBOReference reference = references.get(i);

                    //get if reference are garbage
                    boolean isValid = reference.validate();

                    //add the non valid/destroyed FBOs to remove tree
                    if (!isValid || reference.destroy) {
                        // Covers collected FBOs and those flagged by destroyImmediate.
                        toDeleteBuffers.add(reference);

                    }
                }

                //if have something to remove
                if (!toDeleteBuffers.isEmpty()) {

                    //for each element in the remove tree
                    for (i = 0; i < toDeleteBuffers.size(); i++) {

                        //get reference
                        FBOReference rem = toDeleteBuffers.get(i);

                        //remove buffers from vram or ram memory if need, if not, ignore it and continue.
                        if (rem.renId >= 0)
                            OGLES.glDeleteRenderbuffers(1, new int[]{rem.renId}, 0);
                        // An id of -1 means destroyImmediate already deleted the name, so it is
                        // skipped here.
                        if (rem.fboId >= 0)
                            OGLES.glDeleteFramebuffers(1, new int[]{rem.fboId}, 0);

                        //set has removed.
                        rem.renId = 0;
                        // After deletion the ids are reset to 0 and the entry is removed from
                        // references below.
                        rem.fboId = 0;
                        rem.destroy = true;
                    }

                    //remove the removed elements from reference tree
                    references.removeAll(toDeleteBuffers);

                    //clear the remove tree
                    toDeleteBuffers.clear();
                }
            }
        }
    }

    /**
     * Removes all references
     */
    public static void lostContext() {
        // Only drops the entries and issues no GL delete calls. The locks are taken one at a time,
        // never nested.
        synchronized (references) {
            references.clear();
        }
        synchronized (toDeleteBuffers) {
            toDeleteBuffers.clear();
        }
    }

    public FBO(int width, int height, int mrTargets, boolean useDepth) {
        this.hasDepth = useDepth;
        this.width = width;
        this.height = height;


        // Storage is allocated only when useDepth is set. 32-bit float depth is used on Android 12
        // (S) and later with high definition rendering on; 24-bit otherwise.
        OGLES.glGenRenderbuffers(1, renId, 0);
        OGLES.glBindRenderbuffer(GL_RENDERBUFFER, renId[0]);
        if(useDepth)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && WorldController.loadedWorld.getLigthSettings().highDefinitionRendering) {
                OGLES.glRenderbufferStorage(GL_RENDERBUFFER, GL_DEPTH_COMPONENT32F, this.width, this.height);
            } else {
                OGLES.glRenderbufferStorage(GL_RENDERBUFFER, GL_DEPTH_COMPONENT24, this.width, this.height);
            }
        OGLES.glGenFramebuffers(1, fboId, 0);
        OGLES.glBindFramebuffer(GL_FRAMEBUFFER, fboId[0]);

        synchronized (references) {
            // Registered while still bound, before the draw buffer setup below.
            references.add(new FBOReference(this, fboId[0], renId[0]));
        }

        // Example: mrTargets 3 gives COLOR_ATTACHMENT0, +1 and +2. glDrawBuffers is called only on
        // GL 3 or later; mrTargets of 0 or less makes no call.
        if(mrTargets > 1) {
            final int[] attachments = new int[mrTargets];
            for (int i = 0; i < mrTargets; i++) {
                attachments[i] = GL_COLOR_ATTACHMENT0 + i;
            }
            if(Core.settingsController.engine.getOGLVersionFloat() >= 3f) {
                OGLES.glDrawBuffers(mrTargets, attachments, 0);
            }
        }
        else
        if(mrTargets == 1)
        if(Core.settingsController.engine.getOGLVersionFloat() >= 3f)
        OGLES.glDrawBuffers(mrTargets, new int[]{GL_COLOR_ATTACHMENT0}, 0);

        // With depth enabled, the renderbuffer is the depth attachment until bindFBO or bindMRTFBO
        // attaches a depth texture in its place.
        if(useDepth)
            OGLES.glFramebufferRenderbuffer(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_RENDERBUFFER, renId[0]);
        OGLES.glBindRenderbuffer(GL_RENDERBUFFER, 0);
        // These enables and blend settings change context-wide state, not state stored in this
        // framebuffer.
        OGLES.glClearDepthf(1.0f);
        OGLES.glEnable(GL_DEPTH_TEST);

        OGLES.glDepthFunc(GL_LEQUAL);

        OGLES.glEnable(GL_POLYGON_OFFSET_FILL);
        OGLES.glEnable(GL_BLEND);
        OGLES.glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

        // Restores the default framebuffer so the caller's later draws don't land here.
        OGLES.glBindFramebuffer(GL_FRAMEBUFFER, 0);
    }

    /**
     * Binds the FBO with the given attachments and sets the viewport.
     * <p>
     * Throws a runtime exception if the FBO has been destroyed.
     *
     * @param colorAtach The color texture wich the image will be writed
     * @param depthAtach The depth texture wich the image will be writed.
     * */
    public void bindFBO(TextureInstance colorAtach, TextureInstance depthAtach, int width, int height) {

        if(garbage){
            throw new RuntimeException("Can't bind a garbage FBO");
        }

        // Throws NullPointerException with this message only when depth is enabled and no depth
        // texture is given.
        if(hasDepth && depthAtach == null){
            Objects.requireNonNull(depthAtach, "Depth attach can't be null, when depth is enabled");
        }

        if(colorAtach == null)
            Objects.requireNonNull(colorAtach, "color attach can't be null");

        OGLES.glBindRenderbuffer(GL_RENDERBUFFER, renId[0]);
        OGLES.glBindFramebuffer(GL_FRAMEBUFFER, fboId[0]);

        // The color texture always goes to attachment 0. The viewport uses the arguments, not the
        // size given at construction.
        OGLES.glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, colorAtach.getID(), 0);

        if(depthAtach != null) {
            OGLES.glFramebufferTexture2D(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_TEXTURE_2D, depthAtach.getID(), 0);
        }

        OGLES.glViewport(0, 0, width, height);
    }

    /**
     * Binds the MRT FBO with the given attachments and sets the viewport.
     * <p>
     * Throws a runtime exception if the FBO has been destroyed.
     *
     * @param depthAtach The depth texture wich the image will be writed.
     * */
    public void bindMRTFBO(int width, int height, TextureInstance depthAtach, TextureInstance... colorAttachments) {
        if(garbage){
            throw new RuntimeException("Can't bind a garbage FBO");
        }

        // Rejects this call before any binding when GL is below 3 or there are more textures than
        // the device allows.
        if (Core.settingsController.engine.getOGLVersionFloat() < 3f)
            throw new UnsupportedOperationException("Multi target render frame buffer on requires OpenGL 3 or upper.");

        if (colorAttachments.length > GPUPlatform.getMaxDrawBuffers())
            throw new IllegalArgumentException("Framebuffer can't have more than " + GPUPlatform.getMaxDrawBuffers() + " color attachments which is defined by device opengl implementation");

        if(hasDepth && depthAtach == null){
            Objects.requireNonNull(depthAtach, "Depth attach can't be null, when depth is enabled");
        }

        OGLES.glBindRenderbuffer(GL_RENDERBUFFER, renId[0]);
        OGLES.glBindFramebuffer(GL_FRAMEBUFFER, fboId[0]);

        // Texture i goes to COLOR_ATTACHMENT0 + i. Attachment slots beyond the array length keep
        // what was attached earlier.
        for (int i = 0; i < colorAttachments.length; i++)
            OGLES.glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0 + i, GL_TEXTURE_2D, colorAttachments[i].getID(), 0);

        if(depthAtach != null)
        OGLES.glFramebufferTexture2D(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_TEXTURE_2D, depthAtach.getID(), 0);

        OGLES.glViewport(0, 0, width, height);
    }

    /**
     * Marks the FBO as garbage and deletes its buffers from memory, ensure to set the FBO to null
     * */
    public void destroyImmediate() {
        // Allowed once; a second call throws.
        if(garbage){
            throw new RuntimeException("Can't destroy a garbage FBO");
        }

        garbage = true;

        synchronized (references) {
            for (int i = 0; i < references.size(); i++) {
                //get reference
                FBOReference rem = references.get(i);

                //if is valid AND is the same object
                if (rem != null)
                    if (rem.validate())
                        if (rem.get() == this) {
                            // Clearing the weak reference makes validate() false, and the -1 ids
                            // stop update() from deleting the names again.
                            rem.weakFBO = new WeakReference<>(null);
                            rem.destroy = true;
                            rem.renId = -1;
                            rem.fboId = -1;
                            break;
                        }
            }

            //clear framebuffers
            OGLES.glBindFramebuffer(GL_FRAMEBUFFER, 0);
            // Unbinds first so the names being deleted are not the bound ones.
            OGLES.glBindRenderbuffer(GL_RENDERBUFFER, 0);

            OGLES.glDeleteRenderbuffers(1, renId, 0);
            OGLES.glDeleteFramebuffers(1, fboId, 0);
        }
    }

    /**
     * Returns drawing to the default framebuffer with the given viewport.
     */
    public static void unbindFBO(int width, int height) {
        OGLES.glBindFramebuffer(GL_FRAMEBUFFER, 0);
        OGLES.glBindRenderbuffer(GL_RENDERBUFFER, 0);
        OGLES.glViewport(0, 0, width, height);
    }

}
