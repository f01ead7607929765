/*
 * Mutable authentication request record, filled by DBHelper.getWaitingAuthentications.
 */
package ru.jalnezo.simedpatientcommon.core.entities;

public class AuthenticationRequest {
    public int clinicId;
    public int patientId;
    public String guid;
    public String message;
    public boolean finish;
    public boolean success;
}
