/*
 * Data bean holding a record id, a start-time string, a UserInfo, a HeartData real-time reading
 * and a record count whose only value is calore. Each is reached through plain getters and
 * setters.
 */
package com.telridex.tjxtv.bean;

public class NetData {
    private RecordCountBean recordCount;

    public RecordCountBean getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(RecordCountBean recordCount) {
        this.recordCount = recordCount;
    }

    /**
     * Declared without static, so a RecordCountBean instance can only be created together with an
     * enclosing NetData instance.
     */
    public class RecordCountBean {
        private int calore;

        public int getCalore() {
            return calore;
        }

        public void setCalore(int calore) {
            this.calore = calore;
        }
    }
    private long id;
    private String startTime;
    private UserInfo userInfo;
    private HeartData realTime;
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public HeartData getRealTime() {
        return realTime;
    }

    public void setRealTime(HeartData realTime) {
        this.realTime = realTime;
    }
}
