/*
 * Probes one network address for remote-controllable TV services over a caller-supplied UDP
 * channel, and maps a reply to the ControlBase subclass that can drive it. start stores the
 * channel, sends four probes to different ports, and schedules closeTask on the shared
 * ReflectInvokeFactory.mHandler to close the channel four seconds later. Replies are read
 * elsewhere and handed to classForResponse as text. stopSocket, whether called directly or by
 * closeTask, cancels the pending close before closing, so the channel is finished once it runs.
 */
package com.torvizo.wkremote.util;

import android.text.TextUtils;
import android.util.Log;

import com.torvizo.wkremote.ControlImpl.ControlBase;
import com.torvizo.wkremote.ControlImpl.HisenControlImpl;
import com.torvizo.wkremote.ControlImpl.KuKaiControlImpl;
import com.torvizo.wkremote.ControlImpl.KuKaiJingLingControlImpl;
import com.torvizo.wkremote.ControlImpl.PptvControl;
import com.torvizo.wkremote.ControlImpl.ReflectInvokeFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceProber {
    /**
     * Set by start and used by every send method. stopSocket closes it but does not clear the
     * field.
     */
    DatagramChannel socket = null;

    /**
     * Sends a fixed text request to UDP port 60030.
     */
    private void sendCreate(InetAddress dst) throws IOException {
        String str = "CTCREATE\\r\\nID: 38224294\\r\\n\\r\\n0";
        ByteBuffer outPutData = ByteBuffer.wrap(str.getBytes());
        if(socket != null) {
            socket.send(outPutData,new InetSocketAddress(dst,60030));
        }
    }

    /**
     * Sends a fixed byte payload unchanged to UDP port 1980.
     */
    private void sendConnect(InetAddress dst) throws  IOException {
        byte[] data = {123, 34, 99, 109, 100, 34, 58, 34, 67, 79, 78, 78, 69, 67, 84, 83, 80, 34, 44, 34, 112, 97, 114, 97, 109, 34, 58, 34, 123, 92, 34, 99, 108, 105, 101, 110, 116, 78, 97, 109, 101, 92, 34, 58, 92, 34, -26, -126, -97, -25, -87, -70, -23, -127, -91, -26, -114, -89, 92, 34, 44, 92, 34, 115, 101, 114, 118, 105, 99, 101, 115, 78, 97, 109, 101, 92, 34, 58, 92, 34, 83, 101, 114, 118, 101, 114, 83, 101, 114, 118, 105, 99, 101, 92, 34, 44, 92, 34, 118, 101, 114, 115, 105, 111, 110, 92, 34, 58, 92, 34, 52, 50, 49, 48, 48, 48, 48, 48, 48, 92, 34, 125, 34, 44, 34, 116, 121, 112, 101, 34, 58, 34, 99, 111, 110, 110, 101, 99, 116, 34, 125};
        ByteBuffer outPutData = ByteBuffer.wrap(data);
        if(socket != null) {
            socket.send(outPutData,new InetSocketAddress(dst,1980));
        }
    }

    /**
     * The request embeds the channel's own local port so the device knows where to answer.
     */
    private void sendDiscover(InetAddress dst) throws IOException {
        String str = "discover _anymote._tcp "+ socket.socket().getLocalPort() +"\n";
        ByteBuffer outPutData = ByteBuffer.wrap(str.getBytes());
        if(socket != null){
            socket.send(outPutData,new InetSocketAddress(dst,9101));
        }
    }

    private void sendFindSp(InetAddress dst) throws IOException {
        String str = "{\"lafite_cmd\":\"FINDSP\",\"lafite_type\":\"lafite_search\"}\n";
        ByteBuffer outPutData = ByteBuffer.wrap(str.getBytes());
        // Loopback targets are skipped for this probe only.
        if(socket != null && !"127.0.0.1".equals(dst.getHostAddress())) {
            socket.send(outPutData,new InetSocketAddress(dst,1988));
        }
    }

    /**
     * The checks run in order and the first match wins: "STATUS 500" anywhere, then a JSON object
     * whose cmd is CONNECTSP, then a " | "-separated record, then the lafite keys. Null, empty or
     * unmatched text gives null.
     */
    public Class<? extends ControlBase> classForResponse(String buf) {
        Class<? extends ControlBase> clz = null;
        if (!TextUtils.isEmpty(buf)) {
            if (buf.contains("STATUS 500")) {
                Log.v("baok","haixin");
                clz = HisenControlImpl.class;
            } else {
                if (buf.contains("CONNECTSP")) {
                    try {
                        JSONObject jo = new JSONObject(buf);

                        // Text that mentions CONNECTSP but is not valid JSON, or whose cmd
                        // differs, falls through to the later checks instead of failing.
                        if (jo.getString("cmd").equals("CONNECTSP")) {
                            Log.v("baok","kukai");
                            clz = KuKaiControlImpl.class;
                            return clz;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Example: "x _anymote._tcp | tv | 8080 | y" splits into four fields, field 0
                // holds the service name and 8080 > 0, so PptvControl is chosen. A non-numeric or
                // zero field 2 falls through to the next check.
                String[] fields = buf.trim().split(" \\| ");
                if (fields.length > 3 && fields[0].contains("_anymote._tcp")) {
                    try {
                        if (Integer.parseInt(fields[2]) > 0) {
                            Log.v("baok","pptv");
                            clz = PptvControl.class;
                            return clz;
                        }
                    } catch (Exception e) {
                    }
                }
                if (buf.contains("lafite_cmd") && buf.contains("lafite_tvname")) {
                    Log.v("baok","kkjl");
                    clz = KuKaiJingLingControlImpl.class;
                    return clz;
                }
            }
        }
        return clz;
    }

    /**
     * An IOException from any send skips the remaining probes and also skips scheduling the close.
     */
    public void start(InetAddress address,DatagramChannel channel) {
        try {
            this.socket = channel;
            sendCreate(address);
            sendConnect(address);
            sendDiscover(address);
            sendFindSp(address);
            // close the channel after 4 seconds
            if (ReflectInvokeFactory.mHandler != null) {
                // Removing first keeps a single pending close, so calling start again restarts the
                // four-second window instead of stacking closes.
                ReflectInvokeFactory.mHandler.removeCallbacks(closeTask);
                ReflectInvokeFactory.mHandler.postDelayed(closeTask, 4000);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the pending delayed close first, so closeTask cannot run later against this channel.
     * Errors while closing are only logged.
     */
    public void stopSocket() {
        if (ReflectInvokeFactory.mHandler != null) {
            ReflectInvokeFactory.mHandler.removeCallbacks(closeTask);
        }
        if (socket != null) {
            try {
                socket.socket().close();
                socket.disconnect();
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Runnable closeTask = new Runnable() {
        @Override
        public void run() {
            stopSocket();
        }
    };
}
