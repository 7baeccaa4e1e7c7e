/*
 * Empty control class; the tests expect it for a lafite_cmd FINDSP reply.
 */
package com.torvizo.wkremote.ControlImpl;

public class KuKaiJingLingControlImpl extends ControlBase {
}
