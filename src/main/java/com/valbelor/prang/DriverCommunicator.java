/*
 * Declares one no-argument callback, driverRespond, for a listener to implement.
 */
package com.valbelor.prang;

public interface DriverCommunicator {
    public void driverRespond();
}
