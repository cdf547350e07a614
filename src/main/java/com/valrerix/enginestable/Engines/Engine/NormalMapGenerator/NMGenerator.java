/*
 * Generates a normal map for each queued texture, one job per update call, and saves it next to
 * the source file with a ".nm" suffix. handle() checks a texture pair and adds at most one job at
 * a time to a static queue that every instance shares. update() takes the head job and renders the
 * texture through a full-screen quad with the nmgen shader into a framebuffer. It then saves the
 * framebuffer to the .nm path, reloads any known .nm texture that is not renderable, notifies the
 * listener and removes the job. An editor task shows how many jobs remain, and a project swap or
 * lostContext() empties the queue and resets the one-job flag.
 */
package com.valrerix.enginestable.Engines.Engine.NormalMapGenerator;

import JAVARuntime.Texture;

import android.opengl.GLES20;

import com.valrerix.enginestable.Activities.Editor.Tasks.Callbacks;
import com.valrerix.enginestable.Activities.Editor.Tasks.EditorTask;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Components.ProjectController.PublicCallbacks;
import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Graphics.FBOS.FrameBuffer;
import com.valrerix.enginestable.Engines.Graphics.GraphicsEngine;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Graphics.VOS.FSQ;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NMGenerator {

    /**
     * Static, so jobs added through the static methods are seen by whichever instance calls
     * update(); the head entry is processed first.
     */
    private static final List<GenQueue> queue = Collections.synchronizedList(new ArrayList<>());

    static {
        // Registered once, when the class is initialised; it holds the list's lock so the clear
        // and the flag reset happen together with respect to other synchronized list calls.
        ProjectController.addListener(new PublicCallbacks() {
            @Override
            public void onProjectSwap() {
                synchronized (queue) {
                    queue.clear();
                    nmGenEnqueued = false;
                }
            }
        });
    }


    /**
     * Allows only one job from handle() at a time. It is cleared by that job's onFinish,
     * lostContext(), a project swap, or when a queued entry is dropped or skipped.
     */
    private static boolean nmGenEnqueued = false;

    /**
     * Progress entry shown while jobs are pending; null when none is active, so the next non-empty
     * update creates a fresh one.
     */
    private EditorTask editorTask;
    /**
     * Created lazily at the size of the first texture drawn, and deleted once the queue is empty.
     */
    private FrameBuffer frameBuffer;

    /**
     * Loaded on the first draw and kept for later jobs.
     */
    private FSQ fsq = null;

    private int maxCountRegistered = -1;


    /**
     * Does nothing while a is below 10 (a = 9 returns at once, a = 10 proceeds) and otherwise
     * handles at most one job. It must run where GL calls are valid, because draw() issues them.
     */
    public void update(int a) {
        if (a < 10) return;
        // With no work left, this frees the framebuffer, switches the progress task to a finished
        // message with a destroy time of 1, and drops the reference so that later jobs get a new
        // task.
        if (queue.isEmpty()) {
            if (frameBuffer != null) {
                frameBuffer.delete();
                frameBuffer = null;
            }
            if (editorTask != null) {
                editorTask.callbacks = new Callbacks() {

                    @Override
                    public void onDestroy() {
                        maxCountRegistered = -1;
                        editorTask = null;
                    }

                    @Override
                    public String refresh() {
                        return "NormalMaps finished";
                    }
                };
                editorTask.setDestroyTime(1f);
                editorTask = null;
            }
            return;
        }


        if (editorTask == null) {
            // The refresh text counts the remaining jobs (three queued shows "NormalMaps -3"). It
            // also switches itself to the finished callbacks if the queue empties between updates.
            editorTask = new EditorTask(new Callbacks() {
                @Override
                public String refresh() {
                    if (queue.size() == 0) {
                        if (editorTask != null) {
                            editorTask.callbacks = new Callbacks() {
                                @Override
                                public void onDestroy() {
                                    maxCountRegistered = -1;
                                    editorTask = null;
                                }

                                @Override
                                public String refresh() {
                                    return "NormalMaps finished";
                                }
                            };
                            editorTask.setDestroyTime(1f);
                            editorTask = null;
                        }
                    }
                    return "NormalMaps -" + queue.size();
                }

                @Override
                public void onDestroy() {
                    maxCountRegistered = -1;
                    editorTask = null;
                }
            });
        }


        // The job is removed at the end whatever the outcome, so a job whose texture is null or
        // not renderable is dropped and not retried.
        GenQueue genQueue = queue.get(0);
        if (genQueue.texture != null) if (genQueue.texture.isRenderable()) {
            // Here "//" is collapsed: a location "/p/" and file "a.png" give "/p//a.png.nm", which
            // becomes "/p/a.png.nm".
            File exitsFile = new File((ProjectController.getLoadedProjectLocation(Main.getContext()) + "/" + genQueue.texture.getFile() + ".nm").replace("//", "/"));
            // An existing .nm file is reused; rendering happens only when the file is absent.
            if (!exitsFile.exists()) {
                draw(genQueue.texture);
                frameBuffer.saveToFile(ProjectController.getLoadedProjectLocation(Main.getContext()) + "/" + genQueue.texture.getFile() + ".nm");
                // A .nm texture that TextureManager already knows but cannot render yet is
                // reloaded, so it picks up the file just written.
                FileTexture fileTexture = TextureManager.exists(genQueue.texture.getFile() + ".nm");
                if (fileTexture != null) {
                    if (!fileTexture.isRenderable()) {
                        fileTexture.reloadImmediate();
                    }
                }
            } else {
                FileTexture fileTexture = TextureManager.exists(genQueue.texture.getFile() + ".nm");
                if (fileTexture != null) {
                    if (!fileTexture.isRenderable()) {
                        fileTexture.reloadImmediate();
                    }
                }
            }
            // The listener receives the source file name plus ".nm", not the absolute path that
            // was built for saving.
            genQueue.genQueueListener.onFinish(genQueue.userData, genQueue.texture, genQueue.texture.getFile() + ".nm");
        } else {
            // This job's onFinish never runs on this branch, so the flag is cleared here to let
            // handle() accept another texture.
            nmGenEnqueued = false;
        }
        queue.remove(genQueue);
    }

    /**
     * Renders fileTexture into the framebuffer at the texture's own size, then rebinds at the
     * screen size. The framebuffer object is built once, from the first texture's dimensions, and
     * later jobs only pass their sizes to bind().
     */
    private void draw(FileTexture fileTexture) {
        if (frameBuffer == null) {
            frameBuffer = new FrameBuffer(fileTexture.getWidth(), fileTexture.getHeight());
        }

        frameBuffer.bind(fileTexture.getWidth(), fileTexture.getHeight(), 100);
        // Only depth is cleared, because with blending off the full-screen quad overwrites every
        // colour pixel.
        OGLES.glClear(OGLES.GL_DEPTH_BUFFER_BIT);

        if (fsq == null) {
            fsq = new FSQ();
            fsq.load("Engine/Primitives/Models/fsq.obj", "Engine/FSQPos/nmgen");
        }

        int program = fsq.getProgram();

        OGLES.glUseProgram(program);
        // Texture dimensions for the shader
        OGLES.glUniform2f(OGLES.glGetUniformLocation(program, "dimensions"), fileTexture.getWidth(), fileTexture.getHeight());

        // These are fixed shader parameters, and both channels receive the same invert value.
        OGLES.glUniform1f(OGLES.glGetUniformLocation(program, "bias"), 80.0f);

        OGLES.glUniform1f(OGLES.glGetUniformLocation(program, "invertR"), -1.0f);
        OGLES.glUniform1f(OGLES.glGetUniformLocation(program, "invertG"), -1.0f);

        // Blending is turned off so the quad's output replaces the framebuffer contents, and it is
        // turned back on after unbinding.
        OGLES.glDisable(GLES20.GL_BLEND);
        fsq.draw(fileTexture);
        frameBuffer.unbind(GraphicsEngine.width, GraphicsEngine.height);
        OGLES.glEnable(GLES20.GL_BLEND);
    }

    /**
     * Rejects a job equal to one already queued, or one that refers to the same FileTexture
     * object. Two jobs for one texture with different listeners therefore keep only the first.
     */
    public static void enqueue(GenQueue genQueue) {
        if (queue.contains(genQueue)) return;
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).texture == genQueue.texture) return;
        }
        queue.add(genQueue);
    }

    public static void handle(Texture texture, Texture normalMap, GenQueueListener genQueueListener) {
        if (nmGenEnqueued) return;
        boolean shouldEnqueue = normalMap == null;
        if (normalMap != null) {
            if (normalMap.instance instanceof FileTexture) {
                if (((FileTexture) normalMap.instance).getFile().endsWith(".nm")) {
                    if (normalMap.instance.isEngineDefault()) {
                        shouldEnqueue = true;
                    }
                }
            }
        }
        if (shouldEnqueue) {
            //Enqueue generation
            if (texture.instance instanceof FileTexture) {
                FileTexture fileTexture = (FileTexture) texture.instance;
                if (!texture.instance.isEngineDefault() && fileTexture.isRenderable() && !fileTexture.getFile().contains("@@ASSET@@")) {
                    nmGenEnqueued = true;
                    // The wrapper forwards to the caller's listener first and then clears the
                    // flag, so the next handle() call is accepted only after that callback
                    // returns.
                    GenQueue job = new GenQueue(fileTexture, new GenQueueListener() {
                        @Override
                        public void onFinish(Object userData, TextureInstance textureInstance, String finalFile) {
                            genQueueListener.onFinish(userData, textureInstance, finalFile);
                            nmGenEnqueued = false;
                        }
                    });
                    enqueue(job);
                    // If enqueue() rejected the job as a duplicate, its onFinish can never run, so
                    // the flag is reset here or it would stay set.
                    if (!queue.contains(job)) nmGenEnqueued = false;

                }
            }
        }
    }

    /**
     * Drops all pending jobs and the flag without firing any listener; the framebuffer and quad
     * references are left as they are.
     */
    public static void lostContext() {
        nmGenEnqueued = false;
        queue.clear();
    }
}
