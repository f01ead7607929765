package ru.jalnezo.simedpatientcommon.core.entities;

/**
 * Заявка пациента на авторизацию в клинике.
 */
public class AuthenticationRequest {
    public int clinicId;
    public int patientId;
    public String guid;
    public String message;
    public boolean finish;
    public boolean success;
}
