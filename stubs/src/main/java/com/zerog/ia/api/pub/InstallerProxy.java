/*
 * Stand-in for the installer toolkit's custom-code API: the installer's handle
 * given to an action on install. The action calls none of its members.
 */
package com.zerog.ia.api.pub;

public class InstallerProxy {
}
