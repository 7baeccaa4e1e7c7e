/*
 * Forwards connect, key-send, status and disconnect calls to an MQTT client class loaded by name,
 * using reflection so this package needs no compile-time link to it. The constructor resolves the
 * client's singleton and its five methods. Each forwarding call except isBound re-runs that lookup
 * when its method or the client is still missing. Any failure is logged and turned into a no-op or
 * false.
 */
package com.torvizo.wkremote.util;

import java.lang.reflect.Method;

public class MqttBridge {
    /**
     * Object returned by the client's static getInstance; null until that lookup succeeds.
     */
    private Object mqttImpl;
    private Method connectMethod;
    private Method isConnectMethod;
    private Method disConnectMethod;
    private Method sendMsgMethod;
    private Method sendKeyMethod;

    public MqttBridge() {
        initMethods();
    }

    private static MqttBridge instance;

    /**
     * Synchronized so concurrent first calls create only one shared bridge; the public constructor
     * can still create more.
     */
    public synchronized static MqttBridge getInstance() {
        if (instance == null) {
            instance = new MqttBridge();
        }
        return instance;
    }

    /**
     * The fields are filled in order, so if a later lookup throws, earlier fields keep their
     * values and later ones stay null.
     */
    private void initMethods() {
        try {
            mqttImpl = Class.forName("com.torvizo.wkremote.client.mqtt.MqttImpl").getMethod("getInstance").invoke(null);
            connectMethod = mqttImpl.getClass().getMethod("connect", String.class, String.class);
            isConnectMethod = mqttImpl.getClass().getMethod("isConnect");
            disConnectMethod = mqttImpl.getClass().getMethod("disConnect");
            sendMsgMethod = mqttImpl.getClass().getMethod("sendMsg", String.class, String.class);
            sendKeyMethod = mqttImpl.getClass().getMethod("sendKey", String.class, int.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void connect(String sn, String reqID) {
        if (connectMethod == null || mqttImpl == null) {
            initMethods();
        }
        try {
            connectMethod.invoke(mqttImpl, sn, reqID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the method is missing, the invoke throws, or the client returns null,
     * since the failed unboxing is caught too.
     */
    public boolean sendKey(String sn, int key) {
        if (sendKeyMethod == null || mqttImpl == null) {
            initMethods();
        }

        boolean isSend = false;
        try {
            isSend = (Boolean) sendKeyMethod.invoke(mqttImpl, sn, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSend;
    }

    /**
     * Reports only that the client instance was found, without retrying the lookup or checking the
     * connection.
     */
    public boolean isBound() {
        return (mqttImpl != null);
    }

    public boolean isConnect() {
        if (isConnectMethod == null || mqttImpl == null) {
            initMethods();
        }
        boolean isConnect = false;
        try {
            isConnect = (Boolean) isConnectMethod.invoke(mqttImpl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isConnect;
    }

    public void disConnect() {
        if (disConnectMethod == null || mqttImpl == null) {
            initMethods();
        }
        try {
            disConnectMethod.invoke(mqttImpl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
