package com.tallato.eem.service.cartridge.mbean;

import java.util.Hashtable;

/**
 * The device cartridges (drivers) of this process by driver id. The class of a driver's
 * cartridge is named by the system property "eem.cartridge.<driver id>"; it is loaded once.
 */
public class CartridgeManager {

    private static CartridgeManager _current = new CartridgeManager();

    private Hashtable _drivers = new Hashtable();

    public static CartridgeManager getCurrent() {
        return _current;
    }

    /** The cartridge of a driver, or null if none is installed. */
    public synchronized Object getDriver(String driverID) {
        Object driver = _drivers.get(driverID);
        if (driver == null) {
            String className = System.getProperty("eem.cartridge." + driverID);
            if (className == null) {
                return null;
            }
            try {
                driver = Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                return null;
            }
            _drivers.put(driverID, driver);
        }
        return driver;
    }

    /** A class of a driver's cartridge (its data model), loaded by the cartridge's class loader. */
    public Class loadClass(String name, String driverID) throws ClassNotFoundException {
        Object driver = getDriver(driverID);
        if (driver == null) {
            throw new ClassNotFoundException(name + " (no cartridge " + driverID + ")");
        }
        return driver.getClass().getClassLoader().loadClass(name);
    }
}
