package com.torvizo.wkremote.util;

import android.os.Handler;
import android.os.Looper;

import com.torvizo.wkremote.ControlImpl.HisenControlImpl;
import com.torvizo.wkremote.ControlImpl.KuKaiControlImpl;
import com.torvizo.wkremote.ControlImpl.KuKaiJingLingControlImpl;
import com.torvizo.wkremote.ControlImpl.PptvControl;
import com.torvizo.wkremote.ControlImpl.ReflectInvokeFactory;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceProberTest {
    private final DeviceProber prober = new DeviceProber();
    /**
     * JUnit makes a new instance for each test, so each test gets its own unbound channel.
     */
    private final DatagramChannel channel;

    public DeviceProberTest() throws Exception {
        channel = DatagramChannel.open();
    }

    @Before
    public void handOnHandler() {
        // The prober posts its close timer on this Handler; the tests step its looper with
        // idleFor.
        ReflectInvokeFactory.mHandler = new Handler(Looper.getMainLooper());
    }

    @After
    public void close() throws Exception {
        // Closing a channel that the prober already closed has no effect.
        channel.close();
    }

    private static DatagramChannel tv(String host, int port) throws Exception {
        DatagramChannel tv = DatagramChannel.open().bind(new InetSocketAddress(host, port));
        tv.configureBlocking(false);
        return tv;
    }

    private static String received(DatagramChannel tv) throws Exception {
        ByteBuffer buffer = ByteBuffer.allocate(4096);
        // On a non-blocking channel receive returns null when no datagram is queued, and the
        // helper then reports null.
        boolean arrived = tv.receive(buffer) != null;
        // Closed here so that the port is free for the next test's bind.
        tv.close();
        return arrived ? new String(buffer.array(), 0, buffer.position()) : null;
    }

    @Test
    public void allFourProbesArrive() throws Exception {
        DatagramChannel[] tvs = {tv("127.0.0.2", 60030), tv("127.0.0.2", 1980), tv("127.0.0.2", 9101), tv("127.0.0.2", 1988)};
        prober.start(InetAddress.getByName("127.0.0.2"), channel);
        assertNotNull(received(tvs[0]));
        assertNotNull(received(tvs[1]));
        // send bound the unbound channel to a local port, and the 9101 probe carries that port
        // number.
        assertEquals("discover _anymote._tcp " + channel.socket().getLocalPort() + "\n", received(tvs[2]));
        assertNotNull(received(tvs[3]));
    }

    @Test
    public void noFindSpProbeToLoopback() throws Exception {
        DatagramChannel tv = tv("127.0.0.1", 1988);
        prober.start(InetAddress.getByName("127.0.0.1"), channel);
        assertNull(received(tv));
    }

    @Test
    public void channelClosesFourSecondsLater() {
        prober.start(InetAddress.getLoopbackAddress(), channel);
        // At 3.9 s the channel is still open; another 100 ms reaches the four-second mark and
        // closes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertTrue(channel.isOpen());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(channel.isOpen());
    }

    @Test
    public void stopSocketClosesAtOnceAndCancelsTimer() {
        prober.start(InetAddress.getLoopbackAddress(), channel);
        prober.stopSocket();
        assertFalse(channel.isOpen());
        // ZERO means no task remains queued on the main looper, so the timer was removed.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void classForEachKindOfReply() {
        assertEquals(HisenControlImpl.class, prober.classForResponse("CTCREATE\r\nSTATUS 500\r\n"));
        assertEquals(KuKaiControlImpl.class, prober.classForResponse("{\"cmd\":\"CONNECTSP\"}"));
        assertEquals(PptvControl.class, prober.classForResponse("tv_anymote._tcp | host | 9551 | TV\n"));
        assertEquals(KuKaiJingLingControlImpl.class, prober.classForResponse("{\"lafite_cmd\":\"FINDSP\",\"lafite_tvname\":\"TV\"}"));
    }

    @Test
    public void classForResponseRules() {
        assertNull(prober.classForResponse(""));
        assertNull(prober.classForResponse("hello"));
        // When both markers are present, Hisen wins over KuKai, and tv_anymote._tcp wins over
        // CONNECTSP.
        assertEquals(HisenControlImpl.class, prober.classForResponse("{\"cmd\":\"CONNECTSP\"} STATUS 500"));
        assertEquals(PptvControl.class, prober.classForResponse("tv_anymote._tcp | CONNECTSP | 9551 | TV"));
    }
}
