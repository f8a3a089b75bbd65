package com.briverix.lerist.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * 网络相关方法类 (needs ACCESS_NETWORK_STATE and ACCESS_WIFI_STATE)
 */
public class NetworkUtils
{
    private static NetworkInfo getActiveNetworkInfo(Context context)
    {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    /**
     * 是否有网络连接
     */
    public static boolean isConnected(Context context)
    {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前网络是否为已连接的wifi
     */
    public static boolean isWifiConnected(Context context)
    {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 获取wifi下本机的IP地址. WifiInfo gives it as an int with the first byte lowest, so
     * 0x0501A8C0 becomes "192.168.1.5".
     */
    public static String getLocalIpAddress(Context context)
    {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    /**
     * Whether the ip shares the first three numbers (a /24 segment) with this phone's wifi
     * address: with 192.168.1.5 here, "192.168.1.20" is, "192.168.2.20" and "abc" are not.
     */
    public static boolean isSameNetworkSegment(Context context, String ip)
    {
        String localIp = getLocalIpAddress(context);
        int end = ip.lastIndexOf('.');
        return end > 0 && ip.substring(0, end).equals(localIp.substring(0, localIp.lastIndexOf('.')));
    }
}
