/*
 * Describes the newest build the server offers: version code, description, download url and
 * whether the update is forced.
 */
package com.telridex.tjxtv.bean;

/**
 * The newest tv build that the server offers.
 */
public class Version {
    private int lastVersionCode;
    private String description;
    private String url;
    private boolean force;

    public int getLastVersionCode() {
        return lastVersionCode;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public boolean isForce() {
        return force;
    }
}
