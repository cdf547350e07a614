/*
 * Queues file operations and runs them one at a time in the order they were submitted. Each public
 * method logs, appends an Execution to a synchronized list and calls loop. loop starts the head
 * task on a background thread only when none is running. The task's completion callback removes
 * it, records its result, clears the running flag and calls loop again to start the next one.
 */
package com.valrerix.enginestable.Core.Components.Refactor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Refactor {

    /**
     * True from when loop dispatches the head task until that task's callback fires, which keeps
     * loop from starting a second task at the same time.
     */
    public boolean executing;

    public List<Execution> executionList = Collections.synchronizedList(new LinkedList<Execution>());

    public void importStream(Context context, InputStream input, String destination, Listeners listeners) {
        log("NEW TASK CALLED: ImportStream to (" + destination + ")");
        getExecutionList().add(new Execution(context, input, destination, Execution.Task.ImportStream, listeners));
        loop();
    }

    public void duplicate(Context context, String file, String destination, Listeners listeners) {
        log("NEW TASK CALLED: Duplicate (" + file + ") to (" + destination + ")");
        getExecutionList().add(new Execution(context, file, destination, Execution.Task.Duplicate, listeners));
        loop();
    }

    public void duplicate(Context context, String file, String destination) {
        log("NEW TASK CALLED: Duplicate (" + file + ") to (" + destination + ")");
        getExecutionList().add(new Execution(context, file, destination, Execution.Task.Duplicate, null));
        loop();
    }

    public void delete(Context context, String file, Listeners listeners) {
        log("NEW TASK CALLED: Delete (" + file + ")");
        getExecutionList().add(new Execution(context, file, Execution.Task.Delete, listeners));
        loop();
    }

    public void delete(Context context, String file) {
        log("NEW TASK CALLED: Delete (" + file + ")");
        getExecutionList().add(new Execution(context, file, Execution.Task.Delete, null));
        loop();
    }

    private synchronized void loop() {
        log("Loop called");

        // For example, with two duplicate calls in a row, the first loop starts task A and the
        // second sees executing true and returns. When A's callback calls loop again, B is now at
        // index 0 and starts.
        if (!executing && getExecutionList().size() > 0) {
            executing = true;
            final Execution execution = getExecutionList().get(0);
            log("Executing task ZERO");

            doTask(execution, new Listeners() {
                @Override
                public void onSucess() {
                    log("Task success");
                    getExecutionList().remove(execution);
                    execution.result = 1;
                    executing = false;
                    loop();
                }

                @Override
                public void onError() {
                    log("Task error");
                    getExecutionList().remove(execution);
                    execution.result = 2;
                    executing = false;
                    loop();
                }
            });
        } else log("Loop broken, ZERO task in list.");


    }

    private void doTask(final Execution execution, final Listeners listeners) {
        // A null entry fails synchronously on the caller's thread, so its callback re-enters loop,
        // and the reentrant synchronized lock allows that.
        if (execution == null) {
            listeners.onError();
            return;
        }

        log("Stating async");

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                log("Executing async");
                execution.execute(listeners);

            }
        });


    }


    private List<Execution> getExecutionList() {
        // Recreates the list if the public field was set to null, so callers never get null.
        if (executionList == null) executionList = Collections.synchronizedList(new LinkedList<Execution>());
        return executionList;
    }


    private void log(String content) {
        Log.d("REFACTOR", content);
    }
}
