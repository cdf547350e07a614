/*
 * Computes per-frame left and right volumes for every registered SoundPlayer from its position
 * relative to one shared listener. Other code queues players in appendPlayers and removePlayers
 * under their own locks; calculateFrame merges those queues into the private list before
 * iterating, so changes take effect on the next frame. The first call also registers a page-change
 * callback that pauses playing sources when the page becomes OutOfApp and resumes flagged ones on
 * any other page. calculatePair does the stereo and distance math using two shared scratch
 * vectors, so its calls must not overlap.
 */
package com.valrerix.enginestable.Engines.Sound;

import android.media.MediaPlayer;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Main.Activities.OnPageChangeListener;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.SoundPlayer;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vector.VectorUtils;
import com.valrerix.enginestable.Engines.Sound.PipeLines.Listener;
import com.valrerix.enginestable.Engines.Utils.Interator;
import com.valrerix.enginestable.Engines.Utils.ListInterator;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.util.ArrayList;
import java.util.List;

public class SoundEngine {

    private final List<SoundPlayer> players = new ArrayList<>();

    /**
     * Pending additions and removals; writers must synchronize on the list they touch, because
     * calculateFrame drains each one while holding its lock.
     */
    public final List<SoundPlayer> appendPlayers = new ArrayList<>();
    public final List<SoundPlayer> removePlayers = new ArrayList<>();

    /**
     * Shared listener; when any of its three fields is null, every live player is muted by
     * calculateFrame.
     */
    public Listener listener = new Listener(null,null,null);

    /**
     * Ensures the page-change callback is registered only once, on the first calculateFrame call.
     */
    private boolean addedListener;

    /**
     * Scratch vectors reused by calculatePair instead of allocating per call; tmpGP holds the
     * position, then the direction, then the rotated direction.
     */
    private final Vector3 tmpGP = new Vector3();
    private final Vector3 ndir = new Vector3();

    private MediaPlayer universalMediaPlayer;

    public void calculateFrame(){

        if(!addedListener){

            addedListener = true;

            EditorActivity.onPageChangeListenerList.add(new OnPageChangeListener() {
                @Override
                public void onChangePage(Main.CurrentPage mode) {
                    if(mode == Main.CurrentPage.OutOfApp){
                        new ListInterator().interate(players, new Interator() {
                            @Override
                            public void onObject(Object o, int index) {
                                SoundPlayer sp = (SoundPlayer) o;
                                if(sp.isPlaying()){
                                    sp.pauseSoundEngine();
                                }
                            }

                            @Override
                            public void onNull(int index) {

                            }
                        });
                    }else{
                        new ListInterator().interate(players, new Interator() {
                            @Override
                            public void onObject(Object o, int index) {
                                SoundPlayer sp = (SoundPlayer) o;
                                // Only players whose pauseSoundEngine flag is set are resumed;
                                // others are left as they are.
                                if(sp.pauseSoundEngine){ //pausou aqui
                                    sp.unPauseSoundEngine();
                                }
                            }

                            @Override
                            public void onNull(int index) {

                            }
                        });
                    }
                }
            });
        }

        // Additions are applied before removals, so a player queued in both lists in the same
        // frame ends up removed.
        synchronized (appendPlayers){
            players.addAll(appendPlayers);
            appendPlayers.clear();
        }

        synchronized (removePlayers){
            players.removeAll(removePlayers);
            removePlayers.clear();
        }

        for(int i = 0; i < players.size(); i++){
            final SoundPlayer soundPlayer = players.get(i);

            // Null entries and players whose game object is garbage are skipped and keep their
            // previous volumes.
            if(soundPlayer != null && ObjectUtils.notGarbage(soundPlayer.gameObject)){
                if(listener == null || listener.comp == null || listener.position == null || listener.rotation == null){
                    soundPlayer.leftVolume = 0;
                    soundPlayer.rightVolume = 0;
                }else{
                    calculatePair(soundPlayer, listener);
                }
            }
        }
    }

    /**
     * Pans by the listener-relative direction, then attenuates by distance. Example: a unit
     * direction that the rotation maps to (1,0,0) gives xR=1, xL=0, zo=0, so
     * leftVolume=1/1.5≈0.667 and rightVolume=0 before attenuation.
     */
    public void calculatePair(SoundPlayer player, Listener listener){

        final Vector3 modelMatrixGP = player.gameObject.transform.getGlobalPosition(tmpGP);

        // Coinciding positions return full volume on both channels, which also keeps a zero vector
        // from reaching normalizeLocal.
        if(VectorUtils.equals(modelMatrixGP, listener.position)){
            player.leftVolume = 1;
            player.rightVolume = 1;
            return;
        }

        // Reloads the position into tmpGP; direction, v and tmpGP are all the same object.
        player.gameObject.transform.getGlobalPosition(tmpGP);
        final Vector3 direction = tmpGP;

        direction.subLocal(listener.position);
        direction.normalizeLocal();

        final Vector3 v = this.tmpGP;
        // ndir is cleared before it receives the rotated direction, which is then copied back into
        // v.
        ndir.set(0f);

        listener.rotation.rotateVector(v, ndir, false);

        v.set(ndir);

        // The x component becomes two weights in 0..1: xR from positive x and xL from negative x,
        // negated so it is positive.
        final float xR = Mathf.clamp(0,v.x,1);
        final float xL = Mathf.clamp(-1,v.x,0) * -1;

        // Negative z or y contributes its magnitude capped at 0.7; positive values are added
        // unchanged.
        float zc = v.z < 0 ? Mathf.clamp(0,-v.z,0.7f) : v.z;
        float yc = v.y < 0 ? Mathf.clamp(0,-v.y,0.7f) : v.y;

        final float zo = zc + yc;

        // Sums are divided by 1.5 and not clamped, so a channel can exceed 1: x=0.14, y=0.7, z=0.7
        // gives (0.14+1.4)/1.5≈1.03.
        final float leftVolume = (xR + zo) / 1.5f;
        final float rightVolume = (xL + zo) / 1.5f;


        final float diameterVolume = player.diameter;
        final float sqrtVolumeDistance = diameterVolume / 2;

        // Attenuation is 1 minus the distance value over (diameter/2)², clamped to 0..1; diameter
        // 10 gives range 25, and a distance value of 5 gives 0.8.
        final float sqrtTargetDistance = player.gameObject.transform.globalSqrtDistance(listener.position);
        final float range = sqrtVolumeDistance * sqrtVolumeDistance;

        final float volume = 1 - sqrtTargetDistance / range;

        final float clampedVolume = Mathf.clamp(0, volume, 1);

        player.leftVolume = leftVolume * clampedVolume;
        player.rightVolume = rightVolume * clampedVolume;
    }

    /**
     * Clears the listener fields, so the next calculateFrame mutes every live player until they
     * are set again.
     */
    public void freeMemory(){
        listener.comp = null;
        listener.position = null;
        listener.rotation = null;
    }
}
