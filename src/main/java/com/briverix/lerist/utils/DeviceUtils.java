/*
 * Static helpers that read device details: the Wi-Fi MAC address, the build manufacturer and the
 * model name. The MAC address comes either from WifiManager, which needs a Context, or from a
 * shell command that reads the wlan0 sysfs file, which needs none. Both MAC helpers strip colons.
 * The context-free one returns an empty string instead of null when nothing is read.
 */
package com.briverix.lerist.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * 获取设备信息相关方法类
 */
public class DeviceUtils
{
    private DeviceUtils()
    {
        // The class only offers static methods; calling this constructor always throws, so no
        // instance can be made.
        throw new UnsupportedOperationException("u can't fuck me...");
    }

    /**
     * 获取当前wifi的MAC地址，需要wifi状态
     *
     * @param context
     * @return
     */
    public static String getMacAddress(Context context)
    {
        String mac;
        // The Context must be able to supply the Wi-Fi service; null is returned when there is no
        // connection info or no MAC, otherwise colons are removed, so "ab:cd" becomes "abcd".
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        if (info != null && (mac = info.getMacAddress()) != null)
            return mac.replace(":", "");
        return null;
    }

    /**
     * 获取设备的MAC地址
     * ps:需要依赖硬件配置，无法保证返回有效MAC地址
     *
     * @return
     */
    public static String getMacAddress()
    {
        String macSerial = null;
        String str = "";
        LineNumberReader input = null;
        InputStreamReader ir = null;
        try
        {
            // Runs cat on the wlan0 address file and reads the process output line by line.
            Process pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address");
            ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);

            // Ends either at the first non-null line, which is kept without colons, or at end of
            // stream, when readLine returns null.
            for (; null != str; )
            {
                str = input.readLine();
                if (str != null)
                {
                    macSerial = str.replace(":", "");
                    break;
                }
            }
        } catch (IOException ex)
        {
            ex.printStackTrace();
        } finally
        {
            // Reader and stream are closed whether or not reading failed; an IOException is
            // printed rather than thrown, so the caller then gets an empty string.
            Lerist.closeIO(input, ir);
        }
        return macSerial != null ? macSerial : "";
    }

    public static String getManufacturer()
    {
        return Build.MANUFACTURER;
    }

    /**
     * 获取设备的型号
     *
     * @return
     */
    public static String getModel()
    {
        String model = Build.MODEL;
        if (model != null)
        {
            // Removes all whitespace, so "AB 12 C" becomes "AB12C"; a null model yields an empty
            // string instead.
            model = model.trim().replaceAll("\\s*", "");
        }
        else
        {
            model = "";
        }
        return model;
    }
}
