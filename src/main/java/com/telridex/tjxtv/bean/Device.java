package com.telridex.tjxtv.bean;

/**
 * Holds one sensor's device number and its latest heart-rate reading.
 */
public class Device {
    private int deviceNumber;
    private int heartRate;

    public int getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(int deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    /**
     * The same device number is the same device, so getDatas finds a repeated one.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Device && ((Device) o).deviceNumber == deviceNumber;
    }

    @Override
    public int hashCode() {
        return deviceNumber;
    }

}
