/*
 * Runs a listener's onBackground on a new thread as soon as the task is constructed, then posts
 * its result to the engine thread, where onEngine receives it. The thread field is cleared on the
 * engine thread just before onEngine runs. From then on, interrupt has nothing to interrupt.
 */
package com.valrerix.enginestable.Engines.Engine.AsyncTask;

import com.valrerix.enginestable.Engines.Engine.Engine;

public class AsyncTask {

    private Thread thread;

    public AsyncTask(Listener listener) {
        // The listener receives null as its parameter with this constructor.
        execute(listener, null);
    }

    public AsyncTask(Object obj, Listener listener) {
        execute(listener, obj);
    }

    private void execute(final Listener listener, final Object userData) {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // If onBackground throws, the thread ends before anything is posted, so onEngine
                // is never called for this task.
                final Object result = listener.onBackground(userData);
                Engine.postOnEngine(new JAVARuntime.Runnable() {
                    @Override
                    public void run() {
                        thread = null;
                        listener.onEngine(result);
                    }
                });
            }
        });
        thread.start();
    }

    public void interrupt(){
        // Copied to a local because the engine thread may set the field to null between the check
        // and the call.
        Thread thread = this.thread;
        if(thread != null){
            try {
                thread.interrupt();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public interface Listener {
        Object onBackground(Object parameter);//From a async thread

        void onEngine(Object result);//From engine thread
    }
}
