/*
 * Formats and parses date strings through SimpleDateFormat, mostly with the pattern yyyy-MM-dd
 * HH:mm:ss. timeLogic turns the gap between now and a given time into Chinese relative text.
 * getWeek and getWeekMidDay locate a week offset from the current one. The rest convert between
 * strings, dates, timestamps, minutes and weekday names, each call building its own formatter
 * through getDateFormat.
 */
package com.telridex.tjxtv.util;

import android.text.TextUtils;
import android.util.Pair;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    private static final String DEFAULT = "yyyy-MM-dd HH:mm:ss";

    public static String timeLogic(String time){
        Calendar c = Calendar.getInstance();
        c.get(Calendar.DATE);

        long nowTime=c.getTimeInMillis();
        // time must be non-empty and match DEFAULT; otherwise strToDate gives null and setTime
        // throws NullPointerException.
        Date d = strToDate(time,DEFAULT);
        c.setTime(d);
        long resourceTime=c.getTimeInMillis();

        // A positive gap means the time lies in the past and gets 前; a time in the future gets 后.
        boolean isPrev = (nowTime-resourceTime)>0;

        String prevStr = isPrev?"前":"后";
        // Seconds, truncated toward zero and then made positive. 90 seconds ago gives 1分钟前, 100000
        // seconds gives 昨天 or 明天, and 300000 gives 3天前 or 3天后. A gap under one second matches no
        // branch and returns "".
        long diff=Math.abs((nowTime-resourceTime)/1000);
        StringBuffer sb = new StringBuffer();
        String t="";
        if(diff>0&&diff<60){
            t=sb.append(diff+"秒").append(prevStr).toString();
        }else if(diff>=60&&diff<3600){
            t=sb.append((diff/60)+"分钟").append(prevStr).toString();
        }else if(diff>=3600&&diff<86400){
            t=sb.append((diff/3600)+"小时").append(prevStr).toString();
        }else if(diff>=86400&&diff<86400*2){
             t=sb.append(isPrev?"昨天":"明天").toString();
        }else if(diff>=86400*2&&diff<86400*3){
            t=sb.append(isPrev?"前天":"后天").toString();
        }else if(diff>=86400*3){
            t=sb.append(String.format("%d天",(diff/86400))).append(prevStr).toString();
        }
        return t;
    }

    /**
     * Returns null for empty or unparsable text; a parse failure is printed, not thrown.
     */
    public static Date strToDate(String time,String def) {
        Date curDate = null;
        if (!TextUtils.isEmpty(time)) {
            DateFormat df = getDateFormat(def);
            try {
                curDate = df.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return curDate;
    }

    public static Date strToDate(String time) {
        Date curDate = null;
        if (!TextUtils.isEmpty(time)) {
            DateFormat df = getDateFormat(DEFAULT);
            try {
                curDate = df.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return curDate;
    }








    public static String getDateStringFromTimeStamp(String dateTime, long timeStamp) {


        DateFormat df = getDateFormat(dateTime);

        return df.format(timeStamp);
    }


    public static String getDateStringFromTimeStamp(String dateTime, long timeStamp, boolean isSystemTime) {


        DateFormat df = getDateFormat(dateTime);
        // Unlike the two-argument overload, this formats in GMT rather than the device zone, so
        // 3600000 with HH:mm:ss gives 01:00:00 on any device.
        df.setTimeZone(TimeZone.getTimeZone("GMT"));

        return df.format(timeStamp);
    }

    /**
     * 取得当前日期字符串
     *
     * @param dateTime 需要取得的时间格式 例如:yyyy-MM-dd HH:mm:ss
     * @return 当前时间字符串
     */
    public static String getNow(String dateTime) {
        DateFormat df = getDateFormat(dateTime);
        return df.format(System.currentTimeMillis());
    }

    private static DateFormat getDateFormat(String dateTime) {

        // A fresh instance on each call, so no SimpleDateFormat, which keeps mutable parse state,
        // is shared between calls or threads.
        return new SimpleDateFormat(dateTime);
    }

    /**
     * 将日期字符换转为另一种日期格式的字符串
     *
     * @param fromDateTime 原日期格式 例如:yyyy-MM-dd HH:mm:ss
     * @param toDateTime   新的日期格式 例如:yyyy-MM-dd HH:mm
     * @param dateTimeStr  原日期字符串
     * @return 新日期格式的字符串
     */
    public static String getDateTimeStringToDateTimeString(String fromDateTime, String toDateTime, String dateTimeStr) {

        // Stays "" when dateTimeStr does not parse with fromDateTime.
        String resultDateStr = "";
        try {
            resultDateStr = getDateFormat(toDateTime).format(getDateFormat(fromDateTime).parse(dateTimeStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return resultDateStr;
    }


    public static String getDateTimeStringToDateTimeString(String toDateTime, String dateTimeStr) {
        return getDateTimeStringToDateTimeString(DEFAULT, toDateTime, dateTimeStr);
    }

    public static String getNow() {
        return getNow(DEFAULT);
    }

    /**
     * 取得日期字符串对应的星期
     *
     * @param timeStamp 日期字符串，格式 yyyy-MM-dd HH:mm:ss
     * @return 星期字符串，例如:周一
     */
    public static String getWeekStringFromDateTimeStr(String timeStamp) {

        Calendar calendar = Calendar.getInstance();

        // Unparsable text gives null here, which setTime rejects with NullPointerException.
        calendar.setTime(strToDate(timeStamp, DEFAULT));

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);


        return getWeekStringFromWeekCode(dayOfWeek);
    }


    /**
     * Return the day of the week in string representation.
     *
     * @param dayOfWeek CalendarInstance.get(Calendar.DAY_OF_WEEK)
     * @return 星期字符串，例如:周日；无效时为空字符串
     */
    public static String getWeekStringFromWeekCode(int dayOfWeek) {
        String resultDate = "";

        // Calendar numbers Sunday 1 to Saturday 7, so subtracting one puts Sunday at case 0; a
        // code outside 1 to 7 returns "".
        switch (dayOfWeek - 1) {
            case 0:
                resultDate= "周日";
                break;
            case 1:
                resultDate= "周一";
                break;
            case 2:
                resultDate= "周二";
                break;
            case 3:
                resultDate= "周三";
                break;
            case 4:
                resultDate= "周四";
                break;
            case 5:
                resultDate= "周五";
                break;
            case 6:
                resultDate= "周六";
                break;

            default:
                break;
        }


        return resultDate;
    }


    public static Pair<String, String> getWeek(int ppWeek) {

        Calendar calendar = Calendar.getInstance();
        // ppWeek counts weeks from today, 0 for this week and -1 for the one before. Shifting by
        // seven days per week before setting the weekday keeps the result inside that week.
        int i = ppWeek * 7;
        calendar.add(Calendar.DATE, i);
        // Day 1 is Sunday and day 7 Saturday; which Sunday and Saturday these are around the
        // shifted date follows the calendar's first day of week.
        calendar.set(Calendar.DAY_OF_WEEK, 1);
        String startTime=getDateStringFromTimeStamp("yyyy-MM-dd",calendar.getTimeInMillis());
        calendar.set(Calendar.DAY_OF_WEEK, 7);
        String endTime=getDateStringFromTimeStamp("yyyy-MM-dd",calendar.getTimeInMillis());
        return new Pair<>(startTime,endTime);
    }


    public static String getWeekMidDay(int ppWeek) {
        Calendar calendar = Calendar.getInstance();
        int i = ppWeek * 7;
        calendar.add(Calendar.DATE, i);
        calendar.set(Calendar.DAY_OF_WEEK, 1);
        long startTime = calendar.getTimeInMillis();
        calendar.set(Calendar.DAY_OF_WEEK, 7);
        // Halfway between the Sunday and the Saturday, so a week crossing a month boundary is
        // named by the month its middle day falls in.
        long midTime = (calendar.getTimeInMillis() - startTime) / 2 + startTime;
        calendar.setTimeInMillis(midTime);
        return getChineseMonth(calendar.getTime());
    }




    public static String getChineseMonth(Date date) {

        // Four-digit year and two-digit month, each followed by its Chinese unit.
        return getDateFormat("yyyy年MM月").format(date);
    }





    public static String getMinuteFromTimeStamp(long timeStamp) {
        // Whole minutes, truncated, so 125000 ms gives "2".
        return String.valueOf(timeStamp / 1000 / 60);
    }




    public static long getTimeStamp(String lastTime) {
        try {
            Date parse = getDateFormat(DEFAULT).parse(lastTime);
            return parse.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 0 when lastTime does not parse with DEFAULT.
        return 0;
    }
}
