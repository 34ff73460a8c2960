/*
 * Part of the device cartridge stand-in (see DeviceStoreCartridge): the adaptor could not connect to the device at
 * an address.
 */
package com.tallato.eem.cartridge;

public class DeviceDataAdaptorCouldNotConnectException extends DeviceDataAdaptorException {

    private String _address;

    public DeviceDataAdaptorCouldNotConnectException(String adaptorName, String providerName, String address) {
        super("could not connect to " + address, "Device", adaptorName, providerName);
        _address = address;
    }

    public String getAddress() {
        return _address;
    }
}
