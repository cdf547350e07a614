package com.valrerix.enginestable.Utils.FilePicker;

/**
 * getWantedFormat is read again for every file checked; null lists all files, like "".
 */
public interface PickerListener {

    /**
     * called with the selected file path when the user confirms the FilePickerV2 popup, or with null when "none" is chosen
     */
    public void onSelected(String path);

    /**
     * define wanted format for list only this extension, if return with "" list all files
     */
    public String getWantedFormat();

}
