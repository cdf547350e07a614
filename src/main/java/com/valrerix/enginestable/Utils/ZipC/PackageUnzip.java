package com.valrerix.enginestable.Utils.ZipC;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of importing a marketplace package: the project it went into, the package and the
 * project-relative paths of the files it brought.
 */
public class PackageUnzip {
    public String projectName;
    public String packID;
    public List<String> files = new ArrayList<>();

    public PackageUnzip(String projectName, String packID) {
        this.projectName = projectName;
        this.packID = packID;
    }
}
