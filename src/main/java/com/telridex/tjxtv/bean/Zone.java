package com.telridex.tjxtv.bean;

/**
 * A run of consecutive readings in one heart-rate zone (Z0 to Z5).
 */
public class Zone {
    private String zone;
    private int count;

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public int getCount() {
        return count;
    }

    public void countPlusPlus() {
        count++;
    }
}
