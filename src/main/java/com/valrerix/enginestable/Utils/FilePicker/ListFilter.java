package com.valrerix.enginestable.Utils.FilePicker;

import java.io.File;

/**
 * One filter decides both what is listed and whether an entry shows children.
 */
public interface ListFilter {

    /**
     * returns true if the given file should be listed
     */
    public boolean include(File file);

}
