/*
 * Part of the device cartridge stand-in (see DeviceStoreCartridge): the adaptor lost the connection to the device at
 * an address.
 */
package com.tallato.eem.cartridge;

public class DeviceDataAdaptorLostConnectionException extends DeviceDataAdaptorException {

    private String _address;

    public DeviceDataAdaptorLostConnectionException(String adaptorName, String providerName, String address) {
        super("lost the connection to " + address, "Device", adaptorName, providerName);
        _address = address;
    }

    public String getAddress() {
        return _address;
    }
}
