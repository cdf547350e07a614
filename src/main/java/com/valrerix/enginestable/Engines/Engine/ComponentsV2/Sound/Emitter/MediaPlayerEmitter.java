/*
 * Plays one sound through Android's MediaPlayer and loops it without a gap by chaining a second,
 * already prepared player behind the one that is sounding. The constructors prepare and start the
 * current player at once, and for a looping sound they also prepare the next one. Each time a
 * player completes, the shared completion listener releases it, promotes the next player, prepares
 * a fresh one behind it, and applies the stored pitch, speed and volume again. Setters touch only
 * the current player, so these stored fields are how later players get the same settings. stop()
 * sets scheduleStop, which blocks the swap and makes start() prepare the players again.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.Emitter;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

import java.io.FileDescriptor;
import java.io.IOException;

public class MediaPlayerEmitter extends SoundEmitter {

    private static final String TAG = "LoopSoundEngine";

    private int mCounter = 1;
    private MediaPlayer mCurrentPlayer = null;  // currently-playing media player for the loop sound
    private MediaPlayer mNextPlayer = null;     // next media player for the loop sound, already prepared and ready to play
    private boolean loop = true;
    /**
     * Set by stop(). While true, the completion listener does no swap, and start() prepares both
     * players before playing.
     */
    private boolean scheduleStop = false;
    /**
     * Together with pausedAt, the position in ms taken by pause(), this lets start() seek back to
     * where playback halted.
     */
    private boolean paused;
    /**
     * Length in ms, read from the first player after prepare; getSoundDuration returns it.
     */
    private long duration;
    private int pausedAt;
    private float leftVolume = 1, rightVolume = 1;
    private float pitch = 1;
    private float speed = 1;

    /**
     * The source is kept so that every player made for a new loop pass can open the same data
     * again.
     */
    private FileDescriptor fd;
    private long offset;
    private long length;
    private String path;

    private LoadedFrom loadedFrom;
    private enum LoadedFrom{
        Assets, Path;
    }

    /**
     * Plays a region of an already open descriptor; playback has started by the time the
     * constructor returns.
     */
    public MediaPlayerEmitter(FileDescriptor fd, long offset, long length, boolean loop) {
        super(loop);
        // This has to be set before initMediaPlayer runs, because the data source is chosen by it.
        loadedFrom = LoadedFrom.Assets;
        this.fd = fd;
        this.offset = offset;
        this.length = length;
        this.loop = loop;

        initMediaPlayer(path, fd, offset, length);
    }

    /**
     * Here fd stays null and offset and length stay 0, but the Path branch never reads them.
     */
    public MediaPlayerEmitter(String path, boolean loop) {
        super(loop);
        loadedFrom = LoadedFrom.Path;
        this.path = path;
        this.loop = loop;

        initMediaPlayer(path, fd, offset, length);
    }

    /**
     * The steps run in order: attributes, data source, pitch and speed, prepare, start. A failure
     * is printed, and the later steps still run.
     */
    private void initMediaPlayer(String path, FileDescriptor fd, long offset, long length){
        mCurrentPlayer = new MediaPlayer();

        mCurrentPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());

        try {
            if(loadedFrom == LoadedFrom.Assets){
                mCurrentPlayer.setDataSource(fd, offset, length);
            }else if(loadedFrom == LoadedFrom.Path){
                mCurrentPlayer.setDataSource(path);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // PlaybackParams exist from API 23 (M) on. Below that the player keeps its default pitch
        // and speed.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            try {
                PlaybackParams params = mCurrentPlayer.getPlaybackParams();
                params.setPitch(pitch);
                params.setSpeed(speed);
                mCurrentPlayer.setPlaybackParams(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            mCurrentPlayer.prepare();

            // getDuration only gives a length once the player is prepared, which is why it follows
            // prepare().
            duration = mCurrentPlayer.getDuration();
            mCurrentPlayer.setOnCompletionListener(onCompletionListener);
            mCurrentPlayer.start();
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
        }

        // The next player is made now so it is ready to take over when this pass ends.
        if(loop){
            createNextMediaPlayer();
        }
    }

    // creates the next media player and sets it up accordingly.
    private void createNextMediaPlayer() {
        // Builds the next player the same way as the first, with the current stored pitch and
        // speed, then links it to mCurrentPlayer.
        mNextPlayer = new MediaPlayer();
        mNextPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());

        try {
            if(loadedFrom == LoadedFrom.Assets){
                mNextPlayer.setDataSource(fd, offset, length);
            }else if(loadedFrom == LoadedFrom.Path){
                mNextPlayer.setDataSource(path);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            try {
                PlaybackParams params = mNextPlayer.getPlaybackParams();
                params.setPitch(pitch);
                params.setSpeed(speed);
                mNextPlayer.setPlaybackParams(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            mNextPlayer.prepare();
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
        }

        // make the next media player the next track on the current MediaPlayer.
        final MediaPlayer player = mCurrentPlayer;
        final MediaPlayer next = mNextPlayer;
        try {
            // setNextMediaPlayer needs a prepared player, which is why prepare() runs before it.
            // Once linked, the platform starts next itself when player completes.
            player.setNextMediaPlayer(next);
            player.setOnCompletionListener(onCompletionListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * One listener is shared by every player; its argument is the player that has just finished.
     */
    private final MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {

            // If looping was switched off or stop() was called, the finished player is kept and no
            // swap happens.
            if(loop && !scheduleStop){
                // we are done with the MediaPlayer associated with this onCompletionListener,
                // so release it and start a freshly prepared one.
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.release();
                // From here on, mCurrentPlayer is the chained player that has just started.
                mCurrentPlayer = mNextPlayer;
                // createNextMediaPlayer chains the new player onto mCurrentPlayer, so the
                // promotion above has to come first.
                try {
                    createNextMediaPlayer();
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }

                // setPitch and setSpeed changed only the old current player, so the promoted one
                // may still hold older values; this applies the latest ones.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    try {
                        PlaybackParams params = mCurrentPlayer.getPlaybackParams();
                        params.setPitch(pitch);
                        params.setSpeed(speed);
                        mCurrentPlayer.setPlaybackParams(params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    mCurrentPlayer.start();
                    mCurrentPlayer.setOnCompletionListener(onCompletionListener);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                try {
                    // The stored volume is pushed to each promoted player. A failure here is
                    // ignored.
                    mCurrentPlayer.setVolume(leftVolume, rightVolume);
                } catch (IllegalStateException e) {
                }
            }
        }
    };

    /**
     * Reports only the current player; the chained next player is not consulted.
     */
    @Override
    public boolean isPlaying() throws IllegalStateException {
        return mCurrentPlayer.isPlaying();
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    /**
     * Only a changed pair is sent to the player. The fields start at 1, the player's default
     * volume. The stored pair is applied again on each loop swap.
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if(this.leftVolume != leftVolume || this.rightVolume != rightVolume){
            mCurrentPlayer.setVolume(leftVolume, rightVolume);
        }

        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    /**
     * After a stop, this prepares the players again, then seeks back if paused, then starts the
     * current player.
     */
    @Override
    public void start() throws IllegalStateException{
        try {
            // After stop() the players must be prepared again before they can start.
            if(scheduleStop){
                mCurrentPlayer.prepare();
                mCurrentPlayer.setOnCompletionListener(onCompletionListener);
                if(mNextPlayer != null){
                    mNextPlayer.prepare();
                    // The chain is linked again only after both players are prepared, since
                    // setNextMediaPlayer needs a prepared player.
                    mCurrentPlayer.setNextMediaPlayer(mNextPlayer);
                }
            }
            scheduleStop = false;
            // Example: pause at 1500 ms sets pausedAt to 1500, so this seeks there before start.
            if(paused){
                mCurrentPlayer.seekTo(pausedAt);
                paused = false;
            }

            mCurrentPlayer.start();
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Listeners are removed before each stop so a stop cannot trigger a swap. The players are kept
     * rather than released, which lets start() prepare them again.
     */
    @Override
    public void stop() {
        if (mCurrentPlayer != null) {
            mCurrentPlayer.setOnCompletionListener(null);
            try {
                mCurrentPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        if(mNextPlayer != null){
            mNextPlayer.setOnCompletionListener(null);
            try {
                mNextPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        scheduleStop = true;
    }

    /**
     * The position is read before pausing. If the player throws, paused stays false.
     */
    @Override
    public void pause() {
        try {
            pausedAt = mCurrentPlayer.getCurrentPosition();

            mCurrentPlayer.pause();
            paused = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees both platform players. If the first release throws, the second is skipped.
     */
    @Override
    public void release() {
        try {
            if(mCurrentPlayer != null){
                mCurrentPlayer.release();
            }

            if(mNextPlayer != null){
                mNextPlayer.release();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isLooping() {
        return loop;
    }

    /**
     * Changes only the flag. A chain already linked stays in place, and the flag is read at the
     * next completion.
     */
    @Override
    public void setLooping(boolean loop) {
        this.loop = loop;
    }

    /**
     * On API 23 and up this reads the rate from the player itself; below that it returns the
     * stored value.
     */
    @Override
    public float getActivePitch() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return mCurrentPlayer.getPlaybackParams().getPitch();
        }else{
            return getPitch();
        }
    }

    @Override
    public float getPitch() {
        return pitch;
    }

    /**
     * Speed is sent again with pitch because one PlaybackParams object carries both. Only the
     * current player changes; the next one gets the value at the swap.
     */
    @Override
    public void setPitch(float pitch) {
        this.pitch = pitch;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            PlaybackParams playbackParams = mCurrentPlayer.getPlaybackParams();
            playbackParams.setPitch(pitch);
            playbackParams.setSpeed(speed);
            mCurrentPlayer.setPlaybackParams(playbackParams);
        }
    }

    @Override
    public float getActiveSpeed() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return mCurrentPlayer.getPlaybackParams().getSpeed();
        }else{
            return getSpeed();
        }
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            PlaybackParams playbackParams = mCurrentPlayer.getPlaybackParams();
            playbackParams.setPitch(pitch);
            playbackParams.setSpeed(speed);
            mCurrentPlayer.setPlaybackParams(playbackParams);
        }
    }

    /**
     * Sends both values in a single setPlaybackParams call.
     */
    @Override
    public void setPitchSpeed(float pitch, float speed) {
        this.pitch = pitch;
        this.speed = speed;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            PlaybackParams playbackParams = mCurrentPlayer.getPlaybackParams();
            playbackParams.setPitch(pitch);
            playbackParams.setSpeed(speed);
            mCurrentPlayer.setPlaybackParams(playbackParams);
        }
    }

    /**
     * The player sounding now (it changes on each loop pass); audio effects attach to it.
     */
    public MediaPlayer getMediaPlayer() {
        return mCurrentPlayer;
    }

    /**
     * Fixed at construction, in ms.
     */
    @Override
    public long getSoundDuration() {
        return duration;
    }
}
