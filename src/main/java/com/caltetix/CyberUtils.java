/*
 * Static helpers with no shared state: a device IPv4 lookup, hex-text to string conversion, date
 * formatting, a small JSON result builder and a storage-permission check.
 */
package com.caltetix;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

public class CyberUtils {

    /**
     * 获取手机IP地址
     */
    public static String getIpAddressString() {
        try {
            // Walks interfaces and their addresses in enumeration order and returns the first IPv4
            // address that is not loopback. An empty string means none was found or listing the
            // interfaces failed.
            for (Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces(); enNetI.hasMoreElements(); ) {
                NetworkInterface netI = enNetI.nextElement();
                for (Enumeration<InetAddress> enumIpAddress = netI.getInetAddresses(); enumIpAddress.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddress.nextElement();
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String byte2String(String ext_info) {
        String result  = "";
        try {
            // Every "0x" is removed, then each pair of hex digits becomes one byte, so "0x4142"
            // gives bytes 0x41 and 0x42, decoded with the platform default charset. Odd length,
            // non-hex digits or null input all throw inside the try, so the result stays empty.
            ext_info = ext_info.replaceAll("0x", "");
            byte[] data = new byte[ext_info.length()/2];
            for(int i=0; i<ext_info.length(); i+=2){
                data[i/2] = (byte) (Integer.valueOf(ext_info.substring(i, i+2), 16).intValue() & 0xFF);
            }
            result = new String(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public static String getNowTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        return df.format(new Date());
    }

    /**
     * timeStamp is in milliseconds and is formatted in the device's default time zone; a null or
     * empty format falls back to year-month-day hours:minutes:seconds.
     */
    public static String timeStamp2Date(long timeStamp, String format) {
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(timeStamp));
    }

    public static String nowTimeStamp2Data(String format) {
        return timeStamp2Date(System.currentTimeMillis(), format);
    }

    public static String result2Json(int code, String msg) {
        // quote adds the surrounding quotes and escapes the message, so code 0 with message ok
        // yields {"Description":"ok","ResultCode":0}.
        return "{\"Description\":" + JSONObject.quote(msg) + ",\"ResultCode\":" + code + "}";
    }

    public static boolean hasSavePermission(Activity mAty) {
        //供申请的权限信息
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // From Android 6.0 on, both read and write storage must already be granted or false is
        // returned; this method never requests them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //6.0才用动态权限
            return true;
        } else if (mAty.checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED
                || mAty.checkSelfPermission(permissions[1]) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

}
