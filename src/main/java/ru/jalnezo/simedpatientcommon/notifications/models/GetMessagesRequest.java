package ru.jalnezo.simedpatientcommon.notifications.models;

/**
 * Запрос сообщений клиники для пациента. messageType 0 - сообщения любого типа.
 */
public class GetMessagesRequest {
    public boolean onlyNew;
    public int messageType;
    public String phone;
    public int medorgId;
    public String barcode;
}
