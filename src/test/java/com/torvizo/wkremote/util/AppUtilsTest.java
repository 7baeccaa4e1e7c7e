/*
 * Tests AppUtils against Robolectric's package manager and the machine's network interfaces. The
 * version lookup reads the package named by ProcessChecker's first encoded entry through
 * ReflectInvokeFactory.mApplication, and it gives -1 while no Application is set or the package is
 * absent.
 */
package com.torvizo.wkremote.util;

import android.content.pm.PackageInfo;

import com.torvizo.wkremote.ControlImpl.ReflectInvokeFactory;

import java.net.Inet4Address;
import java.net.InetAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    /**
     * AppUtils and ReflectInvokeFactory keep static state, so each test starts from versionCode 0
     * and no Application.
     */
    @Before
    public void reset() {
        AppUtils.versionCode = 0;
        ReflectInvokeFactory.mApplication = null;
    }

    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void versionCodeOfTheTablesPackage() throws Exception {
        assertEquals(-1, AppUtils.getVersionCode());
        // Installs a package under the decoded name with version code 42 in the shadow package
        // manager.
        install(ProcessChecker.decode(ProcessChecker.encodedPackages[0]), 42);
        ReflectInvokeFactory.mApplication = RuntimeEnvironment.getApplication();
        // The same call now returns 42, so the -1 given while no Application was set did not
        // stick.
        assertEquals(42, AppUtils.getVersionCode());
    }

    @Test
    public void versionCodeOfAMissingPackage() {
        assertEquals(-1, AppUtils.getVersionCode(RuntimeEnvironment.getApplication(), "com.example.none"));
    }

    @Test
    public void localIpAddressIsEmptyOrNonLoopbackIpv4() throws Exception {
        String ip = AppUtils.getLocalIpAddress();
        InetAddress address = ip.isEmpty() ? null : InetAddress.getByName(ip);
        // An empty result means no address was found; otherwise the result must parse as a
        // non-loopback IPv4 literal.
        assertTrue(ip.isEmpty() || (address instanceof Inet4Address && !address.isLoopbackAddress()));
    }
}
