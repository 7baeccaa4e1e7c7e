/*
 * Empty control class; the tests expect it for a CONNECTSP reply.
 */
package com.torvizo.wkremote.ControlImpl;

public class KuKaiControlImpl extends ControlBase {
}
