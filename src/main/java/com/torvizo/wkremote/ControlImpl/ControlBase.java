/*
 * Empty abstract base that the control classes extend; it declares no members.
 */
package com.torvizo.wkremote.ControlImpl;

public abstract class ControlBase {
}
