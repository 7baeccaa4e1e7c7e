/*
 * Empty control class; the tests expect it for a tv_anymote._tcp reply.
 */
package com.torvizo.wkremote.ControlImpl;

public class PptvControl extends ControlBase {
}
