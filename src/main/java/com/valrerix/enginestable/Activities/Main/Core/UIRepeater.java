/*
 * Keeps a synchronized list of Repeater objects and ties their running state to page changes
 * reported through EditorActivity's static listener list. The constructor registers one listener.
 * When the page becomes OutOfApp, every repeater is paused. On any other page, a repeater bound to
 * a different page is paused, while a paused repeater whose allowedPage matches or is null is
 * started and passed through addRepeater again.
 */
package com.valrerix.enginestable.Activities.Main.Core;

import android.app.Activity;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Main.Activities.OnPageChangeListener;
import com.valrerix.enginestable.Engines.Utils.Interator;
import com.valrerix.enginestable.Engines.Utils.ListInterator;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class UIRepeater {

    /**
     * Synchronized because repeaters can be added or removed while the page listener walks the
     * list.
     */
    public List<Repeater> repeaters = Collections.synchronizedList(new LinkedList<>());

    public UIRepeater(Activity activity){
        EditorActivity.onPageChangeListenerList.add(new OnPageChangeListener() {
            @Override
            public void onChangePage(Main.CurrentPage newPage) {
                if(newPage == Main.CurrentPage.OutOfApp){

                    new ListInterator().interate(repeaters, new Interator() {
                        @Override
                        public void onObject(Object object, int id) {
                            Repeater repeater = (Repeater) object;
                            repeater.pause();
                        }

                        @Override
                        public void onNull(int id) {

                        }
                    });

                }else{
                    new ListInterator().interate(repeaters, new Interator() {
                        @Override
                        public void onObject(Object object, int id) {
                            Repeater repeater = (Repeater) object;
                            if(repeater.allowedPage != null){
                                // Example: a repeater with allowedPage X is paused on every page
                                // except X and is restarted when X comes back.
                                if(repeater.allowedPage == newPage){
                                    if(repeater.paused){
                                        repeater.start();
                                        // The repeater is already in the list, so addRepeater adds
                                        // nothing here. The call is made so that makeRepeat runs
                                        // after start.
                                        addRepeater(repeater);
                                    }
                                }else{
                                    repeater.pause();
                                }
                            }else{
                                if(repeater.paused){
                                    repeater.start();
                                    addRepeater(repeater);
                                }
                            }
                        }

                        @Override
                        public void onNull(int id) {

                        }
                    });
                }
            }
        });
    }

    public void addRepeater(Repeater repeater){
        // contains uses equals, so a repeater is listed at most once, yet makeRepeat still runs on
        // every call.
        if(!repeaters.contains(repeater)){
            repeaters.add(repeater);
        }
        repeater.makeRepeat();
    }
    public void removeRepeater(Repeater repeater){
        // Pausing before removal leaves the repeater stopped once the page listener can no longer
        // reach it.
        repeater.pause();
        repeaters.remove(repeater);
    }

}
