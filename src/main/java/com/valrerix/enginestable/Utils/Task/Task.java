/*
 * Starts a new thread as soon as it is constructed and runs the listener's onBackground and then
 * onFinish on that thread, passing the listener to itself; onProgressChange is not called here.
 */
package com.valrerix.enginestable.Utils.Task;

public class Task {

    private Listener listener;
    public Task(Listener listener){
        this.listener = listener;
        new Thread(){
            @Override
            public void run() {
                if(listener != null){
                    listener.onBackground(listener);
                    listener.onFinish();
                }

            }
        }.start();

    }
}
