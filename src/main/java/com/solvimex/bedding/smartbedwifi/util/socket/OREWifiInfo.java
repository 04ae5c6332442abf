/*
 * Static helpers that read the phone's current Wi-Fi state. Each getter first calls getWifiInfo,
 * which refreshes the static WifiManager, connection info and DHCP info, and then reads from that
 * fresh snapshot. So every result reflects the moment of the call and overwrites the shared static
 * fields. getWifiNetwork works on its own, searching ConnectivityManager's networks instead.
 */
package com.solvimex.bedding.smartbedwifi.util.socket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class OREWifiInfo {

    private static WifiInfo mWifiInfo;
    @SuppressLint("WifiManagerLeak")
    private static WifiManager wifiManager;
    static DhcpInfo mDhcpInfo;

    @SuppressLint("WifiManagerLeak")
    private static void getWifiInfo(Context context) {
        // Uses the application context to get the system service, not the caller's context.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiInfo = wifiManager.getConnectionInfo();
        mDhcpInfo = wifiManager.getDhcpInfo();
    }

    public static Network getWifiNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns the first network whose type is TYPE_WIFI, or null when no Wi-Fi network is
        // present.
        for (Network network: connectivityManager.getAllNetworks()) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            // 说明是WiFi
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return network;
            }
        }
        return null;
    }

    /**
     * 获取Wifi的ssid
     * @param context
     * @return
     */
    public static String getSsid(Context context) {
        getWifiInfo(context);
        Log.e("233", "wifi信息:" + mWifiInfo.toString());
        // getSSID wraps a name that decodes as UTF-8 in double quotes, and the replace strips
        // them: "\"Home\"" becomes "Home".
        return mWifiInfo.getSSID().replace("\"", "");
    }

    /**
     * 获取Wifi是否可用
     * @param context
     * @return
     */
    public static boolean isWifiEnable(Context context) {
        getWifiInfo(context);
        return wifiManager.isWifiEnabled();
    }

    /**
     * 获取Wifi的BSSID
     * @param context
     * @return
     */
    public static String getBssid(Context context) {
        getWifiInfo(context);
        return mWifiInfo.getBSSID();
    }
    /**
     * 获取Wifi强度
     * @param context
     * @return
     */
    public static int getRssi(Context context) {
        getWifiInfo(context);
        return mWifiInfo.getRssi();
    }
    /**
     * 获取WifiIP地址
     * @param context
     * @return
     */
    public static String getIpAddress(Context context) {
        getWifiInfo(context);
        // WifiInfo returns the IPv4 address as an int with the first octet in its lowest byte.
        return intIpToStr(mWifiInfo.getIpAddress());
    }

    /**
     * 把int值转化为IP地址
     * @param ip wifi IP地址
     * @return
     */
    private static String intIpToStr(long ip) {
        // Reads the octets from the lowest byte up: 0x0101A8C0 gives 192.168.1.1. Masking each
        // octet with 0xFF keeps only 8 bits, so sign extension of a negative int does not leak in.
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF)+ "." +
                ( ip >> 24 & 0xFF) ;
    }

}
