/*
 * Looks up the installed version code of the package named by the first entry of
 * ProcessChecker.encodedPackages, and finds this device's first non-loopback IPv4 address. The
 * no-argument getVersionCode caches a positive result in the static versionCode field. Only calls
 * made before a successful lookup query the PackageManager, through the shared
 * ReflectInvokeFactory.mApplication.
 */
package com.torvizo.wkremote.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.torvizo.wkremote.ControlImpl.ReflectInvokeFactory;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class AppUtils {

    /**
     * Cache read by getVersionCode(). It stays 0 until a lookup yields a positive code, and a -1
     * stored here still triggers a fresh lookup on the next call.
     */
    public static int versionCode = 0;

    public static int getVersionCode() {
        int vC = -1;
        if(versionCode > 0) {
            vC = versionCode;
        } else {
            // With no application registered, nothing is cached and -1 is returned.
            if (ReflectInvokeFactory.mApplication != null) {
                String pkg = null;
                try {
                    pkg = ProcessChecker.decode(ProcessChecker.encodedPackages[0]);
                    Log.v("baok", "pkg = " + pkg);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return vC;
                }
                vC = getVersionCode(ReflectInvokeFactory.mApplication.getApplicationContext(), pkg);
                versionCode = vC;
            }
        }
        return vC;
    }

    /**
     * Returns -1 for any failure, such as the package not being installed or a null name.
     */
    public static int getVersionCode(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        int versionCode =  -1;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            versionCode = -1;
        }
        return versionCode;
    }
    /**
     * Returns the first IPv4 address that is not loopback, in the order the interfaces and their
     * addresses are enumerated. Returns an empty string when no such address exists or enumeration
     * throws.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                    en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enIpAddr = intf.getInetAddresses();
                        enIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress().toUpperCase();
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
        return "";
    }

}
