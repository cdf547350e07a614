/*
 * Editor panel that shows, in a RecyclerView, an inspector section for an AnimationPlayer and,
 * when an animation is loaded, a timeline-properties section for the selected game object.
 * `createView` looks up the player on the current selection, loads its current animation into the
 * timeline, builds the sections and installs a new adapter. Pull-to-refresh, the once-per-second
 * selection check, property callbacks and `changeAnimation` all rebuild through `createView`.
 * While attached, the panel is the core's Core2AE listener: on entering animation editing it
 * snapshots the transforms of a skeleton hierarchy, and on leaving it writes them back.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.AnimationEditor;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.AnimationTimeLine.AnimationTimeLine;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InspectorAdapter;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InspectorContainer;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InspectorInterface;
import com.valrerix.enginestable.Core.Components.EventListeners.Core2AE;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Animation.Animation;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.AnimationPlayer.AnimationPlayer;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone.Utils.SBoneTransform;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.R;

import java.util.LinkedList;
import java.util.List;

public class AnimationEditor extends EditorPanel implements Core2AE {

    /**
     * Because this is static, every instance shares it. The animation loaded last stays here, and
     * `createView` uses it for the properties section even after the selection changes to an
     * object without a player.
     */
    public static Animation animation;
    public InspectorAdapter adapter;
    public RecyclerView listView;

    public AnimationPlayer animationPlayer;

    /**
     * One entry per object in the snapshot hierarchy, matched by duplicable GUID.
     * `enterAnimationEditor` fills it and `leaveAnimationEditor` empties it.
     */
    public List<OriginalPos> originalPositions = new LinkedList<>();

    /**
     * The selection the current list was built for, compared once per second to detect a change.
     */
    private GameObject oldViewObject;

    public AnimationEditor() {
        super(null, "AnimationEditor");
    }

    /**
     * Kept as fields, so every rebuild passes the same editor objects to its sections.
     */
    private final InspectorEditor ALEditor = new InspectorEditor(true);
    private final InspectorEditor TLPEditor = new InspectorEditor(true);

    /**
     * Any earlier snapshot is discarded first, so entering twice keeps only the latest hierarchy.
     */
    private void generateOriginalPositions( GameObject gameObject ){

        if(originalPositions != null) {
            originalPositions.clear();
        }

        if(gameObject != null) {
            storeObject( gameObject );
        }
    }
    /**
     * A depth-first walk that stores the cloned position, rotation and scale of each object. For
     * example, a root with two child bones gives three entries, root first.
     */
    private void storeObject( GameObject gameObject ){
        if(gameObject != null){
            originalPositions.add( new OriginalPos(gameObject.getGuid().getDUPLICABLE_GUID(),
                    new SBoneTransform( gameObject.transform.getPosition().clone(), gameObject.transform.getRotation().clone(), gameObject.transform.getScale().clone())) );
            for(GameObject o : gameObject.getChildren()){
                storeObject( o );
            }
        }
    }

    /**
     * Clearing after the restore means a second leave without a new enter changes nothing.
     */
    private void restoreOriginalPos( GameObject gameObject ){
        if(gameObject != null) {
            restoreObject( gameObject );
        }
        if(originalPositions != null){
            originalPositions.clear();
        }
    }
    /**
     * Each object is matched by a linear search over the snapshot. An object without an entry
     * keeps its current transform, but its children are still visited.
     */
    private void restoreObject( GameObject gameObject ){
        if(gameObject != null){
            OriginalPos pos = null;
            for(OriginalPos t : originalPositions){
                if(t.uid.equals(gameObject.getGuid().getDUPLICABLE_GUID())){
                    pos = t;
                    break;
                }
            }
            if(gameObject.transform != null && pos != null){
                gameObject.transform.setPosition(pos.transform.position.clone());
                gameObject.transform.setRotation(pos.transform.rotation.clone());
                gameObject.transform.setScale(pos.transform.scale.clone());
            }
            for(GameObject o : gameObject.getChildren()){
                restoreObject( o );
            }
        }
    }

    /**
     * Rebuilds only when the list exists and the selection has changed to a non-null object.
     * `oldViewObject` is updated before the rebuild is posted to the UI thread, so the next tick
     * does not queue a second one.
     */
    @Override
    public void visibleOncePerSecond() {
        if(listView != null && oldViewObject != Core.editor.inspectorConfig.selectedGameObject && Core.editor.inspectorConfig.selectedGameObject != null) {
            oldViewObject = Core.editor.inspectorConfig.selectedGameObject;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reload();
                }
            });
        }
    }

    @Override
    public View onAttach() {
        View v = layoutInflater.inflate(R.layout.animation_editor_panel, null);
        listView = (RecyclerView) v.findViewById(R.id.listView);
        // Pull-to-refresh rebuilds the list and then stops the spinner.
        final SwipeRefreshLayout pullToRefresh = (SwipeRefreshLayout) v.findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                createView();
                pullToRefresh.setRefreshing(false);
            }
        });

        createView();
        // `onDetach` clears this registration only if it still points to this panel, so a newer
        // panel's registration survives.
        Core.eventListeners.core2AE = this;
        return v;
    }

    /**
     * Copies the player's current animation into the static field and loads it into the timeline
     * for the player's game object. If the current animation is null, the field becomes null and
     * nothing is loaded.
     */
    public void refreshAnimation(){
        if(animationPlayer != null){
            animation = animationPlayer.getCurrentAnimation();
            if(animation != null) {
                AnimationTimeLine.loadAnimation(animation, animationPlayer, animationPlayer.gameObject);
            }
        }
    }

    public void createView() {
        Context context = getContext();
        // Without a context or resources, the panel does nothing and keeps the old adapter.
        if(context != null) {
            Resources res = context.getResources();
            if(res != null) {

                List<InspectorContainer> container = new LinkedList<>();

                // The panel edits the AnimationPlayer of the selected object.
                GameObject selected = Core.editor.inspectorConfig.selectedGameObject;
                // The type check means a missing or different component leaves the previously held
                // player and the static animation as they were.
                Component player = selected != null ? selected.findComponent(Component.Type.AnimationPlayer) : null;
                if (player instanceof AnimationPlayer) {
                    this.animationPlayer = (AnimationPlayer) player;
                    refreshAnimation();
                }

                // This local shadows the field: `this.animationPlayer` is the component, and the
                // local is its inspector section. The section is always added, and stays without
                // entries until some player has been found.
                InsComponent animationPlayer = new InsComponent("Editor", true, ALEditor);
                animationPlayer.topbarColor = R.color.inspector_material;
                animationPlayer.iconResource = R.drawable.walk;
                if(this.animationPlayer != null) {
                    animationPlayer.entries = this.animationPlayer.getAEAL(getContext());
                }
                container.add(new InspectorContainer(InspectorContainer.Type.Component, animationPlayer));

                // The properties section needs both a loaded animation and a selection. Its
                // entries' reload callback rebuilds the whole view.
                if(animation != null && Core.editor.inspectorConfig.selectedGameObject != null) {
                    InsComponent animationsProperties = new InsComponent(res.getString(R.string.activity_ae_tlproperties), true, TLPEditor);
                    animationsProperties.topbarColor = R.color.inspector_material;
                    animationsProperties.entries = animation.getPropertiesEntries(getContext(), Core.editor.inspectorConfig.selectedGameObject, new AnimationInflationListener() {
                        @Override
                        public void reload() {
                            AnimationEditor.this.reload();
                        }
                    });
                    container.add(new InspectorContainer(InspectorContainer.Type.Component, animationsProperties));
                }

                // Each rebuild creates a new adapter. `refresh` only redraws the current adapter,
                // while `reload` rebuilds everything.
                adapter = new InspectorAdapter(container, getContext(), new InspectorInterface() {
                    @Override
                    public void refresh(int nPos) {
                        AnimationEditor.this.refresh();
                    }

                    @Override
                    public void reload(int nPos) {
                        createView();
                    }
                });

                listView.setLayoutManager(new LinearLayoutManager(getContext()) {
                    @Override
                    public boolean supportsPredictiveItemAnimations() {
                        return false;
                    }
                });
                listView.setAdapter(adapter);

                // Recorded so `visibleOncePerSecond` does not rebuild again for the same
                // selection.
                oldViewObject = Core.editor.inspectorConfig.selectedGameObject;
            }
        }
    }


    private void reload() {
        createView();
    }
    /**
     * Only the skeleton is used here, to take the transform snapshot.
     */
    @Override
    public void enterAnimationEditor(GameObject skeleton2Animate, Animation animation, AnimationPlayer player) {
        generateOriginalPositions(skeleton2Animate);
    }

    /**
     * Writes the snapshot back onto the same hierarchy and then discards it.
     */
    @Override
    public void leaveAnimationEditor(GameObject skeleton2Animate, Animation animation, AnimationPlayer player) {
        restoreOriginalPos(skeleton2Animate);
    }

    /**
     * Switches the held player and rebuilds on the UI thread. `createView` replaces the player
     * again if the selection has its own AnimationPlayer.
     */
    @Override
    public void changeAnimation(GameObject skeleton2Animate, Animation animation, AnimationPlayer player) {
        animationPlayer = player;
        activity.runOnUiThread(this::reload);
    }

    @Override
    public void refresh() {
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With `listView` null, `visibleOncePerSecond` skips rebuilds while the panel is detached.
     */
    @Override
    public void onDetach() {
        listView = null;
        adapter = null;
        if (Core.eventListeners.core2AE == this) Core.eventListeners.core2AE = null;
    }

    /**
     * The copy starts without this panel's player, adapter or snapshot, but it shares the static
     * animation.
     */
    @Override
    public EditorPanel copy() {
        return new AnimationEditor();
    }
}
