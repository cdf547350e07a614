/*
 * Plays a sound through a SoundPool, which gives no completion callback, so the end of each pass
 * is timed by hand. The length is measured once with a short-lived MediaPlayer, and a Handler
 * created on the UI thread runs a timer for that long. Loading is asynchronous; the load-complete
 * listener starts playback on the engine through Engine.runOnEngine. start() and pause() add up
 * the played ms in timeSinceStart, so after a resume the timer waits only for the time that is
 * left. Pitch and speed combine into one playback rate, pitch*speed, passed through Mathf.clamp
 * with bounds 0.5 and 2.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.Emitter;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.io.FileDescriptor;
import java.io.IOException;

public class SoundPoolEmitter extends SoundEmitter {

    private SoundPool soundPool;
    /**
     * soundID is returned by load. streamID comes from play() and is used by every call on the
     * stream.
     */
    private int soundID = 0;
    /**
     * These start at 0, so play() uses a volume of 0 until setVolume sets them.
     */
    private float leftVolume, rightVolume;
    private boolean loop = true;
    private float pitch = 1;
    private float speed = 1;
    private int streamID;
    private boolean playing, paused;
    /**
     * Wall-clock ms. timeSinceStart holds the ms played across pauses since the last full pass.
     */
    private long startTime, endTime;
    private long duration;
    /**
     * Copied from loop on every start(). The timer reads it to choose between re-arming and
     * ending.
     */
    private boolean playedLoop;

    private long timeSinceStart = 0;

    // Objetos
    private Handler handler;

    private FileDescriptor fd;
    private long offset;
    private long length;
    private String path;

    private LoadedFrom loadedFrom;
    private enum LoadedFrom{
        Assets, Path;
    }

    /**
     * Loading runs in the background, so playback begins only once the load completes.
     */
    public SoundPoolEmitter(FileDescriptor fd, long offset, long length, boolean loop) {
        super(loop);
        loadedFrom = LoadedFrom.Assets;
        this.fd = fd;
        this.offset = offset;
        this.length = length;
        this.loop = loop;

        initMediaPlayer(path, fd, offset, length);
    }

    public SoundPoolEmitter(String path, boolean loop) {
        super(loop);
        loadedFrom = LoadedFrom.Path;
        this.path = path;
        this.loop = loop;

        initMediaPlayer(path, fd, offset, length);
    }

    /**
     * The duration is measured first. It reads loadedFrom and the source fields, so the
     * constructors set those before calling this.
     */
    private void initMediaPlayer(String path, FileDescriptor fd, long offset, long length){
        duration = calculateDuration();

        SoundPool.Builder builder = new SoundPool.Builder();
        builder.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
        soundPool = builder.build();

        if(loadedFrom == LoadedFrom.Assets){
            soundID = soundPool.load(fd, offset, length, 1);
        }else if(loadedFrom == LoadedFrom.Path){
            soundID = soundPool.load(path, 1);
        }

        // The load status is not checked; start() runs for any completed load.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                Engine.runOnEngine(new JAVARuntime.Runnable() {
                    @Override
                    public void run() {
                        SoundPoolEmitter.this.start();
                    }
                });
            }
        });
    }

    /**
     * Fires when the pass should end. If playedLoop is false, a looping sound is restarted as a
     * new stream and any other sound is stopped. Otherwise the stream loops by itself, so only the
     * timer is armed again.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {

            if (playing) {
                if(!playedLoop){
                    timeSinceStart = 0;

                    if(loop){
                        // Clearing playing makes start() take its play branch and get a new stream
                        // id.
                        soundPool.stop(streamID);
                        playing = false;
                        start();
                    }else {
                        stop();
                    }

                }else{
                    timeSinceStart = 0;

                    startTime = System.currentTimeMillis();
                    Main.pageToMainListener.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handler = new Handler();
                            // timeSinceStart was set to 0 just above, so this waits one full
                            // duration.
                            handler.postDelayed(runnable, duration - timeSinceStart);
                        }
                    });

                    // If looping was switched off, the next firing goes to the stop branch.
                    if (!loop) {
                        playedLoop = false;
                    }

                }
            }
        }
    };

    /**
     * This stays true while paused; isPaused tells the two states apart.
     */
    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if(this.leftVolume != leftVolume || this.rightVolume != rightVolume){
            soundPool.setVolume(streamID, leftVolume, rightVolume);
        }

        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    /**
     * Either plays a new stream or resumes a paused one. Example: with a duration of 3000 ms and a
     * pause after 1200 ms, timeSinceStart is 1200, so a resume arms the timer for 1800 ms.
     */
    @Override
    public void start() {
        if(!playing){
            // A loop count of -1 repeats the stream without end, and 0 plays it once. Rate
            // example: pitch 1.5 and speed 2 give 3, which is held to 2.
            streamID = soundPool.play(soundID, leftVolume, rightVolume, 1, loop ? -1 : 0, Mathf.clamp(0.5f, pitch*speed, 2f));

            startTime = System.currentTimeMillis();
            // The Handler is created inside runOnUiThread, so it is bound to the UI thread's
            // looper.
            Main.pageToMainListener.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handler = new Handler();
                    handler.postDelayed(runnable, duration - timeSinceStart);
                }
            });

            playing = true;
        }else if(paused){
            startTime = System.currentTimeMillis();
            Main.pageToMainListener.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handler = new Handler();
                    handler.postDelayed(runnable, duration - timeSinceStart);
                }
            });
            soundPool.resume(streamID);
            paused = false;
        }

        // This runs on every call, even when neither branch played anything.
        playedLoop = loop;
    }

    /**
     * Halts the stream, cancels the pending timer on the UI thread, and resets timeSinceStart so
     * the next start waits a full duration.
     */
    @Override
    public void stop() {
        if(playing){
            playing = false;
            soundPool.stop(streamID);
        }
        paused = false;
        if(handler != null){
            Main.pageToMainListener.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(handler != null){
                        handler.removeCallbacks(runnable);
                    }
                }
            });
        }

        timeSinceStart = 0;
    }

    /**
     * Only the first pause counts. It adds the ms played since the last start or resume.
     */
    @Override
    public void pause() {
        if(playing && !paused){

            endTime = System.currentTimeMillis();
            timeSinceStart += (endTime - startTime);

            soundPool.pause(streamID);
            if(handler != null){
                Main.pageToMainListener.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(handler != null){
                            handler.removeCallbacks(runnable);
                        }
                    }
                });
            }
            paused = true;
        }
    }

    /**
     * Frees the pool and clears both flags so isPlaying and isPaused report false.
     */
    @Override
    public void release() {
        soundPool.release();

        paused = false;
        playing = false;
    }

    @Override
    public boolean isLooping() {
        return loop;
    }

    /**
     * A live stream is changed only while playing; otherwise the flag takes effect at the next
     * play().
     */
    @Override
    public void setLooping(boolean loop) {

        if(this.loop != loop && soundPool != null && isPlaying()){
            soundPool.setLoop(streamID, loop ? -1 : 0);
        }

        this.loop = loop;
    }

    /**
     * Returns the stored value, the same as getPitch.
     */
    @Override
    public float getActivePitch() {
        return pitch;
    }

    @Override
    public float getPitch() {
        return pitch;
    }

    /**
     * The rate is computed from the new pitch and the stored speed.
     */
    @Override
    public void setPitch(float pitch) {
        if(this.pitch != pitch && soundPool != null && isPlaying()){
            soundPool.setRate(streamID, Mathf.clamp(0.5f, pitch*speed, 2f));
        }

        this.pitch = pitch;
    }

    @Override
    public float getActiveSpeed() {
        return speed;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public void setSpeed(float speed) {
        if(this.speed != speed && soundPool != null && isPlaying()){
            soundPool.setRate(streamID, Mathf.clamp(0.5f, pitch*speed, 2f));
        }

        this.speed = speed;
    }

    @Override
    public void setPitchSpeed(float pitch, float speed) {
        if((this.pitch != pitch || this.speed != speed) && soundPool != null && isPlaying()){
            soundPool.setRate(streamID, Mathf.clamp(0.5f, pitch*speed, 2f));
        }

        this.pitch = pitch;
        this.speed = speed;
    }

    @Override
    public long getSoundDuration() {
        return duration;
    }

    /**
     * Opens the same source in a temporary MediaPlayer, prepares it, reads its length in ms and
     * releases it again.
     */
    private long calculateDuration(){
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        try {
            if(loadedFrom == LoadedFrom.Assets){
                mediaPlayer.setDataSource(fd, offset, length);
            }else if(loadedFrom == LoadedFrom.Path){
                mediaPlayer.setDataSource(path);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int duration = mediaPlayer.getDuration();
        mediaPlayer.release();

        // A length of 0 is raised to 1 ms.
        if(duration == 0){
            duration = 1;
        }

        return duration;
    }
}
