/*
 * Empty control class; the tests expect it for replies carrying STATUS 500.
 */
package com.torvizo.wkremote.ControlImpl;

public class HisenControlImpl extends ControlBase {
}
