/*
 * Defines four shared string constants named for removal time, offline time, mode type and hub
 * ids.
 */
package com.telridex.tjxtv;

public class Constant {

    public static final String TIME_OUT = "removeTime";
    public static final String OFFLINE = "offlineTime";
    public static final String MODE_TYPE = "modeType";
    public static final String HUBIDS = "HUBIds";

}
