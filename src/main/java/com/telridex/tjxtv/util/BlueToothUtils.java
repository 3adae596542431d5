/*
 * Turns Bluetooth byte data into hex strings and reads values out of them. getDatas walks a hex
 * string segment by segment and collects one Device per device number with its latest heart rate.
 * getCoreData picks the last non-empty length-prefixed segment, and getHeartRate reads one byte
 * from it. getBlueToothName pulls a number out of a device name.
 */
package com.telridex.tjxtv.util;

import com.telridex.tjxtv.bean.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class BlueToothUtils {


    /**
     * 将指定byte数组的前length个字节转换为16进制字符串
     *
     * @return 16进制字符串
     */
    public static String bytesToHexString(byte[] src, int length) {

        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {

            return "";
        }
        // length must not exceed src.length, or src[i] throws.
        for (int i = 0; i < length; i++) {

            // Masking turns the signed byte into 0 to 255, so -1 becomes 255 and then "ff"; a
            // single digit is padded, so 10 is written as "0a".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {

                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 按 长度 + 类型 + 内容 的分段解析16进制数据，解析出错时返回已解析的设备
     */
    public static List<Device> getDatas(String portionData) {
        List<Device> list = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder(portionData);
        while (stringBuilder.length() >= 2) {
            try {
                // The length byte counts bytes and is doubled to hex characters, so "0A" gives 20
                // characters. The delete below removes exactly that many from the front, the
                // length byte included.
                int allLength = Integer.parseInt(stringBuilder.substring(0, 2), 16) * 2;
                // A zero length, such as trailing padding, ends the data.
                if (allLength == 0) {
                    break;
                }
                int type = Integer.parseInt(stringBuilder.substring(2, 4), 16);
                switch (type) {
                    case 1:
                        //设备号 4字节（16进制）
                        int number = Integer.parseInt(stringBuilder.substring(18, 26), 16);
                        int heartRate = Integer.parseInt(stringBuilder.substring(allLength - 12, allLength - 10), 16);
                        Device device = new Device();
                        device.setDeviceNumber(number);
                        // indexOf relies on Device.equals comparing only device numbers, so a
                        // repeated number updates the first entry's heart rate instead of adding a
                        // second entry.
                        int indexOf = list.indexOf(device);
                        if (indexOf == -1) {
                            device.setHeartRate(heartRate);
                            list.add(device);
                        } else {
                            list.get(indexOf).setHeartRate(heartRate);
                        }
                        break;
                    default:
                        break;
                }
                stringBuilder.delete(0, allLength);
            } catch (Exception e) {
                break;
            }
        }
        return list;
    }


    /**
     * 从广播数据的核心数据中取出心率值
     *
     * @return 心率，数据不足时为0
     */
    public static int getHeartRate(byte[] advdata) {

        if (advdata == null || advdata.length < 14) {

            return 0;
        }
        String hexString = BlueToothUtils.getCoreData(advdata);
        if (hexString.length() < 14) {

            return 0;
        }

        return Integer.parseInt(hexString.substring(12, 14), 16);
    }


    public static String bytesToHexString(byte[] src) {

        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {

            // Empty or null input gives null here, but "" from the two-argument overload.
            return null;
        }
        for (int i = 0; i < src.length; i++) {

            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v).toUpperCase();
            if (hv.length() < 2) {

                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }

        return stringBuilder.toString();
    }


    public static String getCoreData(byte[] bytes) {
        String hexString = bytesToHexString(bytes);
        int start = 0;
        int length = 0;
        int temp = 0;
        // 逐段跳过，直到遇到长度为0的段，返回最后一个非空段的内容
        do {
            temp = Integer.parseInt(hexString.substring(start, start + 2), 16);
            if (temp != 0) {

                length = temp;
                // For hex "0201060AFF..." the loop reads 02 and moves start to 6, then reads 0A
                // and moves start to 28. If the byte at 28 is 00 it stops and returns characters 8
                // to 28. A first byte of 00 gives "", and hex with no zero length byte runs past
                // its end and throws StringIndexOutOfBoundsException.
                start += (temp + 1) * 2;
            }
        } while (temp > 0);
        return hexString.substring(start - length * 2, start);
    }


    /**
     * Returns the number after the first '-': "HR-12" gives 12, "HR-AB" and "HR-" give 0, and null
     * or a name without '-' gives 0.
     */
    public static int getBlueToothName(String name) {
        if (name == null) {

            return 0;
        }
        if (name.contains("-")) {

            // Limit -1 keeps a trailing empty piece, so "HR-" yields "" at index 1 instead of
            // throwing.
            String numberStr = name.split("-", -1)[1];
            // A digit run beyond int range still passes isInteger, and parseInt then throws
            // NumberFormatException.
            return isInteger(numberStr) ? Integer.parseInt(numberStr) : 0;
        } else {

            return 0;
        }
    }


    public static boolean isInteger(String str) {
        // At least one digit, so "", "+" and "-" do not match.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
        return pattern.matcher(str).matches();
    }

}
