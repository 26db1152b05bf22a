/*
 * Contract for editing or deleting a car by its LocalID.
 */
package com.valbelor.prang;

public interface CarCommunicator {
    public void editCar(String localId);

    public void deleteCar(String localId);
}
