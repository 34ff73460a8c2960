/*
 * Part of the device cartridge stand-in (a device driver the data engine loads; see
 * DeviceStoreCartridge): a device data adaptor failed. The level names the failing layer; adaptor and
 * provider name the adaptor.
 */
package com.tallato.eem.cartridge;

public class DeviceDataAdaptorException extends Exception {

    private String _level;
    private String _adaptorName;
    private String _providerName;

    public DeviceDataAdaptorException(String message, String level, String adaptorName, String providerName) {
        super(message);
        _level = level;
        _adaptorName = adaptorName;
        _providerName = providerName;
    }

    public String getLevel() {
        return _level;
    }

    public String getAdaptorName() {
        return _adaptorName;
    }

    public String getProviderName() {
        return _providerName;
    }
}
