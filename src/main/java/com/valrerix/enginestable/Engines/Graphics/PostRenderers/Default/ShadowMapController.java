/*
 * Pools square shadow-map framebuffers and hands out slots in them during one frame. A frame must
 * run beginDraw, then any number of requestBufferOf calls, then endDraw, and each of these methods
 * throws when called out of that order. A request is served from the first pooled buffer of
 * matching resolution that has a free slot, or from a new buffer when none has room. endDraw then
 * deletes buffers that served no request this frame, keeping one idle buffer for reuse.
 */
package com.valrerix.enginestable.Engines.Graphics.PostRenderers.Default;

import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;
import com.valrerix.enginestable.Engines.Graphics.FBOS.FrameBuffer;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;

import java.util.ArrayList;
import java.util.List;

public class ShadowMapController {

    /**
     * Screen size saved in beginDraw and used to unbind each newly cleared framebuffer.
     */
    private int screenW, screenH;

    private TextureManager textureManager;
    /**
     * Every live pooled buffer, searched in insertion order by requestBufferOf.
     */
    private final List<Buffer> buffers = new ArrayList<>();
    /**
     * Scratch list used only inside endDraw and emptied before that method returns.
     */
    private final List<Buffer> deleteBuffers = new ArrayList<>();

    private boolean started = false;

    public void beginDraw(TextureManager textureManager, int screenW, int screenH) {
        if (!started) {
            this.textureManager = textureManager;
            this.screenW = screenW;
            this.screenH = screenH;
            // Slot counts restart each frame, so every pooled buffer is free again until it is
            // requested.
            for (int i=0; i<buffers.size(); i++) {
                buffers.get(i).bindCount = 0;
            }
            started = true;
        }else {
            throw new RuntimeException("cant begin, because it already running, did you call endDraw()?");
        }
    }

    //Aqui que eu delete algumas texturas
    public void endDraw() {
        if (started) {
            this.textureManager = null;

            int skipAmount = 0;
            for (int i=0; i<buffers.size(); i++) {
                Buffer buffer = buffers.get(i);
                // Only the first idle buffer found is kept. For example, with bind counts [2, 0,
                // 0, 1, 0], the buffer at position 1 survives and those at positions 2 and 4 are
                // deleted.
                if (buffer.bindCount <= 0) {//Deleta os frameBuffers de shadow map não usados, mantendo o primeiro deles
                    if (skipAmount > 0) {
                        deleteBuffers.add(buffer);
                        buffer.fb.delete();
                    }
                    skipAmount ++;
                }
            }

            // Removal happens after the loop so that the indices walked above stay valid.
            buffers.removeAll(deleteBuffers);
            deleteBuffers.clear();
            started = false;
        }else {
            throw new RuntimeException("cant end, because its not running, did you call beginDraw()?");
        }
    }

    //Solicita uma textura, e devolve ela pelo objeto Request
    public Request requestBufferOf(int resolution, Request request) {
        if (started) {
            for (int i=0; i<buffers.size(); i++) {
                Buffer buffer = buffers.get(i);
                if (buffer.resolution == resolution) {
                    // Each buffer serves at most MAX_USES_PER_BUFFER requests, each with its own
                    // index from 0 to 3. A fifth request at resolution 1024 in one frame gets a
                    // new buffer at index 0.
                    boolean  space =buffer.bindCount < MAX_USES_PER_BUFFER;
                    if (space) {
                        request.fb = buffer.fb;
                        request.index = buffer.bindCount;
                        buffer.bindCount ++;
                        return request;
                    }
                }
            }

            //Caso não tenha nenhum buffer disponivel, ele cria um sob medida
            Buffer buffer = addBuffer(resolution);
            request.fb = buffer.fb;
            request.index = buffer.bindCount;
            buffer.bindCount ++;
            return request;
        }else {
            throw new RuntimeException("cant because its not running, did you call beginDraw()?");
        }
    }

    private static final int MAX_USES_PER_BUFFER = 4;

    /**
     * Creates a square framebuffer, appends it to the pool and clears its color and depth to zero,
     * so its first user starts from an empty map.
     */
    private Buffer addBuffer(int resolution) {
        Buffer buffer = new Buffer();
        buffer.resolution = resolution;
        buffers.add(buffer);
        int format = 100;

        buffer.fb = new FrameBuffer(resolution, resolution, format, 1);

        buffer.fb.bind(resolution, resolution, format);
        OGLES.glClearColor(0f,0f,0f,0f); //Apenas zera a cor
        OGLES.glClear(OGLES.GL_COLOR_BUFFER_BIT | OGLES.GL_DEPTH_BUFFER_BIT);
        buffer.fb.isClear = true;
        // Unbinds back to the screen size saved in beginDraw.
        buffer.fb.unbind(screenW, screenH);

        return buffer;
    }

    static class Buffer {
        /**
         * bindCount counts the requests served since beginDraw; resolution is both the width and
         * the height of fb.
         */
        int bindCount, resolution;
        FrameBuffer fb;
    }

    /**
     * Contem o framebuffer com o shadowmap e o index do mesmo
     */
    public static class Request {
        FrameBuffer fb;
        int index;
    }
}
