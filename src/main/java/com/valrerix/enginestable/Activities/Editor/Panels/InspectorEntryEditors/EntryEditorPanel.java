/*
 * Floating editor panel for a single float value, which it reads and writes only through a
 * FloatListener. inflate sizes the panel against the editor's screen area and anchors it below a
 * view. onAttach then inflates the layout and wires three kinds of control. A circular slider's
 * start thumb sets a squared sensitivity, and its end thumb adds scaled angle changes to the value
 * captured at press. Four buttons step the value by one or a tenth. A horizontal bar, while held,
 * keeps nudging the value every engine step in proportion to the square of its offset from center.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.InspectorEntryEditors;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bozapro.circularsliderrange.CircularSliderRange;
import com.bozapro.circularsliderrange.ThumbEvent;
import com.valrerix.enginestable.Activities.Editor.Editor3DFragment;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.Popups.PopupUtils;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;

import org.mohammedalaa.seekbar.OnRangeSeekBarChangeListener;
import org.mohammedalaa.seekbar.RangeSeekBarView;

public class EntryEditorPanel extends EditorPanel {

    private CircularSliderRange circularSlider;
    private TextView circularText;
    private View view;
    /**
     * Multiplier for end-thumb angle changes; onStartSliderMoved replaces it with (start/360 × 10)
     * squared, so 36 degrees gives 1 and 72 degrees gives 4.
     */
    private float circularSensibility = 0.05F;
    /**
     * Sole link to the edited value: every control reads it with get and writes it with set.
     */
    FloatListener floatListener;

    /**
     * Opens the panel as a non-resizable floating panel below anchor, with its size passed as
     * fractions of the screen area: 188 dp wide, and 112 dp plus the title height tall. For
     * example, if 188 dp is 376 px and the area is 1080 px wide, the width fraction is about 0.35.
     */
    public static EntryEditorPanel inflate(View anchor, String tittle, Context context, FloatListener floatListener){
        Rect areaRect = new Rect();
        View areaView = Editor3DFragment.staticCalls.getPanelsController().getScreenArea();
        areaView.getGlobalVisibleRect(areaRect);
        int width = areaView.getWidth();
        int height = areaView.getHeight();
        int wdpi = Mathf.dpToPx(188,context);
        int hdpi = (int) (Mathf.dpToPx(112,context) + context.getResources().getDimension(R.dimen.editor3d_v2_panel_tittle_total));
        EntryEditorPanel panel = new EntryEditorPanel(tittle, floatListener);
        PopupUtils.inflateAnchoredFloatingPanel(anchor,
                panel,
                PopupUtils.AnchorSide.Below,
                (float)wdpi/width, (float)hdpi/height)
                .setResizeable(false);
        return panel;
    }

    public EntryEditorPanel(String tittle, FloatListener floatListener) {
        super(null, "Edit-"+tittle);
        this.floatListener = floatListener;
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void updateUIVisible() {

    }

    @Override
    public EditorPanel copy() {
        // The copy shares the same FloatListener, so both panels edit the same value.
        return new EntryEditorPanel(tittle, floatListener);
    }

    private void resetSliders(float angle){
        if(circularSlider != null)circularSlider.setEndAngle(angle);
    }

    private void workRotationSlider(){
        // view must already be inflated by onAttach, because every widget lookup here goes through
        // it.
        circularSlider = (CircularSliderRange) view.findViewById(R.id.circular);
        circularText = view.findViewById(R.id.xt);
        circularText.setText("");
        resetSliders(180);
        // The start thumb opens at 360 × 0.05 = 18 degrees; sensitivity keeps its 0.05 default
        // until that thumb is first moved.
        circularSlider.setStartAngle(360*circularSensibility);
        circularSlider.setEndAngle(180);
        // Per-drag state. lastXA is the reference angle, and captureFirstPos makes the first end
        // move after a press or release only record its angle. pressedValue is the value at press,
        // and incrementValue is the sum of scaled changes since then.
        circularSlider.setOnSliderRangeMovedListener(new CircularSliderRange.OnSliderRangeMovedListener() {
            float lastXA = 0;
            boolean captureFirstPos = false;
            float pressedValue = 0;
            float incrementValue;

            @Override
            public void onStartSliderMoved(double start) {
                circularSensibility = (float) start / 360;
                circularSensibility *= 10;
                circularSensibility *= circularSensibility;
                circularText.setText(Mathf.floatToString(circularSensibility, 2));
            }

            @Override
            public void onEndSliderMoved(double end) {
                if(!captureFirstPos){
                    // When the thumb crosses 180 degrees the reference becomes the current angle,
                    // so that step adds nothing.
                    lastXA = sliderCorrection(lastXA, (float) end);
                    float deltaPos = (float) end - lastXA;
                    // Example: with sensitivity 1, moving from 90 to 126 degrees adds 36/360 × 1 =
                    // 0.1 to incrementValue.
                    deltaPos = (deltaPos / 360) * circularSensibility;
                    incrementValue += deltaPos;
                    // Writes the pressed value plus the running total instead of adding to the
                    // live value, so each move sets an absolute result for the whole drag.
                    floatListener.set(pressedValue+incrementValue);
                    lastXA = (float) end;
                    circularText.setText(Mathf.floatToString(incrementValue, 2));
                }else {
                    // The first move after a press only records the angle, so the jump from the
                    // old reference does not change the value.
                    lastXA = (float) end;
                    captureFirstPos = false;
                }
            }

            @Override
            public void onStartSliderEvent(ThumbEvent thumbEvent) {
                // Releasing clears the drag totals and the label. Pressing captures the current
                // value as the base that end-thumb moves add to.
                if(thumbEvent == ThumbEvent.THUMB_RELEASED){
                    circularText.setText("");
                    incrementValue  = pressedValue  = 0;
                    captureFirstPos = true;
                }else if(thumbEvent == ThumbEvent.THUMB_PRESSED){
                    pressedValue = floatListener.get();
                    captureFirstPos = true;
                    incrementValue = 0;
                }
            }

            @Override
            public void onEndSliderEvent(ThumbEvent thumbEvent) {
                // Same handling as the start thumb, so pressing either thumb rebases the drag.
                if(thumbEvent == ThumbEvent.THUMB_RELEASED){
                    circularText.setText("");
                    incrementValue = pressedValue = 0;
                    captureFirstPos = true;
                }else if(thumbEvent == ThumbEvent.THUMB_PRESSED){
                    pressedValue = floatListener.get();
                    captureFirstPos = true;
                    incrementValue = 0;
                }
            }
        });
    }

    // When the thumb crosses the 180 degree mark the reference angle jumps to the current one
    private float sliderCorrection(float last, float current){
        // Example: last 170 and current 190 returns 190, giving the caller a zero change for that
        // step; last 100 and current 120 returns 100, giving a change of 20.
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

    private void workButtons(){
        Button plusOne = view.findViewById(R.id.plusOne);
        Button plusDec = view.findViewById(R.id.plusDec);
        Button minusOne = view.findViewById(R.id.minusOne);
        Button minusDec = view.findViewById(R.id.minusDec);


        // Each button reads the current value and writes it back shifted by a fixed step: +1,
        // +0.1, -1 or -0.1.
        plusOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float value = floatListener.get()+1;
                floatListener.set(value);
            }
        });

        plusDec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float value = floatListener.get()+0.1f;
                floatListener.set(value);
            }
        });

        minusOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float value = floatListener.get()-1;
                floatListener.set(value);
            }
        });

        minusDec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float value = floatListener.get()-0.1f;
                floatListener.set(value);
            }
        });
    }

    private void workHorizontalSlider(){
        RangeSeekBarView rangeSeekBarView = view.findViewById(R.id.rangeseekbar);

        // The bar runs from 0 to 100 in steps of 1 and rests at 50, the center where the speed is
        // zero.
        rangeSeekBarView.setStep(1);
        rangeSeekBarView.setMinValue(0);
        rangeSeekBarView.setMaxValue(100);
        rangeSeekBarView.setFillColor(context.getResources().getColor(R.color.editor3d_v2_splitarea));
        rangeSeekBarView.setBaseColor(context.getResources().getColor(R.color.editor3d_v2_splitarea));
        rangeSeekBarView.setCircleFillColor(context.getResources().getColor(R.color.interface_accent));
        rangeSeekBarView.setCircleTextColor(context.getResources().getColor(R.color.editor3d_v2_high_text_color));
        rangeSeekBarView.setBarHeight(Mathf.dpToPx(6, context));
        rangeSeekBarView.setCircleRadius(Mathf.dpToPx(8, context));
        rangeSeekBarView.setCircleTextSize(Mathf.spToPx(8, context));
        rangeSeekBarView.setCurrentValue(50);
        // While the thumb is held, the value changes every engine frame by the thumb's offset from the center
        rangeSeekBarView.setOnRangeSeekBarViewChangeListener(new OnRangeSeekBarChangeListener() {
            // sensibility scales the bar offset so the two ends map to increments of ±5. runnable
            // holds the repeating task and is set to null to stop it. value mirrors the bar
            // position.
            float sensibility = 5f;
            JAVARuntime.Runnable runnable = null;


            int value = 50;

            @Override
            public void onProgressChanged(RangeSeekBarView seekBar, int progress, boolean fromUser) {
                // Programmatic changes are ignored here; value is reset to 50 directly on release.
                if(fromUser)value = progress;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBarView seekBar, int thumb){
                // Queues the task through Engine.runOnEngine. The task reads the value there, then
                // posts the write to the Android UI thread, which queues the same task again while
                // runnable is still set. This gives one step per round trip until release.
                Engine.runOnEngine(runnable = new JAVARuntime.Runnable() {
                    @Override
                    public void run() {
                        // Example: the bar at 75 gives (0.75 - 0.5) × 2 × 5 = 2.5, and the bar at
                        // 0 gives -5.
                        final float increment = (value / 100f - 0.5f) * 2.0f * sensibility;
                        final float currentValue = floatListener.get();
                        Main.pageToMainListener.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The step is increment squared times the unscaled frame time,
                                // with the sign taken from increment. At 2.5 and 0.016 s that is
                                // 6.25 × 0.016 = 0.1 per step, and halving the offset quarters the
                                // speed; at the center the else branch subtracts zero.
                                if(increment > 0){
                                    float newValue = currentValue + (increment * increment * Time.getUnscaledDeltaTime());
                                    floatListener.set(newValue);
                                }else {
                                    float newValue = currentValue - (increment * increment * Time.getUnscaledDeltaTime());
                                    floatListener.set(newValue);
                                }
                                // Checked after the write, so a step already computed before
                                // release is still applied once before the loop stops.
                                if(runnable != null){
                                    Engine.runOnEngine(runnable);
                                }
                            }
                        });


                    }
                });
            }
            @Override
            public void onStopTrackingTouch(RangeSeekBarView seekBar, int thumb) {
                // Snaps the bar back to center and clears runnable, which the next UI step sees,
                // so it stops queuing the task again.
                seekBar.setCurrentValue(50);
                value = 50;
                runnable = null;
            }
        });

    }

    @Override
    public View onAttach() {
        // view is assigned first because the three setup methods all look up their widgets in it.
        view = layoutInflater.inflate(R.layout.entry_value_editor_panel, null);
        workRotationSlider();
        workButtons();
        workHorizontalSlider();
        return view;
    }

    /**
     * Accessor pair for the edited float; get is called from the engine task as well as from UI
     * handlers, while set runs on the UI side.
     */
    public interface FloatListener{
        void set(float value);
        float get();
    }
}
