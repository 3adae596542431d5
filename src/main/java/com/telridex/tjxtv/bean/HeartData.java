package com.telridex.tjxtv.bean;

/**
 * The live part of a server record. status 1 is running, 2 stopped, 3 gone; lastTime is
 * yyyy-MM-dd HH:mm:ss.
 */
public class HeartData {
    private int status;
    private int heartRate;
    private String lastTime;

    public int getStatus() {
        return status;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public String getLastTime() {
        return lastTime;
    }
}
