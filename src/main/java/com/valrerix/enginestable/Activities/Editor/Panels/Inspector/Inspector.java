/*
 * Shows the properties of whatever the editor has selected (a game object, a texture file, a
 * material or the game settings) by placing one Drawer at a time into the panel's list, scroll and
 * top views. Static methods broadcast each event to the listener of every attached Inspector, and
 * that listener only posts the work to the UI thread, where it either rebuilds the drawer or
 * forwards refresh and reload calls to it. onAttach must run before any drawer is built, since it
 * inflates the layout, finds the views each drawer receives, registers the listener and shows
 * Core.editor.inspectorConfig.selectedGameObject. onDetach clears and drops the drawer and
 * unregisters the listener.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.Interface.Intents.OpenFileIntent;
import com.valrerix.enginestable.Activities.Editor.Interface.Intents.PanelIntent;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Drawers.Drawer;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Drawers.GameSettingsDrawer;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Drawers.MaterialDrawer;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Drawers.ObjectDrawer;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Drawers.TextureDrawer;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.FormatDictionaries;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Inspector extends EditorPanel {

    /**
     * Shared by all Inspector instances. Each panel adds its own listener in onAttach and removes
     * it in onDetach. Each broadcast below walks a snapshot taken by toArray, so a panel that
     * detaches meanwhile cannot shift the walk.
     */
    private static final List<InspectorListener> listeners = Collections.synchronizedList(new LinkedList<>());
    /**
     * The one drawer currently filling the views; null before the first selection and after
     * onDetach. Every open method clears it before replacing it, except selectGameObject when it
     * already holds an ObjectDrawer.
     */
    private Drawer drawer;

    /**
     * Views found in onAttach from the inflated layout and handed unchanged to every drawer this
     * panel builds.
     */
    private RecyclerView listView;
    private LinearLayout topContent;

    private View scrollView;
    private LinearLayout scrollContent;




    //
    //
    // EVENTS
    //
    //


    private final InspectorListener inspectorListener = new InspectorListener() {


        // Each callback here only queues its work with runOnUiThread, so drawers and views are
        // touched on the UI thread whatever thread the static broadcast ran on.
        @Override
        public void select(final GameObject gameObject) {
            getActivity().runOnUiThread(()-> {
                selectGameObject(gameObject);
            });
        }

        @Override
        public void select(final PFile pFile) {
            getActivity().runOnUiThread(()-> {
                selectPFile(pFile);
            });
        }

        @Override
        public void select(final Material material) {
            getActivity().runOnUiThread(()-> {
                openMaterialPanel(material);
            });
        }

        @Override
        public void openGameSettings() {
            getActivity().runOnUiThread(Inspector.this :: openGameSettingsPanel);
        }

        @Override
        public void unselect() {
            getActivity().runOnUiThread(() -> {
                clear(true);
            });
        }

        @Override
        public void refresh(int id) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A negative id asks for a full rebuild from the stored selection instead of
                    // one item: refresh(-1) runs selectGameObject on the selected game object,
                    // while refresh(4) becomes drawer.refresh(4) and does nothing when no drawer
                    // exists.
                    if(id < 0){
                        selectGameObject(Core.editor.inspectorConfig.selectedGameObject);
                        return;
                    }
                    if(drawer != null){
                        drawer.refresh(id);
                    }
                }
            });
        }

        @Override
        public void reload(int id) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same negative-id rule as refresh, but a non-negative id goes to
                    // drawer.reload rather than drawer.refresh.
                    if(id < 0){
                        selectGameObject(Core.editor.inspectorConfig.selectedGameObject);
                        return;
                    }
                    if(drawer != null){
                        drawer.reload(id);
                    }
                }
            });
        }

        @Override
        public void reload(Component component) {
            // A null component is dropped here, before any task is queued.
            if(component == null){
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only an ObjectDrawer takes a per-component reload; with any other drawer
                    // shown the call has no effect.
                    if(drawer != null && drawer instanceof ObjectDrawer){
                        ((ObjectDrawer) drawer).reload(component);
                    }
                }
            });
        }

        @Override
        public void refreshAll() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(drawer != null){
                        drawer.refreshAll();
                    }
                }
            });
        }

        @Override
        public void reloadAll() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unlike refreshAll, this does not forward to the drawer: it re-selects the
                    // stored game object, so a texture, material or settings drawer that is
                    // showing is cleared and replaced by an ObjectDrawer.
                    Inspector.this.selectGameObject(Core.editor.inspectorConfig.selectedGameObject);
                }
            });
        }
    };






    //
    //
    // LISTENER
    //
    //


    public static void select(GameObject gameObject){
        // Every static broadcast below follows this shape. The loop walks a snapshot and calls
        // each non-null listener, while a null entry only sets mustRemove. The cleanup then
        // rescans the live list from index 0, removes the first null and restarts, until a whole
        // pass removes nothing: for [a, null, b, null] the first pass removes index 1 giving [a,
        // b, null], the second removes index 2, and the third finds none and stops.
        boolean mustRemove = false;
        for (InspectorListener listener : listeners.toArray(new InspectorListener[0])) {

            if(listener != null){
                listener.select(gameObject);
            }else{
                mustRemove = true;
            }
        }
        if(mustRemove){
            while (mustRemove){
                mustRemove = false;
                for (int i = 0; i < listeners.size(); i++) {
                    InspectorListener listener = listeners.get(i);
                    if(listener == null){
                        listeners.remove(i);
                        mustRemove = true;
                        // The break matters: a removal shifts later entries down one index, so the
                        // scan restarts rather than going on with a stale i.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Fans the file selection out; each attached panel shows a TextureDrawer for a texture file
     * and only clears itself for anything else.
     */
    public static void select(PFile pFile){
        boolean mustRemove = false;
        for (InspectorListener listener : listeners.toArray(new InspectorListener[0])) {

            if(listener != null){
                listener.select(pFile);
            }else{
                mustRemove = true;
            }
        }
        if(mustRemove){
            while (mustRemove){
                mustRemove = false;
                for (int i = 0; i < listeners.size(); i++) {
                    InspectorListener listener = listeners.get(i);
                    if(listener == null){
                        listeners.remove(i);
                        mustRemove = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Each attached panel replaces its drawer with a new MaterialDrawer for this material.
     */
    public static void select(Material material){
        boolean mustRemove = false;
        for (InspectorListener listener : listeners.toArray(new InspectorListener[0])) {

            if(listener != null){
                listener.select(material);
            }else{
                mustRemove = true;
            }
        }
        if(mustRemove){
            while (mustRemove){
                mustRemove = false;
                for (int i = 0; i < listeners.size(); i++) {
                    InspectorListener listener = listeners.get(i);
                    if(listener == null){
                        listeners.remove(i);
                        mustRemove = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Each attached panel replaces its drawer with a new GameSettingsDrawer.
     */
    public static void openGameSettings(){
        boolean mustRemove = false;
        for (InspectorListener listener : listeners.toArray(new InspectorListener[0])) {

            if(listener != null){
                listener.openGameSettings();
            }else{
                mustRemove = true;
            }
        }
        if(mustRemove){
            while (mustRemove){
                mustRemove = false;
                for (int i = 0; i < listeners.size(); i++) {
                    InspectorListener listener = listeners.get(i);
                    if(listener == null){
                        listeners.remove(i);
                        mustRemove = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * The only broadcast that ends in clear(true); the drawer object itself stays in the field.
     */
    public static void unselect(){
        boolean mustRemove = false;
        for (InspectorListener listener : listeners.toArray(new InspectorListener[0])) {

            if(listener != null){
                listener.unselect();
            }else{
                mustRemove = true;
            }
        }
        if(mustRemove){
            while (mustRemove){
                mustRemove = false;
                for (int i = 0; i < listeners.size(); i++) {
                    InspectorListener listener = listeners.get(i);
                    if(listener == null){
                        listeners.remove(i);
                        mustRemove = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * A negative id makes every panel rebuild from the stored selection; see the listener's
     * refresh.
     */
    public static void refresh(int id){
        boolean mustRemove = false;
        for (InspectorListener listener : listeners.toArray(new InspectorListener[0])) {

            if(listener != null){
                listener.refresh(id);
            }else{
                mustRemove = true;
            }
        }
        if(mustRemove){
            while (mustRemove){
                mustRemove = false;
                for (int i = 0; i < listeners.size(); i++) {
                    InspectorListener listener = listeners.get(i);
                    if(listener == null){
                        listeners.remove(i);
                        mustRemove = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same id rule as refresh, ending in drawer.reload.
     */
    public static void reload(int id){
        boolean mustRemove = false;
        for (InspectorListener listener : listeners.toArray(new InspectorListener[0])) {

            if(listener != null){
                listener.reload(id);
            }else{
                mustRemove = true;
            }
        }
        if(mustRemove){
            while (mustRemove){
                mustRemove = false;
                for (int i = 0; i < listeners.size(); i++) {
                    InspectorListener listener = listeners.get(i);
                    if(listener == null){
                        listeners.remove(i);
                        mustRemove = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * The null check happens in each listener, so a null component still walks the list and runs
     * the cleanup.
     */
    public static void reload(Component component){
        boolean mustRemove = false;
        for (InspectorListener listener : listeners.toArray(new InspectorListener[0])) {

            if(listener != null){
                listener.reload(component);
            }else{
                mustRemove = true;
            }
        }
        if(mustRemove){
            while (mustRemove){
                mustRemove = false;
                for (int i = 0; i < listeners.size(); i++) {
                    InspectorListener listener = listeners.get(i);
                    if(listener == null){
                        listeners.remove(i);
                        mustRemove = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Forwards straight to each drawer's refreshAll; panels with no drawer do nothing.
     */
    public static void refreshAll(){
        boolean mustRemove = false;
        for (InspectorListener listener : listeners.toArray(new InspectorListener[0])) {

            if(listener != null){
                listener.refreshAll();
            }else{
                mustRemove = true;
            }
        }
        if(mustRemove){
            while (mustRemove){
                mustRemove = false;
                for (int i = 0; i < listeners.size(); i++) {
                    InspectorListener listener = listeners.get(i);
                    if(listener == null){
                        listeners.remove(i);
                        mustRemove = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds every panel from the stored game object selection; see the listener's reloadAll.
     */
    public static void reloadAll(){
        boolean mustRemove = false;
        for (InspectorListener listener : listeners.toArray(new InspectorListener[0])) {

            if(listener != null){
                listener.reloadAll();
            }else{
                mustRemove = true;
            }
        }
        if(mustRemove){
            while (mustRemove){
                mustRemove = false;
                for (int i = 0; i < listeners.size(); i++) {
                    InspectorListener listener = listeners.get(i);
                    if(listener == null){
                        listeners.remove(i);
                        mustRemove = true;
                        break;
                    }
                }
            }
        }
    }







    /**
     * Passes null and the title Properties to EditorPanel; the view fields stay unset until
     * onAttach.
     */
    public Inspector(){
        super(null, "Properties");
    }

    public void selectGameObject(final GameObject gameObject){

        // An ObjectDrawer already showing is kept and retargeted with setObject, keeping its
        // views; any other drawer, or none, is cleared and a new ObjectDrawer is built and shown.
        if(drawer != null && drawer instanceof ObjectDrawer){
            ((ObjectDrawer) drawer).setObject(gameObject);
        }else{
            // Only unselect passes true to clear; every replacement in this class clears with
            // false.
            clear(false);
            drawer = new ObjectDrawer(gameObject,
                    scrollView,
                    scrollContent,
                    topContent,
                    listView,
                    activity,
                    layoutInflater);
            drawer.show();
        }


    }

    public void selectPFile(final PFile pFile){

        // Clearing comes first, so a null or non-texture file leaves the panel cleared, with the
        // old drawer still referenced but not replaced.
        clear(false);

        if(pFile != null){
            // The extension is cut from pFile.path by getExtensionName and tested against the
            // TEXTURE dictionary.
            if(FormatDictionaries.formatMatch(StringUtils.getExtensionName(pFile.path), FormatDictionaries.TEXTURE)){
                drawer = new TextureDrawer(
                        pFile,
                        scrollView,
                        scrollContent,
                        topContent,
                        listView,
                        activity,
                        layoutInflater
                );
                drawer.show();
            }
        }
    }

    /**
     * Unlike selectGameObject, this and openMaterialPanel always clear and build a fresh drawer,
     * even when the same kind is already shown.
     */
    public void openGameSettingsPanel(){
        clear(false);
        drawer = new GameSettingsDrawer(
                scrollView,
                        scrollContent,
                        topContent,
                        listView,
                        activity,
                        layoutInflater
        );
        drawer.show();
    }

    public void openMaterialPanel(final Material material){
        clear(false);
        drawer = new MaterialDrawer(
                material,
                scrollView,
                scrollContent,
                topContent,
                listView,
                activity,
                layoutInflater
        );
        drawer.show();
    }

    public void clear(boolean setNull) {
        // No-op when nothing has been shown yet.
        if(drawer != null)drawer.clear(setNull);
    }




    //
    //
    // PANEL ACTIVES
    //
    //


    @Override
    public View onAttach() {
        // Inflated with no parent; the view is returned to the caller.
        View view = layoutInflater.inflate(R.layout.inspector_panel, null);

        listView = view.findViewById(R.id.listView);
        topContent = view.findViewById(R.id.topContent);
        scrollView = view.findViewById(R.id.scrollView);
        scrollContent = view.findViewById(R.id.scrollContent);

        // Registered only after the four views are assigned, so a drawer built from a broadcast
        // receives them rather than nulls.
        listeners.add(inspectorListener);

        // Shows the stored selection at once instead of waiting for the next broadcast.
        selectGameObject(Core.editor.inspectorConfig.selectedGameObject);


        return view;
    }

    @Override
    public void onDetach() {
        if(drawer != null){
            drawer.clear(false);
        }
        // Dropping the drawer matters: otherwise, after a reattach, selectGameObject would reuse
        // an ObjectDrawer still bound to the views of the old layout.
        drawer = null;
        // Unregistering stops broadcasts from queuing work for a detached panel.
        listeners.remove(inspectorListener);
    }

    @Override
    public EditorPanel copy() {
        // The copy starts with no drawer or views and registers its own listener when attached.
        return new Inspector();
    }

    @Override
    public boolean receivePanelIntent(PanelIntent intent) {
        if(intent == null)return false;

        // Only an OpenFileIntent is handled; null and every other intent return false.
        if(intent instanceof OpenFileIntent){

            OpenFileIntent openFileIntent = (OpenFileIntent) intent;

            // A path that matches TEXTURE is handed to selectPFile as a new PFile, and true
            // reports the intent as handled.
            if(FormatDictionaries.formatMatch(openFileIntent.inProjectPath, FormatDictionaries.TEXTURE)){
                selectPFile(new PFile(openFileIntent.inProjectPath));
                return true;
            }


        }


        return false;
    }
}
