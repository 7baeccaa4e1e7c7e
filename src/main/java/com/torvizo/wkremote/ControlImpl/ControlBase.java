package com.torvizo.wkremote.ControlImpl;

/**
 * The kind of control that DeviceProber.classForResponse tells a TV apart by.
 */
public abstract class ControlBase {
}
