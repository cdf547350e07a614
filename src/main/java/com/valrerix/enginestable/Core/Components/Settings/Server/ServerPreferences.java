/*
 * Builds the URLs the app requests from its backend by joining a settable base address, path
 * constants under backend/view/, and query strings. The base is read from a system property when
 * the class loads, given a trailing slash, and can be replaced with setServer. Every builder
 * except the two YouTube thumbnail methods reads the base at call time, so URLs built after a
 * change use the new address.
 */
package com.valrerix.enginestable.Core.Components.Settings.Server;

public class ServerPreferences {

    /*Sistem utilities*/
    public static final String DOMAIN = "203.0.113.10";
    /**
     * The setting that points the app at the product server: the base address every URL below is
     * built on. DOMAIN is only a documentation address, so this defaults to the replacement server
     * on this machine (stubs/server); the system property "enginestable.server" or setServer
     * changes it.
     */
    private static String server = withSlash(System.getProperty("enginestable.server", "http://127.0.0.1:18080/"));

    public static void setServer(String address) {
        server = withSlash(address);
    }

    public static String getServer() {
        return server;
    }

    private static String withSlash(String address) {
        return address.endsWith("/") ? address : address + "/";
    }
    public static final String MPINSTANCES = "backend/view/mpinstance/";
    public static final String VIEWS_ROOT = "backend/view/";

    public static final String CLOUD_SERVICES=VIEWS_ROOT+"cloudservices/";
    public static final String COMPILLER = VIEWS_ROOT+"compiller/";

    /*Users*/
    public static final String USERS = VIEWS_ROOT+"users/";
    public static final String USERS_CONFIG = USERS + "configs/";
    public static final String USERS_STATICSTIC = USERS + "statistic/";

    /*Community*/
    public static final String COMMUNITY = VIEWS_ROOT+"community/";
    public static final String COMMUNITY_ASKHELP = COMMUNITY + "askhelp/";
    public static final String COMMUNITY_OFFICIAL = COMMUNITY + "official/";
    public static final String COMMUNITY_FEED = COMMUNITY + "feed/";
    public static final String COMMUNITY_BUGREPORT = COMMUNITY + "bugreport/";


    /*PackageStore*/
    public static final String PACKAGESTORE = VIEWS_ROOT+"packageStore/";
    public static final String PACKAGESTORE_MERCHANT = PACKAGESTORE + "merchant/";

    /*Youtube*/
    public static final String YOUTUBE = VIEWS_ROOT+"youtube/";
    public static final String youtubeImgs="img.youtube.com/vi/";

    public String getPackageImage(String id, String packageImageID) {
        return server + PACKAGESTORE + "getPackImage.php?packid=" + id + "&imageid=" + packageImageID;
    }

    public String getYoutubeMidThumb(String id){
        return "https://" + youtubeImgs + id + "/mqdefault.jpg";
    }

    public String getYoutubeHQThumb(String id){
        return "https://" + youtubeImgs + id + "/maxresdefault.jpg";
    }

    public String getImage(String path, String imageName, boolean hq) {
        // The hq flag selects the q parameter: true gives "hq" and false gives "lq".
        return server + path + "getImage.php?imageid=" + imageName + "&q=" + (hq ? "hq" : "lq");
    }

    /**
     * Adds no separators itself, so the slash between inner and suffix comes only from a path
     * constant's own trailing slash.
     */
    public String getUrl(String inner, String suffix) {
        return server + inner + suffix;
    }

    public String getPackageDownload(String token) {
        return server + PACKAGESTORE + "downloadPackage.php?token=" + token;
    }

}
