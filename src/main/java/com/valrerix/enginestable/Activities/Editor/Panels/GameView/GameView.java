/*
 * Binds the editor's game panel to scene rendering. While attached, a GameView publishes its
 * StaticCalls in the static staticCalls field, so other code can read its global rect and
 * visibility. Each engine update walks every loaded world object and its children, copying that
 * rect into panelLink and switching each Camera component's rendering to match visibility.
 * Detaching returns the field to a sentinel that reports an empty rect and invisibility.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.GameView;

import android.view.View;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EngineUpdateData;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.PercentageRect;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;

import java.util.List;

public class GameView extends EditorPanel {
    public static StaticCalls staticCalls;
    public static final PercentageRect nullPercentageRect = new PercentageRect();
    /**
     * Sentinel installed on detach, so readers of staticCalls get an empty rect and false instead
     * of a detached panel.
     */
    public static final StaticCalls nullStaticCalls = new StaticCalls() {
        @Override
        public PercentageRect getRect() {
            return nullPercentageRect;
        }

        @Override
        public boolean isVisible() {
            return false;
        }
    };
    public StaticCalls staticCallsInstance;

    public GameView(){
        super(null, "Game");
        super.setDrawBackground(false);

        staticCallsInstance = new StaticCalls() {
            @Override
            public PercentageRect getRect() {
                return GameView.this.getGlobalRect();
            }

            @Override
            public boolean isVisible() {
                return GameView.this.isVisible();
            }
        };
    }

    @Override
    public void engineUpdate(EngineUpdateData data) {
        updateActiveState(isVisible());
    }

    @Override
    public void minimizedEngineUpdate(EngineUpdateData data) {
        // A minimized panel switches off every camera and also marks itself hidden.
        updateActiveState(false);
        setVisible(false);
    }

    @Override
    public View onAttach() {
        staticCalls = staticCallsInstance;
        return super.onAttach();
    }

    @Override
    public void onDetach() {
        // Resets only if this instance still owns the static field; if another GameView attached
        // later, its callbacks stay in place.
        if(staticCalls == staticCallsInstance){
            staticCalls = nullStaticCalls;
            updateActiveState(false);
        }
    }

    @Override
    public boolean allowFloating() {
        return false;
    }

    @Override
    public EditorPanel copy() {
        return new GameView();
    }

    private void updateActiveState(boolean v){
        if(WorldController.loadedWorld != null){
            PercentageRect rect = super.getGlobalRect();
            List<GameObject> objs = WorldController.loadedWorld.getObjects();

            for(int i = 0; i < objs.size(); i++){
                setPanelLink(objs.get(i), v, rect);
            }
        }
    }

    /**
     * Recursive: the object and all its descendants get the same rect, and every Camera component
     * among their components gets allowRender set to v.
     */
    private void setPanelLink(GameObject go, boolean v, PercentageRect rect){
        go.panelLink.set(rect);
        for(int i = 0; i < go.componentCount(); i++){
            Component c = go.componentAt(i);
            if(c instanceof Camera){
                ((Camera) c).allowRender = v;
            }
        }
        List<GameObject> child = go.getChildren();
        for(int i = 0; i < child.size(); i++){
            setPanelLink(child.get(i), v, rect);
        }
    }
}
