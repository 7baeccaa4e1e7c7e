// A plain stand-in for the host app's MQTT client, which relays keys to a TV through an MQTT server.
// MqttBridge reaches it by reflection. No broker, no network: it remembers the TV it is connected to
// and prints what it would publish.
package com.torvizo.wkremote.client.mqtt;

public class MqttImpl {
    private static final MqttImpl instance = new MqttImpl();
    private String connectedSn;

    public static MqttImpl getInstance() {
        return instance;
    }

    public void connect(String sn, String reqID) {
        connectedSn = sn;
    }

    public boolean isConnect() {
        return connectedSn != null;
    }

    public void disConnect() {
        connectedSn = null;
    }

    public boolean sendMsg(String sn, String msg) {
        if (sn == null || !sn.equals(connectedSn)) {
            return false;
        }
        System.out.println("MqttImpl: publish to " + sn + ": " + msg);
        return true;
    }

    public boolean sendKey(String sn, int key) {
        return sendMsg(sn, "key " + key);
    }
}
