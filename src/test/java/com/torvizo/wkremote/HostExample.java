package com.torvizo.wkremote;

import android.os.Handler;
import android.os.Looper;

import com.torvizo.wkremote.ControlImpl.ReflectInvokeFactory;
import com.torvizo.wkremote.util.DeviceProber;
import com.torvizo.wkremote.util.MqttBridge;

import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Does the host app's part; README.md tells how to run it. */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        ReflectInvokeFactory.mApplication = RuntimeEnvironment.getApplication();
        // The prober's four-second close timer runs on this main-looper Handler.
        ReflectInvokeFactory.mHandler = new Handler(Looper.getMainLooper());
        String tv = System.getProperty("tv");
        if (tv == null) {
            tv = "127.0.0.2";
            TvStandIn.start(tv);
        }

        DeviceProber prober = new DeviceProber();
        DatagramChannel channel = DatagramChannel.open();
        prober.start(InetAddress.getByName(tv), channel);
        // Non-blocking so that receive returns null when no reply is queued, letting the loop
        // sleep and retry.
        channel.configureBlocking(false);
        ByteBuffer reply = ByteBuffer.allocate(4096);
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            reply.clear();
            SocketAddress from = channel.receive(reply);
            if (from == null) {
                Thread.sleep(50);
                continue;
            }
            // position() is the number of bytes received, so only those bytes are decoded.
            Class<?> control = prober.classForResponse(new String(reply.array(), 0, reply.position(), StandardCharsets.UTF_8));
            System.out.println("reply from " + from + ": " + (control == null ? null : control.getSimpleName()));
        }
        // Robolectric's main looper does not advance by itself; idleFor moves its clock four
        // seconds so the close task runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        System.out.println("channel open after 4 s: " + channel.isOpen());

        String sn = System.getProperty("sn", "TV-0001");
        int key = Integer.getInteger("key", 19);
        MqttBridge mqtt = MqttBridge.getInstance();
        mqtt.connect(sn, "host-example");
        System.out.println("sendKey(" + sn + ", " + key + "): " + mqtt.sendKey(sn, key));
        mqtt.disConnect();
    }
}
