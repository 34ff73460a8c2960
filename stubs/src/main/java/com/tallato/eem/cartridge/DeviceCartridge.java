/*
 * Part of the device cartridge stand-in: a device driver as the data engine loads it (through
 * CartridgeManager): where its data model classes live, the connection settings it asks for, and
 * the device data adaptors that serve its CIM classes.
 */
package com.tallato.eem.cartridge;

import java.util.Properties;

public interface DeviceCartridge {
    String getDataModelPath();
    DeviceDataAdaptor[] createDeviceDataAdaptor(Object dataEngineHandle) throws DeviceDataAdaptorException;
    Properties getConnectionProperties() throws DeviceDataAdaptorException;
}
