/*
 * Part of the device cartridge stand-in (see DeviceStoreCartridge): the adaptor did not answer in time the device at
 * an address.
 */
package com.tallato.eem.cartridge;

public class DeviceDataAdaptorTimeoutException extends DeviceDataAdaptorException {

    private String _address;

    public DeviceDataAdaptorTimeoutException(String adaptorName, String providerName, String address) {
        super("did not answer in time " + address, "Device", adaptorName, providerName);
        _address = address;
    }

    public String getAddress() {
        return _address;
    }
}
