/*
 * Stand-in for the installer toolkit's custom-code API: the failure an action reports.
 */
package com.zerog.ia.api.pub;

public class InstallException extends Exception {

    public InstallException(String message) {
        super(message);
    }
}
