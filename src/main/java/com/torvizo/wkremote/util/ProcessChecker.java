/*
 * Checks whether this process matches a package name stored as interleaved bytes, by comparing the
 * uid of the running process with that name against this process's uid. decode turns an entry of
 * encodedPackages into text, and isAppProcessRunning chooses which entry to decode and queries
 * ActivityManager. AppUtils also decodes the first entry for its version lookup.
 */
package com.torvizo.wkremote.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import java.io.UnsupportedEncodingException;

public class ProcessChecker {

    /**
     * Each entry places its text bytes at even positions, with filler bytes at the odd positions.
     */
    final protected static byte[][] encodedPackages = { { 99, 8, 111, 9, 109, 8, 46, 2, 119, 9, 117, 13, 107, 4, 111, 6, 110, 15, 103, 0, 116, 7, 118, 11, 46, 3, 119, 14, 107, 6, 114, 4, 101, 11, 109, 15, 111, 15, 116, 11, 101, 2, 46, 9, 99, 0, 108, 8, 105, 10, 101, 1, 110, 11, 116, 1 },
                            { 99, 8, 111, 4, 109, 4, 46, 0, 119, 6, 117, 8, 107, 0, 111, 8, 110, 1, 103, 13, 116, 8, 118, 1, 46, 1, 119, 1, 107, 7, 104, 9, 101, 2, 108, 13, 112, 6, 101, 3, 114, 10 } };

    // keeps every byte at an even index
    protected final static String decode(byte[] encoded) throws UnsupportedEncodingException {
        // Example: {a, 1, b, 2} gives {a, b}; an empty array gives an empty string.
        byte[] bBytes = new byte[encoded.length/2];
        for (int i = 0; i < encoded.length; i++) {
            if (i % 2 == 0)
                bBytes[i/2] = encoded[i];
        }
        String rs = "";
        if (bBytes.length > 0 && bBytes.length == encoded.length/2)
            rs = new String(bBytes, "utf-8");
        return rs;
    }

    /**
     * The entry is picked by length: the first entry whose byte count is a multiple of the app's
     * package name length is decoded. For example, a 12-byte entry matches a name of 3, 4, 6 or 12
     * characters. If neither entry matches, the app's own name is used.
     */
    public final static boolean isAppProcessRunning(Application application) throws UnsupportedEncodingException {
        String packageName="";
        if(application!=null){
            packageName = application.getPackageName();
            if(encodedPackages[0].length % packageName.length() == 0){
                packageName = decode(encodedPackages[0]);
            }else if(encodedPackages[1].length % packageName.length() == 0){
                packageName = decode(encodedPackages[1]);
            }
        }

        if(application!=null){
            Object activityService = application.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Only the exact ActivityManager class passes; a subclass or any other object makes
            // the check return false.
            if (!activityService.getClass().getName().equals("android.app.ActivityManager")) {
                return false;
            }
            ActivityManager am = (ActivityManager) activityService;
            // Stays -1 when no running process has the name, and the comparison with this
            // process's uid then fails.
            int uid = -1;
            for (ActivityManager.RunningAppProcessInfo appProcess:am.getRunningAppProcesses()) {
                if (appProcess.processName.equals(packageName)) {
                    uid = appProcess.uid;
                    break;
                }
            }
            return uid == Process.myUid();
        }else{
            // Without an application, the result is just whether this process's uid equals -1.
            return -1 == Process.myUid();
        }
    }
}
