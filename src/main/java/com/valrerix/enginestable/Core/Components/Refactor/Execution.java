/*
 * Carries out one file operation chosen by its Task: copying a file to a new path, deleting a file
 * or directory tree, or writing an input stream to a path. execute dispatches on the task and
 * reports through the listener passed to it, which Refactor supplies to drive its queue. duplicate
 * and delete then also notify the listener stored at construction, while importStream notifies
 * only the passed one.
 */
package com.valrerix.enginestable.Core.Components.Refactor;

import android.content.Context;

import com.valrerix.enginestable.Utils.Project.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Execution {

    public Context context;
    /**
     * Only the constructors that need them set these: the four-argument constructor leaves
     * destination null and the stream constructor leaves file null.
     */
    public String file, destination;
    public InputStream inputStream;
    public Task task;
    public Listeners listener;

    public Execution(Context context, String file, String destination, Task task, Listeners listener) {
        this.context = context;
        this.file = file;
        this.destination = destination;
        this.task = task;
        this.listener = listener;
    }

    public Execution(Context context, String file, Task task, Listeners listener) {
        this.context = context;
        this.file = file;
        this.task = task;
        this.listener = listener;
    }

    //Imports from stream
    public Execution(Context context, InputStream inputStream, String destination, Task task, Listeners listener) {
        this.context = context;
        this.inputStream = inputStream;
        this.destination = destination;
        this.task = task;
        this.listener = listener;
    }

    /**
     * Set by Refactor's queue callbacks, 1 after success and 2 after error; it stays 0 until the
     * task finishes.
     */
    public int result;


    public void execute(Listeners listeners) {
        // Without listeners nothing runs, and a task that matches no branch, such as null, does
        // nothing either.
        if (listeners == null) return;
        if (task == Task.Duplicate) duplicate(listeners);
        else if (task == Task.Delete) delete(listeners);
        else if (task == Task.ImportStream) importStream(listeners);
    }

    public void duplicate(Listeners listeners) {
        File f = new File(file);
        if (f.exists()) {
            File d = new File(destination);

            // An existing destination is refused, and like a missing source it is reported as an
            // error without copying.
            if (!d.exists()) {
                try {

                    copy(f, d);
                    listeners.onSucess();
                    throwSucces();
                } catch (Exception e) {
                    listeners.onError();
                    throwError();
                }
            } else {
                listeners.onError();
                throwError();
            }
        } else {
            listeners.onError();
            throwError();
        }
    }

    public void delete(Listeners listeners) {
        boolean deleted = recursivelyDeleteFolder(new File(file));
        if (deleted) {
            listeners.onSucess();
            throwSucces();
        } else {
            listeners.onError();
            throwError();
        }
    }

    /**
     * A null destination returns with no callback at all; otherwise the FileUtils copy result
     * alone decides which callback fires.
     */
    public void importStream(Listeners listeners) {
        if (destination == null) return;

        File d = new File(destination);
        boolean suc = FileUtils.copyInputStreamToFile(inputStream, d);
        if (suc) {
            listeners.onSucess();
        } else {
            listeners.onError();
        }
    }

    private void throwSucces() {
        if (listener != null) listener.onSucess();
    }

    private void throwError() {
        if (listener != null) listener.onError();
    }

    public void copy(File file, File target) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            try (OutputStream out = new FileOutputStream(target)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop; the nested
                // try-with-resources blocks close the output before the input.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    /**
     * Children are deleted depth-first so each directory is empty before its own delete. Only the
     * root's delete result is returned, and a null or missing root gives false.
     */
    public boolean recursivelyDeleteFolder(File root) {
        if (root != null && root.exists()) {
            if (root.isDirectory()) {
                for (File f : root.listFiles()) {
                    recursivelyDeleteFolder(f);
                }
            }
            return root.delete();
        }
        return false;
    }


    public enum Task {
        Duplicate, Delete, ImportStream
    }
}
