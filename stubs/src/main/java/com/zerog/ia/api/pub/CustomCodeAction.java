/*
 * Stand-in for the installer toolkit's custom-code API (not on Maven Central):
 * the base class of an action that the installer program loads and calls.
 */
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction {

    public abstract void install(InstallerProxy ip) throws InstallException;

    public abstract void uninstall(UninstallerProxy up) throws InstallException;

    public abstract String getInstallStatusMessage();

    public abstract String getUninstallStatusMessage();
}
