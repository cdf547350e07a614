package com.valrerix.enginestable.Activities.Home;

import android.graphics.Bitmap;

import java.io.File;

/**
 * One project of the projects directory as the home page lists it: its name, its position in the
 * list, its size on disk in bytes, its folder and, once loaded, its icon.
 */
public class ProjectFolder {

    public String tittle;
    public int position;
    public long size;
    public File file;
    public Bitmap icon;

    public ProjectFolder(String tittle, int position, long size, File file, Bitmap icon) {
        this.tittle = tittle;
        this.position = position;
        this.size = size;
        this.file = file;
        this.icon = icon;
    }
}
