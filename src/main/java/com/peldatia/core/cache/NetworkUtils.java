/*
 * Reads the active network from ConnectivityManager and formats a short description, which
 * HttpRequestExecutor sends as the X-SOS-Network header. Mobile networks are written as
 * type[generation:subtype], for example MOBILE[3G:HSPA], Wi-Fi as its type name alone, and any
 * other type in parentheses; the result is null when no network is connected.
 */
package com.peldatia.core.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        final NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns null when there is no active network, which both callers here check before use.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    public static String getNetworkDescription(Context context) {
        String networkDescription = null;

        final NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if(networkInfo != null && networkInfo.isConnected()) {
            final int networkType = networkInfo.getType();
            // The mobile format needs the radio subtype, so it is checked first; Wi-Fi has no
            // subtype to show.
            if (isMobileNetwork(networkType)) {
                networkDescription = String.format("%s[%s:%s]", networkInfo.getTypeName(),
                        getNetworkGeneration(networkInfo.getSubtype()), networkInfo.getSubtypeName());
            } else if (isWifiNetwork(networkType)) {
                networkDescription = String.format("%s", networkInfo.getTypeName());
            } else {
                networkDescription = String.format("(%s)", networkInfo.getTypeName()); // Bluetooth, ETHERNET
            }
        }
        return networkDescription;
    }

    public static boolean isMobileNetwork(int networkType) {
        return networkType == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isWifiNetwork(int networkType) {
        return networkType == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Receives the radio subtype from getNetworkDescription and groups it into a generation label;
     * a subtype not listed, including the unknown one, gives "Other".
     */
    public static String getNetworkGeneration(int networkType) {
        String networkGeneration = null;
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkGeneration = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkGeneration = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkGeneration = "4G";
                break;
            default:
                networkGeneration = "Other";
        }

        return String.format("%s", networkGeneration);
    }

}
