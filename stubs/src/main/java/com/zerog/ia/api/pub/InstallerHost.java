/*
 * Example of the installer program's part (the installer itself is not rebuilt):
 * loads a custom action by class name, shows its status messages and calls
 * install, then uninstall.
 * Usage: InstallerHost [action class], default garrovo.CustomCodeClearCLISettings
 */
package com.zerog.ia.api.pub;

public class InstallerHost {

    public static void main(String[] args) throws Exception {
        String name = args.length > 0 ? args[0] : "garrovo.CustomCodeClearCLISettings";
        CustomCodeAction action = (CustomCodeAction) Class.forName(name).getDeclaredConstructor().newInstance();
        System.out.println("Installing: " + action.getInstallStatusMessage());
        action.install(new InstallerProxy());
        System.out.println("Uninstalling: " + action.getUninstallStatusMessage());
        action.uninstall(new UninstallerProxy());
        System.out.println("Done");
    }
}
