// A plain stand-in for TVs on the LAN: it binds the four ports that DeviceProber probes and answers each
// probe the way that port's kind of TV does, so that classForResponse tells the replies apart.
package com.torvizo.wkremote;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.charset.StandardCharsets;

public class TvStandIn {
    private static final int[] PORTS = {60030, 1980, 9101, 1988};
    private static final String[] REPLIES = {
            "CTCREATE\r\nSTATUS 500\r\n",
            "{\"cmd\":\"CONNECTSP\",\"type\":\"connect\"}",
            "tv_anymote._tcp | 127.0.0.2 | 9551 | Stand-in TV\n",
            "{\"lafite_cmd\":\"FINDSP\",\"lafite_tvname\":\"Stand-in TV\"}\n"};

    /** Binds the probe ports on host and answers on daemon threads until the JVM ends. */
    public static void start(String host) throws IOException {
        for (int i = 0; i < PORTS.length; i++) {
            DatagramChannel channel = DatagramChannel.open().bind(new InetSocketAddress(host, PORTS[i]));
            byte[] reply = REPLIES[i].getBytes(StandardCharsets.UTF_8);
            Thread thread = new Thread(() -> answer(channel, reply));
            thread.setDaemon(true);
            thread.start();
        }
    }

    private static void answer(DatagramChannel channel, byte[] reply) {
        ByteBuffer probe = ByteBuffer.allocate(4096);
        try {
            while (true) {
                probe.clear();
                SocketAddress from = channel.receive(probe);
                System.out.println("TV stand-in: port " + channel.socket().getLocalPort() + " answers a probe of "
                        + probe.position() + " bytes");
                channel.send(ByteBuffer.wrap(reply), from);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
