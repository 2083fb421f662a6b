/*
 * Classifies the active network into a NetworkType, whose type values are what
 * onNetworkTypeChanged carries. The context is a static that init sets, and RtcEngine.create calls
 * init. Until then sContext is null, and getNetworkType throws NullPointerException. Transport
 * types map directly, and mobile connections are graded by their TelephonyManager subtype.
 */
package org.ar.rtc.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Tells which kind of network the device is on.
 */
public class ARNetUtil {
    public enum NetworkType {
        NETWORK_UNKNOWN(-1),
        NETWORK_NO(0),
        NETWORK_ETHERNET(1),
        NETWORK_WIFI(2),
        NETWORK_2G(3),
        NETWORK_3G(4),
        NETWORK_4G(5);

        public final int type;

        NetworkType(int type) {
            this.type = type;
        }
    }

    /**
     * Shared by every caller. A later init replaces it.
     */
    private static Context sContext;

    /**
     * RtcEngine.create hands the application context over before the engine polls the network.
     */
    public static void init(Context applicationContext) {
        sContext = applicationContext;
    }

    public static NetworkType getNetworkType() {
        NetworkInfo info = ((ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network and a connected-but-not-yet-connected network both report NETWORK_NO,
        // type 0.
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_NO;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.NETWORK_ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return getMobileType(info.getSubtype());
            // Other transports, such as Bluetooth, report NETWORK_UNKNOWN, type -1, as EngineTest
            // checks.
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }

    /**
     * subtype is a TelephonyManager network type constant, as returned by NetworkInfo.getSubtype.
     */
    private static NetworkType getMobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkType.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetworkType.NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is graded with LTE, as 4G, type 5.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NetworkType.NETWORK_4G;
            // NR and any subtype not listed above report -1 rather than 4G.
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }
}
