/*
 * Drives MqttBridge through connect, sendKey and disConnect, with isBound showing that it has
 * found the MqttImpl stub by reflection. Once disconnected, sendKey for the same serial returns
 * false.
 */
package com.torvizo.wkremote.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MqttBridgeTest {
    @Test
    public void connectSendKeyDisconnect() {
        MqttBridge bridge = MqttBridge.getInstance();
        assertTrue(bridge.isBound());
        bridge.connect("SN1", "req");
        assertTrue(bridge.isConnect());
        assertTrue(bridge.sendKey("SN1", 19));
        bridge.disConnect();
        assertFalse(bridge.isConnect());
        assertFalse(bridge.sendKey("SN1", 19));
    }
}
