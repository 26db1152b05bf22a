/*
 * Callbacks that view or delete an incident by its local ID.
 */
package com.valbelor.prang;

public interface IncidentCommunicator {
    void viewIncident(String localID);
    void deleteIncident(String localID);
}
