/*
 * Stand-in for the installer toolkit's custom-code API: the uninstaller's handle
 * given to an action on uninstall. The action calls none of its members.
 */
package com.zerog.ia.api.pub;

public class UninstallerProxy {
}
