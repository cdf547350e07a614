/*
 * Floating panel with three circular sliders that rotate the editor's selected game object about
 * x, y and z. Each slider's start thumb sets that axis's sensitivity as start/360. Its end thumb
 * turns the object by the negated angle change times that sensitivity, then reports the rotation
 * to AnimationTimeLine. On attach, the end thumbs are placed at the object's current Euler angles,
 * which also seed the reference angles. While floating, the panel detaches itself on a UI update
 * once the editor's axis mode is no longer Rotation.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.InspectorEntryEditors;

import android.view.View;
import android.widget.TextView;

import com.bozapro.circularsliderrange.CircularSliderRange;
import com.bozapro.circularsliderrange.ThumbEvent;
import com.valrerix.enginestable.Activities.Editor.Editor3DGlobalConfigs;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.AnimationTimeLine.AnimationTimeLine;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;

public class RotationSlidersPanel extends EditorPanel {

    /**
     * x, y and z are the per-axis sliders. xt, yt and zt are their labels, which show the
     * sensitivity while a start thumb moves and the axis letter after release.
     */
    CircularSliderRange x, y, z;
    TextView xt, yt, zt;
    private View view;

    public RotationSlidersPanel() {
        super(null, "Rotate");
    }

    private boolean wasFloating;

    @Override
    public void updateUI() {
        // Both update hooks apply the same rule: a docked panel stays, and a floating one asks to
        // detach when the axis mode leaves Rotation.
        if(wasFloating = super.isFloatingPanel()){
            if(Editor3DGlobalConfigs.getAxis() != Editor3DGlobalConfigs.AxisType.Rotation){
                requestDetach();
            }
        }
    }

    @Override
    public void updateUIVisible() {
        if(wasFloating = super.isFloatingPanel()){
            if(Editor3DGlobalConfigs.getAxis() != Editor3DGlobalConfigs.AxisType.Rotation){
                requestDetach();
            }
        }
    }

    private void workRotationSliders() {
        x = (CircularSliderRange) view.findViewById(R.id.circular);
        y = (CircularSliderRange) view.findViewById(R.id.circular3);
        z = (CircularSliderRange) view.findViewById(R.id.circular4);
        xt = view.findViewById(R.id.xt);
        yt = view.findViewById(R.id.yt);
        zt = view.findViewById(R.id.zt);

        // If the layout lacks any slider or label, the method returns before any listener is
        // attached.
        if(x == null || y == null ||z == null ||xt == null ||yt == null ||zt == null)return;

        // Runs before the start angles are set, so the end thumbs and reference angles match the
        // object's rotation before the first drag.
        resetSliders();

        sensX = 0.9f;
        sensY = 0.9f;
        sensZ = 0.9f;

        // A sensitivity of 0.9 places each start thumb at 324 degrees, matching start/360.
        x.setStartAngle(360*sensX);
        y.setStartAngle(360*sensY);
        z.setStartAngle(360*sensZ);


        x.setOnSliderRangeMovedListener(new CircularSliderRange.OnSliderRangeMovedListener() {
            @Override
            public void onStartSliderMoved(double start) {
                sensX = (float) start / 360;
                xt.setText(Mathf.floatToString(sensX, 2));
            }

            @Override
            public void onEndSliderMoved(double end) {
                // The crossing correction runs even with nothing selected; the reference only
                // advances to end after a rotation is applied.
                lastXA = sliderCorrection(lastXA, (float) end);

                if (Core.editor.inspectorConfig.selectedGameObject == null) return;
                if (Core.editor.inspectorConfig.selectedGameObject.transform == null) return;
                if (Core.editor.inspectorConfig.selectedGameObject.transform.getRotation() == null) return;

                // Example: with sensX 0.9 and the thumb moving from 100 to 110, deltaPos is 10 and
                // the object is rotated by -9 about x.
                float deltaPos = (float) end - lastXA;
                Core.editor.inspectorConfig.selectedGameObject.transform.rotate(-deltaPos*sensX, 0, 0);
                lastXA = (float) end;
                // AnimationTimeLine is told after every rotation step, not only at release.
                AnimationTimeLine.onObjectRotate(Core.editor.inspectorConfig.selectedGameObject);
            }

            @Override
            public void onStartSliderEvent(ThumbEvent thumbEvent) {
                if(thumbEvent == ThumbEvent.THUMB_RELEASED){
                    // Releasing the start thumb restores the axis letter that the sensitivity
                    // readout replaced.
                    xt.setText("x");
                }
            }

            @Override
            public void onEndSliderEvent(ThumbEvent thumbEvent) {

            }
        });

        y.setOnSliderRangeMovedListener(new CircularSliderRange.OnSliderRangeMovedListener() {
            @Override
            public void onStartSliderMoved(double start) {
                sensY = (float)start/360;
                yt.setText(Mathf.floatToString(sensY,2));
            }

            @Override
            public void onEndSliderMoved(double end) {
                lastYA = sliderCorrection(lastYA, (float) end);

                if (Core.editor.inspectorConfig.selectedGameObject == null)return;
                if (Core.editor.inspectorConfig.selectedGameObject.transform == null)return;
                if (Core.editor.inspectorConfig.selectedGameObject.transform.getRotation() == null)return;

                float deltaPos = (float) end - lastYA;
                Core.editor.inspectorConfig.selectedGameObject.transform.rotate(0, -deltaPos*sensY, 0);
                lastYA = (float) end;
                AnimationTimeLine.onObjectRotate(Core.editor.inspectorConfig.selectedGameObject);
            }

            @Override
            public void onStartSliderEvent(ThumbEvent thumbEvent) {
                if(thumbEvent == ThumbEvent.THUMB_RELEASED){
                    yt.setText("y");
                }
            }

            @Override
            public void onEndSliderEvent(ThumbEvent thumbEvent) {

            }
        });

        z.setOnSliderRangeMovedListener(new CircularSliderRange.OnSliderRangeMovedListener() {
            @Override
            public void onStartSliderMoved(double start) {
                sensZ = (float)start/360;
                zt.setText(Mathf.floatToString(sensZ,2));
            }

            @Override
            public void onEndSliderMoved(double end) {
                lastZA = sliderCorrection(lastZA, (float) end);

                if (Core.editor.inspectorConfig.selectedGameObject == null)return;
                if (Core.editor.inspectorConfig.selectedGameObject.transform == null)return;
                if (Core.editor.inspectorConfig.selectedGameObject.transform.getRotation() == null)return;

                float deltaPos = (float) end - lastZA;
                Core.editor.inspectorConfig.selectedGameObject.transform.rotate(0, 0, -deltaPos*sensZ);
                lastZA = (float) end;
                AnimationTimeLine.onObjectRotate(Core.editor.inspectorConfig.selectedGameObject);
            }

            @Override
            public void onStartSliderEvent(ThumbEvent thumbEvent) {
                if(thumbEvent == ThumbEvent.THUMB_RELEASED){
                    zt.setText("z");
                }
            }

            @Override
            public void onEndSliderEvent(ThumbEvent thumbEvent) {

            }
        });
    }

    private void resetSliders(){
        // Does nothing without sliders or a selected object with a rotation, leaving the reference
        // angles at their last values (0 before any reset).
        if(x == null || y == null ||z == null)return;
        if (Core.editor.inspectorConfig.selectedGameObject == null)return;
        if (Core.editor.inspectorConfig.selectedGameObject.transform == null)return;
        if (Core.editor.inspectorConfig.selectedGameObject.transform.getRotation() == null)return;

        // The same Euler values become both the reference angles and the end-thumb positions, so
        // the first drag measures from the object's current angle.
        Vector3 vector3 = Core.editor.inspectorConfig.selectedGameObject.transform.getRotation().getEuler();

        lastXA = vector3.x;
        lastYA = vector3.y;
        lastZA = vector3.z;

        x.setEndAngle(vector3.x);
        y.setEndAngle(vector3.y);
        z.setEndAngle(vector3.z);
    }

    @Override
    public View onAttach() {
        view = layoutInflater.inflate(R.layout.rotation_sliders_panel, null);
        workRotationSliders();
        return view;
    }

    /**
     * Last end-thumb angle per axis, which is the base for the next change.
     */
    float lastXA;
    float lastYA;
    float lastZA;

    /**
     * Per-axis multipliers from the start thumbs, each equal to start/360.
     */
    float sensX;
    float sensY;
    float sensZ;

    // When the thumb crosses the 180 degree mark the reference angle jumps to the current one
    private float sliderCorrection(float last, float current){
        // Example: last 170 and current 190 returns 190, a zero change for that step; last 100 and
        // current 120 returns 100, a change of 20.
        if(last >= 180){
            if(current <= 180)return current;
            else return last;
        }else {
            if(last <= 180){
                if(current >= 180)return current;
                else return last;
            }else return last;
        }
    }

    @Override
    public EditorPanel copy() {
        // A copy starts with no sliders and zero angles; they are set again when it is attached.
        return new RotationSlidersPanel();
    }
}
