/*
 * Stand-in for the Fetch2 download library (com.tonyodev.fetch2 / fetch2core), which no registry
 * serves. NOT the real library: a small replacement written for this project from its callers
 * (StoreCore), with only the members the project uses. One URL to download into one file. Its id is derived from the URL and the file, so the same
 * pair always has the same id.
 */
package com.tonyodev.fetch2;

public class Request {
    private final String url;
    private final String file;
    private final int id;
    private Priority priority;
    private NetworkType networkType = NetworkType.ALL;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
        this.id = (url + "|" + file).hashCode();
    }

    public int getId() {
        return id;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    String url() {
        return url;
    }

    String file() {
        return file;
    }

    Priority priority() {
        return priority;
    }

    NetworkType networkType() {
        return networkType;
    }
}
