/*
 * Base emitter whose methods do nothing and return neutral values: not playing, not paused, not
 * looping, pitch and speed 1, duration 0. The constructor ignores its loop argument.
 * MediaPlayerEmitter and SoundPoolEmitter override these methods. OnSoundFinishListener declares a
 * single no-argument callback.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.Emitter;

public class SoundEmitter {
    public SoundEmitter(boolean loop){

    }

    public boolean isPlaying(){
        return false;
    }

    public boolean isPaused() {
        return false;
    }

    public void setVolume(float leftVolume, float rightVolume){

    }

    public void start(){

    }

    public void stop(){

    }

    public void pause(){

    }

    public void release(){

    }

    public boolean isLooping(){
        return false;
    }

    public void setLooping(boolean loop){

    }

    public float getActivePitch() {
        return 1f;
    }

    public float getPitch() {
        return 1f;
    }

    public void setPitch(float pitch){

    }

    public float getActiveSpeed() {
        return 1f;
    }

    public float getSpeed() {
        return 1f;
    }

    public void setSpeed(float speed){

    }

    public void setPitchSpeed(float pitch, float speed){

    }

    public long getSoundDuration() {
        return 0;
    }

    public interface OnSoundFinishListener{
        public void finished();
    }
}
