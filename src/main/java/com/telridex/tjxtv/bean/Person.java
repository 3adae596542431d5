/*
 * Holds one wearer's profile and live heart data. Setters fill in the profile and the latest
 * reading, addHeartRate adds to a running sum for the average, and zones holds the zone runs.
 * Identity rests only on deviceNumber, which equals and hashCode both use, so list lookups and
 * hash sets treat any two records with that number as one person.
 */
package com.telridex.tjxtv.bean;

import java.util.List;
import java.util.Vector;

/**
 * One person on screen, known by the device number of the band. Two persons are equal when their
 * device numbers are, so a probe holding only the number finds a person with indexOf.
 */
public class Person {

    public enum State {
        START, STOP
    }

    private long deviceNumber;
    private String name;
    private int age;
    private double height;
    private double weight;
    private boolean sex;
    private String headImg;
    private String headColor;
    private String headName;
    private int heartRate;
    private int heartRateCount;
    private long lastUpdateTime;
    /**
     * 加入的时间
     */
    private long createTime = System.currentTimeMillis();
    private double calorie;
    /**
     * Every new person begins as START.
     */
    private State state = State.START;
    /**
     * Zone runs in arrival order; a Vector, since the receiving threads append while the screen
     * reads.
     */
    private List<Zone> zones = new Vector<>();
    /**
     * A long, so it can hold the sum of many int readings for getAvgHeartRate.
     */
    private long heartRateSum;
    private int heartRateSamples;

    public long getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(long deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public boolean isSex() {
        return sex;
    }

    public void setSex(boolean sex) {
        this.sex = sex;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getHeadColor() {
        return headColor;
    }

    public void setHeadColor(String headColor) {
        this.headColor = headColor;
    }

    public String getHeadName() {
        return headName;
    }

    public void setHeadName(String headName) {
        this.headName = headName;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getHeartRateCount() {
        return heartRateCount;
    }

    public void setHeartRateCount(int heartRateCount) {
        this.heartRateCount = heartRateCount;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public double getCalorie() {
        return calorie;
    }

    public void setCalorie(double calorie) {
        this.calorie = calorie;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public List<Zone> getZones() {
        return zones;
    }

    /**
     * 记录一次心率，用于平均心率
     */
    public void addHeartRate(int heartRate) {
        // Each call counts as one sample, whatever the rate, including 0.
        heartRateSum += heartRate;
        heartRateSamples++;
    }

    public double getAvgHeartRate() {
        // With no samples this returns 0 instead of dividing by zero; readings 120 and 171 give
        // 291 / 2 = 145.5.
        return heartRateSamples == 0 ? 0 : (double) heartRateSum / heartRateSamples;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, so equals(null) is false; name, rates and every other
        // field play no part.
        return o instanceof Person && ((Person) o).deviceNumber == deviceNumber;
    }

    @Override
    public int hashCode() {
        // Hashes the same number that equals compares, so equal persons always share a hash.
        return Long.valueOf(deviceNumber).hashCode();
    }
}
