/*
 * Parcelable copy of a stored NotificationApp carrying only ids, texts, date, memorandum and
 * target. The NotificationApp constructor copies those fields. writeToParcel writes them, and the
 * Parcel constructor reads them back in the same sequence. CREATOR lets Android rebuild instances
 * from a Parcel.
 */
package ru.jalnezo.simedpatientcommon.core.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Уведомление для передачи в диалог (Bundle).
 */
public class NotificationAppViewModel implements Parcelable {
    public int notificationId;
    public int clinicId;
    public int patientId;
    public String title;
    public String message;
    public String date;
    public String memorandum;
    public int targetType;
    public int targetId;
    public String targetGuid;

    /**
     * Read date, read and pushed flags, type, withDialog and messageId are not carried over.
     */
    public NotificationAppViewModel(NotificationApp n) {
        notificationId = n.getNotificationId();
        clinicId = n.getClinicId();
        patientId = n.getPatientId();
        title = n.getTitle();
        message = n.getMessage();
        date = n.getDate();
        memorandum = n.getMemorandum();
        targetType = n.getTargetType();
        targetId = n.getTargetId();
        targetGuid = n.getTargetGuid();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or moving a
     * field in one without the other shifts every later value.
     */
    protected NotificationAppViewModel(Parcel in) {
        notificationId = in.readInt();
        clinicId = in.readInt();
        patientId = in.readInt();
        title = in.readString();
        message = in.readString();
        date = in.readString();
        memorandum = in.readString();
        targetType = in.readInt();
        targetId = in.readInt();
        targetGuid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(notificationId);
        dest.writeInt(clinicId);
        dest.writeInt(patientId);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(date);
        dest.writeString(memorandum);
        dest.writeInt(targetType);
        dest.writeInt(targetId);
        dest.writeString(targetGuid);
    }

    @Override
    public int describeContents() {
        // Zero: the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<NotificationAppViewModel> CREATOR = new Creator<NotificationAppViewModel>() {
        @Override
        public NotificationAppViewModel createFromParcel(Parcel in) {
            return new NotificationAppViewModel(in);
        }

        @Override
        public NotificationAppViewModel[] newArray(int size) {
            return new NotificationAppViewModel[size];
        }
    };
}
