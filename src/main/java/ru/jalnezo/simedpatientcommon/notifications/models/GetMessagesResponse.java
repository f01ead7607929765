package ru.jalnezo.simedpatientcommon.notifications.models;

import java.util.List;

/**
 * Сообщения клиники. type - код ApplicationNotificationType, targetGuid - GUID записи на приём
 * или документа, к которому относится сообщение.
 */
public class GetMessagesResponse {
    public List<Message> messages;

    public static class Message {
        public int id;
        public int type;
        public String title;
        public String text;
        public String date;
        public int targetId;
        public String targetGuid;
        public boolean withDialog;
    }
}
