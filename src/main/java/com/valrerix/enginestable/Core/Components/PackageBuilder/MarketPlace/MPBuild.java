/*
 * Plain holder of twelve public String fields describing one build, filled once by the constructor
 * and freely writable afterwards; values such as versioncode and position are stored as given,
 * never parsed or checked.
 */
package com.valrerix.enginestable.Core.Components.PackageBuilder.MarketPlace;

public class MPBuild {

    public String id;
    public String compiller_version;
    public String apktoken;
    public String packagename;
    public String appname;
    public String versioncode;
    public String versioname;
    public String local_project_name;
    public String status;
    public String requested_at;
    public String compilled_at;
    public String position;

    /**
     * Arguments map one-to-one onto the fields in declaration order; since all twelve are Strings,
     * the compiler cannot catch two swapped arguments.
     */
    public MPBuild(String id, String compiller_version, String apktoken, String packagename, String appname, String versioncode, String versioname, String local_project_name, String status, String requested_at, String compilled_at, String position) {
        this.id = id;
        this.compiller_version = compiller_version;
        this.apktoken = apktoken;
        this.packagename = packagename;
        this.appname = appname;
        this.versioncode = versioncode;
        this.versioname = versioname;
        this.local_project_name = local_project_name;
        this.status = status;
        this.requested_at = requested_at;
        this.compilled_at = compilled_at;
        this.position = position;
    }


}
