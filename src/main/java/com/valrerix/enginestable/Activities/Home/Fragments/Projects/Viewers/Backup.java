package com.valrerix.enginestable.Activities.Home.Fragments.Projects.Viewers;

import java.io.File;

/**
 * One backup file of the backups directory, listed by BackupsViewer under its file name.
 */
public class Backup {

    private final String tittle;
    private final File file;

    public Backup(String tittle, File file) {
        this.tittle = tittle;
        this.file = file;
    }

    public String getTittle() {
        return tittle;
    }

    public File getFile() {
        return file;
    }
}
