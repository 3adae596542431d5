/*
 * Read-only profile of the person wearing band deviceId: name, age, sex code, last recorded height
 * and weight, and avatar fields. It has only getters, so its values come from outside the class.
 */
package com.telridex.tjxtv.bean;

/**
 * A profile from the server, for the person wearing band deviceId.
 */
public class UserInfo {
    private long deviceId;
    private String realName;
    private int age;
    /**
     * 性别代码，见 Utils.getSexFromCode_b
     */
    private String sex;
    private double lastHeight;
    private double lastWeight;
    private String headImg;
    private String headColor;
    private String headName;

    public long getDeviceId() {
        return deviceId;
    }

    public String getRealName() {
        return realName;
    }

    public int getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }

    public double getLastHeight() {
        return lastHeight;
    }

    public double getLastWeight() {
        return lastWeight;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getHeadColor() {
        return headColor;
    }

    public String getHeadName() {
        return headName;
    }
}
