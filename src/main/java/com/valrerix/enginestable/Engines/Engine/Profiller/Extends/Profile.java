/*
 * A named, tagged timing span. Call push and then pop around the measured code; toString reports
 * the duration that reset archived at the latest push, so it shows the previous push/pop pair.
 */
package com.valrerix.enginestable.Engines.Engine.Profiller.Extends;

public class Profile {

    public String TAG, name;
    private TimeCounter timeCounter;

    public Profile(String TAG, String name){
        this.TAG = TAG;
        this.name = name;
        timeCounter = new TimeCounter();
    }

    public void push(){
        timeCounter.reset();
        timeCounter.start();
    }

    public void pop(){
        timeCounter.finish();
    }

    @Override
    public String toString() {
        return name + ": " + timeCounter.toString();
    }
}
