/*
 * Holds one grid entry: the title the Adapter shows and the pack id used to fetch its thumbnail
 * and, on tap, to start a marketplace project.
 */
package com.valrerix.enginestable.Activities.Utils.NewProject;

public class ProjectTemplate {
    public String tittle;
    public String packID;

    public ProjectTemplate(String tittle, String packID) {
        this.tittle = tittle;
        this.packID = packID;
    }

    public String getTittle() {
        return tittle;
    }

    public void setTittle(String tittle) {
        this.tittle = tittle;
    }

    public String getPackID() {
        return packID;
    }

    public void setPackID(String packID) {
        this.packID = packID;
    }
}
