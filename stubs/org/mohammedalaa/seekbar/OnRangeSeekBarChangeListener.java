/*
 * Stand-in for the RangeSeekBar library (org.mohammedalaa.seekbar), which no registry serves.
 * NOT the real library: written for this project from its callers. Told when the user grabs,
 * moves and lets go of the thumb, and when the value changes.
 */
package org.mohammedalaa.seekbar;

public interface OnRangeSeekBarChangeListener {
    void onProgressChanged(RangeSeekBarView seekBar, int progress, boolean fromUser);

    void onStartTrackingTouch(RangeSeekBarView seekBar, int thumb);

    void onStopTrackingTouch(RangeSeekBarView seekBar, int thumb);
}
