/*
 * Tests ProcessChecker against a running-process list set through Robolectric's ActivityManager
 * shadow. isAppProcessRunning is true for an entry named exactly as the app's package and running
 * under this process's uid. It is false for another uid, for a suffixed process name or for a null
 * Application. decode keeps only the bytes at even indices.
 */
package com.torvizo.wkremote.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProcessCheckerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Replaces the whole running-process list with this single entry.
     */
    private void listProcess(String name, int uid) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = name;
        info.uid = uid;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void appProcessRunsUnderThisUid() throws Exception {
        listProcess(app.getPackageName(), Process.myUid());
        assertTrue(ProcessChecker.isAppProcessRunning(app));
    }

    @Test
    public void otherUidMissingProcessOrNoApplicationIsFalse() throws Exception {
        listProcess(app.getPackageName(), Process.myUid() + 1);
        assertFalse(ProcessChecker.isAppProcessRunning(app));
        listProcess(app.getPackageName() + ":other", Process.myUid());
        assertFalse(ProcessChecker.isAppProcessRunning(app));
        assertFalse(ProcessChecker.isAppProcessRunning(null));
    }

    @Test
    public void decodeKeepsEvenIndices() throws Exception {
        // Indices 0 and 2 hold 104 and 105, giving hi; the 1 and 2 at odd indices are dropped.
        assertEquals("hi", ProcessChecker.decode(new byte[]{104, 1, 105, 2}));
    }
}
