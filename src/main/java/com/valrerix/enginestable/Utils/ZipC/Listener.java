package com.valrerix.enginestable.Utils.ZipC;

/**
 * Progress of an unzip: entries done out of the archive's entries.
 */
public interface Listener {
    void onProgressChange(int progress, int max);
}
