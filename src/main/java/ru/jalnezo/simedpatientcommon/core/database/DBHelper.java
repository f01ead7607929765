/*
 * SQLite store for patients, their clinic links and barcodes, authentication requests,
 * notifications, identity documents, document groups and per-clinic settings. The schema comes
 * from DBContract.CREATE_ALL and DBContract.ALL_TABLES. Any version change drops every table and
 * rebuilds it, so stored data does not survive an upgrade. Patient reads go through queryPatients
 * and firstPatient, ordered by id, so the main user is the lowest-id row. The current user is the
 * row whose LAST_SELECTED is 1, set by SelectUser. Each public method opens the database itself,
 * so callers need no setup call first.
 */
package ru.jalnezo.simedpatientcommon.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.core.database.DBContract.ACTIONS;
import ru.jalnezo.simedpatientcommon.core.database.DBContract.AUTHENTICATION;
import ru.jalnezo.simedpatientcommon.core.database.DBContract.GROUP_DOCUMENTS;
import ru.jalnezo.simedpatientcommon.core.database.DBContract.IDENTITY_DOCUMENTS;
import ru.jalnezo.simedpatientcommon.core.database.DBContract.NOTIFICATIONS;
import ru.jalnezo.simedpatientcommon.core.database.DBContract.PATIENTS;
import ru.jalnezo.simedpatientcommon.core.database.DBContract.PATIENT_IN_CLINIC;
import ru.jalnezo.simedpatientcommon.core.database.DBContract.SETTINGS;
import ru.jalnezo.simedpatientcommon.core.entities.AuthenticationRequest;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.profile.dto.IdentityDocument;
import ru.jalnezo.simedpatientcommon.profile.logic.data.DocumentGroupData;

/**
 * Локальная БД приложения. Главный пользователь - первый добавленный пациент (владелец
 * телефона), текущий - выбранный последним, а без выбора главный.
 */
public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "simedpatient.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which wipes and recreates every table.
     */
    public static final int DATABASE_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs this only when the database file has no schema yet; statements run
        // in array order, so a table another statement depends on must come earlier in CREATE_ALL.
        for (String sql : DBContract.CREATE_ALL) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Ignores oldVersion and newVersion: every upgrade drops all tables in ALL_TABLES and
        // rebuilds them from scratch, discarding all rows.
        dropTables(db);
        onCreate(db);
    }

    /**
     * Only drops; nothing here recreates the tables, and the stored version number is unchanged.
     */
    public void onDrop() {
        dropTables(getWritableDatabase());
    }

    private void dropTables(SQLiteDatabase db) {
        for (String table : DBContract.ALL_TABLES) {
            // IF EXISTS turns a table missing from the file into a no-op instead of an error, so
            // the loop can run on a partial schema.
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
    }

    // region Patients

    private static ContentValues patientValues(UserDataModel user) {
        // Leaves out the id and LAST_SELECTED columns, so inserts get a generated id and
        // updatePatient never changes which patient is selected.
        ContentValues cv = new ContentValues();
        cv.put(PATIENTS.PHONE, user.Phone);
        cv.put(PATIENTS.NAME, user.Name);
        cv.put(PATIENTS.SURNAME, user.Surname);
        cv.put(PATIENTS.PATRONYMIC, user.Patronymic);
        cv.put(PATIENTS.BIRTHDATE, user.Birthdate);
        cv.put(PATIENTS.GENDER, user.Gender);
        // A null Role is omitted rather than written as NULL, so an update keeps the stored role
        // and an insert takes the column default.
        if (user.Role != null) {
            cv.put(PATIENTS.ROLE, user.Role);
        }
        return cv;
    }

    /**
     * Reads the row the cursor is on; getColumnIndexOrThrow throws IllegalArgumentException if a
     * column is absent from the result.
     */
    private static UserDataModel readPatient(Cursor c) {
        UserDataModel user = new UserDataModel();
        user.PatientId = c.getInt(c.getColumnIndexOrThrow(PATIENTS.ID));
        user.Phone = c.getString(c.getColumnIndexOrThrow(PATIENTS.PHONE));
        user.Name = c.getString(c.getColumnIndexOrThrow(PATIENTS.NAME));
        user.Surname = c.getString(c.getColumnIndexOrThrow(PATIENTS.SURNAME));
        user.Patronymic = c.getString(c.getColumnIndexOrThrow(PATIENTS.PATRONYMIC));
        user.Birthdate = c.getString(c.getColumnIndexOrThrow(PATIENTS.BIRTHDATE));
        user.Gender = c.getString(c.getColumnIndexOrThrow(PATIENTS.GENDER));
        int role = c.getColumnIndexOrThrow(PATIENTS.ROLE);
        // Keeps a NULL role as null instead of the 0 that getInt would give.
        user.Role = c.isNull(role) ? null : c.getInt(role);
        // Any nonzero stored value counts as selected.
        user.LastSelected = c.getInt(c.getColumnIndexOrThrow(PATIENTS.LAST_SELECTED)) != 0;
        return user;
    }

    private List<UserDataModel> queryPatients(String selection, String[] args, String limit) {
        List<UserDataModel> users = new ArrayList<>();
        // All columns, ascending by id, with an optional LIMIT text; null selection and limit
        // return every row, and try-with-resources closes the cursor even if reading a row throws.
        try (Cursor c = getReadableDatabase().query(PATIENTS.TABLE, null, selection, args,
                null, null, PATIENTS.ID, limit)) {
            while (c.moveToNext()) {
                users.add(readPatient(c));
            }
        }
        return users;
    }

    private UserDataModel firstPatient(String selection, String[] args) {
        // LIMIT 1 combined with the id ordering returns the lowest-id match, or null when nothing
        // matches.
        List<UserDataModel> users = queryPatients(selection, args, "1");
        return users.isEmpty() ? null : users.get(0);
    }

    public UserDataModel AddPatient(UserDataModel user) {
        // insert returns -1 on failure, which becomes null; otherwise the row is read back so the
        // result carries the generated id and any column defaults.
        long id = getWritableDatabase().insert(PATIENTS.TABLE, null, patientValues(user));
        return id == -1 ? null : ReadPatient((int) id);
    }

    public UserDataModel FindPatient(UserDataModel user) {
        // Matches on surname, name, patronymic and birth date only, with phone and gender ignored.
        // IFNULL on the column and nn on the argument make NULL and empty equal, so a null
        // patronymic matches a row holding either NULL or ''. With several matches the lowest id
        // wins.
        return firstPatient("IFNULL(" + PATIENTS.SURNAME + ",'') = ? AND IFNULL(" + PATIENTS.NAME + ",'') = ? AND IFNULL("
                        + PATIENTS.PATRONYMIC + ",'') = ? AND IFNULL(" + PATIENTS.BIRTHDATE + ",'') = ?",
                new String[]{nn(user.Surname), nn(user.Name), nn(user.Patronymic), nn(user.Birthdate)});
    }

    private static String nn(String s) {
        return s == null ? "" : s;
    }

    public void EditPatient(UserDataModel user) {
        // Targets the row by the id stored in user itself.
        updatePatient(user.PatientId, user);
    }

    public void updatePatient(int patientId, UserDataModel user) {
        // The row is chosen by patientId, not by user.PatientId; an id with no row makes this a
        // silent no-op.
        getWritableDatabase().update(PATIENTS.TABLE, patientValues(user), PATIENTS.ID + " = ?",
                new String[]{String.valueOf(patientId)});
    }

    public void SelectUser(int patientId) {
        // Clears the flag on every row, then sets it on one, inside a transaction, so both updates
        // commit together. An unknown patientId leaves no row flagged, and getCurrentUser then
        // falls back to the main user.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues none = new ContentValues();
            none.put(PATIENTS.LAST_SELECTED, 0);
            db.update(PATIENTS.TABLE, none, null, null);
            ContentValues selected = new ContentValues();
            selected.put(PATIENTS.LAST_SELECTED, 1);
            db.update(PATIENTS.TABLE, selected, PATIENTS.ID + " = ?", new String[]{String.valueOf(patientId)});
            // Without this mark endTransaction rolls back both updates.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public UserDataModel ReadPatient(int patientId) {
        return firstPatient(PATIENTS.ID + " = ?", new String[]{String.valueOf(patientId)});
    }

    public List<UserDataModel> getUsers() {
        // Every patient, ascending by id.
        return queryPatients(null, null, null);
    }

    public UserDataModel getMainUser() {
        // Lowest-id patient, or null when the table is empty.
        return firstPatient(null, null);
    }

    public UserDataModel getCurrentUser() {
        // Falls back to the main user when no row is flagged, for example before the first
        // SelectUser call or after the selected patient was deleted.
        UserDataModel user = firstPatient(PATIENTS.LAST_SELECTED + " = 1", null);
        return user != null ? user : getMainUser();
    }

    public void DeletePatientData(int patientId) {
        // Removes the patient row and the rows keyed by that patient id in the clinic-link,
        // authentication, identity-document and action tables. Notification and group-document
        // rows are not touched.
        String[] args = {String.valueOf(patientId)};
        SQLiteDatabase db = getWritableDatabase();
        // The transaction makes the five deletes commit all together or not at all.
        db.beginTransaction();
        try {
            db.delete(PATIENTS.TABLE, PATIENTS.ID + " = ?", args);
            db.delete(PATIENT_IN_CLINIC.TABLE, PATIENT_IN_CLINIC.PATIENT_ID + " = ?", args);
            db.delete(AUTHENTICATION.TABLE, AUTHENTICATION.PATIENT_ID + " = ?", args);
            db.delete(IDENTITY_DOCUMENTS.TABLE, IDENTITY_DOCUMENTS.PATIENT_ID + " = ?", args);
            db.delete(ACTIONS.TABLE, ACTIONS.PATIENT_ID + " = ?", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    // endregion

    // region Patients in clinics

    public void AddPatientInClinic(int patientId, int medOrgId, String barcode, boolean isInetReception) {
        // The reception flag is stored as 1 or 0. With CONFLICT_REPLACE, a row that breaks a
        // uniqueness constraint of the table replaces the existing row instead of failing.
        ContentValues cv = new ContentValues();
        cv.put(PATIENT_IN_CLINIC.PATIENT_ID, patientId);
        cv.put(PATIENT_IN_CLINIC.CLINIC_ID, medOrgId);
        cv.put(PATIENT_IN_CLINIC.BARCODE, barcode);
        cv.put(PATIENT_IN_CLINIC.IS_INET_RECEPTION, isInetReception ? 1 : 0);
        getWritableDatabase().insertWithOnConflict(PATIENT_IN_CLINIC.TABLE, null, cv,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String getUserBarcode(int clinicId, int patientId) {
        // Argument order is clinic first, then patient. The result is null when no link exists or
        // its barcode is NULL.
        return firstString(PATIENT_IN_CLINIC.TABLE, PATIENT_IN_CLINIC.BARCODE,
                PATIENT_IN_CLINIC.CLINIC_ID + " = ? AND " + PATIENT_IN_CLINIC.PATIENT_ID + " = ?",
                String.valueOf(clinicId), String.valueOf(patientId));
    }

    private String firstString(String table, String column, String selection, String... args) {
        // Returns the single requested column of the first row, or null when none matches. No
        // ordering is given, so with several matches the row SQLite yields first wins.
        try (Cursor c = getReadableDatabase().query(table, new String[]{column}, selection, args, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
    // endregion

    // region Authentication requests

    public void AddAuthenticationRequest(int clinicId, int patientId, String guid) {
        // FINISH, SUCCESS and MESSAGE are not written, so they take their schema defaults;
        // getWaitingAuthentications lists the row only while FINISH is 0.
        ContentValues cv = new ContentValues();
        cv.put(AUTHENTICATION.CLINIC_ID, clinicId);
        cv.put(AUTHENTICATION.PATIENT_ID, patientId);
        cv.put(AUTHENTICATION.GUID, guid);
        getWritableDatabase().insert(AUTHENTICATION.TABLE, null, cv);
    }

    public void EditAuthenticationInformationAt(int clinicId, int patientId, boolean finish, boolean success, String message) {
        // Flags are stored as 1 or 0. The update hits every row for the clinic and patient pair,
        // so all earlier requests for that pair are changed too; guid plays no part in the match.
        ContentValues cv = new ContentValues();
        cv.put(AUTHENTICATION.FINISH, finish ? 1 : 0);
        cv.put(AUTHENTICATION.SUCCESS, success ? 1 : 0);
        cv.put(AUTHENTICATION.MESSAGE, message);
        getWritableDatabase().update(AUTHENTICATION.TABLE, cv,
                AUTHENTICATION.CLINIC_ID + " = ? AND " + AUTHENTICATION.PATIENT_ID + " = ?",
                new String[]{String.valueOf(clinicId), String.valueOf(patientId)});
    }

    public List<AuthenticationRequest> getWaitingAuthentications() {
        List<AuthenticationRequest> list = new ArrayList<>();
        // Only rows whose FINISH equals 0, ordered by the _id column.
        try (Cursor c = getReadableDatabase().query(AUTHENTICATION.TABLE, null, AUTHENTICATION.FINISH + " = 0",
                null, null, null, "_id")) {
            while (c.moveToNext()) {
                AuthenticationRequest r = new AuthenticationRequest();
                r.clinicId = c.getInt(c.getColumnIndexOrThrow(AUTHENTICATION.CLINIC_ID));
                r.patientId = c.getInt(c.getColumnIndexOrThrow(AUTHENTICATION.PATIENT_ID));
                r.guid = c.getString(c.getColumnIndexOrThrow(AUTHENTICATION.GUID));
                r.message = c.getString(c.getColumnIndexOrThrow(AUTHENTICATION.MESSAGE));
                // Any nonzero value reads as true, the reverse of the 1 or 0 written by
                // EditAuthenticationInformationAt.
                r.finish = c.getInt(c.getColumnIndexOrThrow(AUTHENTICATION.FINISH)) != 0;
                r.success = c.getInt(c.getColumnIndexOrThrow(AUTHENTICATION.SUCCESS)) != 0;
                list.add(r);
            }
        }
        return list;
    }
    // endregion

    // region Notifications

    public long AddNotification(NotificationApp n) {
        // notificationId is not written; the returned value is the new row id, or -1 if the insert
        // failed. The type goes in as the enum constant name, for example ClinicMessage, so
        // renaming a constant no longer matches older rows.
        ContentValues cv = new ContentValues();
        cv.put(NOTIFICATIONS.CLINIC_ID, n.getClinicId());
        cv.put(NOTIFICATIONS.TITLE, n.getTitle());
        cv.put(NOTIFICATIONS.MESSAGE, n.getMessage());
        cv.put(NOTIFICATIONS.DATE, n.getDate());
        cv.put(NOTIFICATIONS.READ_DATE, n.getReadDate());
        cv.put(NOTIFICATIONS.IS_READ, n.isRead() ? 1 : 0);
        cv.put(NOTIFICATIONS.IS_PUSHED, n.isPushed() ? 1 : 0);
        cv.put(NOTIFICATIONS.TYPE, n.getType().name());
        cv.put(NOTIFICATIONS.MEMORANDUM, n.getMemorandum());
        cv.put(NOTIFICATIONS.TARGET_TYPE, n.getTargetType());
        cv.put(NOTIFICATIONS.TARGET_ID, n.getTargetId());
        cv.put(NOTIFICATIONS.TARGET_GUID, n.getTargetGuid());
        cv.put(NOTIFICATIONS.WITH_DIALOG, n.getWithDialog() ? 1 : 0);
        cv.put(NOTIFICATIONS.MESSAGE_ID, n.getMessageId());
        cv.put(NOTIFICATIONS.PATIENT_ID, n.getPatientId());
        return getWritableDatabase().insert(NOTIFICATIONS.TABLE, null, cv);
    }

    // endregion

    // region Identity documents

    private static ContentValues documentValues(IdentityDocument d) {
        // No id column is written, so inserts get a generated id and updates keep the existing
        // one. isSendEGSZ is three-valued: null is stored as NULL, true and false as 1 and 0.
        ContentValues cv = new ContentValues();
        cv.put(IDENTITY_DOCUMENTS.PATIENT_ID, d.getPatientId());
        cv.put(IDENTITY_DOCUMENTS.DOC_TYPE, d.getDocType());
        cv.put(IDENTITY_DOCUMENTS.DOC_TYPE_NAME, d.getDocTypeName());
        cv.put(IDENTITY_DOCUMENTS.SERIAL, d.getSerial());
        cv.put(IDENTITY_DOCUMENTS.NUMBER, d.getNumber());
        cv.put(IDENTITY_DOCUMENTS.DATE, d.getDate());
        cv.put(IDENTITY_DOCUMENTS.ORGANIZATION, d.getOrganization());
        cv.put(IDENTITY_DOCUMENTS.ORGANIZATION_CODE, d.getOrganizationCode());
        cv.put(IDENTITY_DOCUMENTS.LOADING, d.getLoading() ? 1 : 0);
        cv.put(IDENTITY_DOCUMENTS.SNILS, d.getSnils());
        cv.put(IDENTITY_DOCUMENTS.ERROR, d.getError());
        Boolean egsz = d.isSendEGSZ();
        if (egsz == null) {
            cv.putNull(IDENTITY_DOCUMENTS.IS_SEND_EGSZ);
        } else {
            cv.put(IDENTITY_DOCUMENTS.IS_SEND_EGSZ, egsz ? 1 : 0);
        }
        return cv;
    }

    /**
     * All documents of one patient, ascending by id. nn turns NULL text into empty text for every
     * string column except ORGANIZATION, which can come back null. A NULL IS_SEND_EGSZ is read
     * back as null, keeping the three states written by documentValues.
     */
    public List<IdentityDocument> getDocument(int patientId) {
        List<IdentityDocument> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(IDENTITY_DOCUMENTS.TABLE, null,
                IDENTITY_DOCUMENTS.PATIENT_ID + " = ?", new String[]{String.valueOf(patientId)},
                null, null, IDENTITY_DOCUMENTS.ID)) {
            while (c.moveToNext()) {
                int egsz = c.getColumnIndexOrThrow(IDENTITY_DOCUMENTS.IS_SEND_EGSZ);
                list.add(new IdentityDocument(
                        c.getInt(c.getColumnIndexOrThrow(IDENTITY_DOCUMENTS.ID)),
                        c.getInt(c.getColumnIndexOrThrow(IDENTITY_DOCUMENTS.DOC_TYPE)),
                        nn(c.getString(c.getColumnIndexOrThrow(IDENTITY_DOCUMENTS.DOC_TYPE_NAME))),
                        nn(c.getString(c.getColumnIndexOrThrow(IDENTITY_DOCUMENTS.SERIAL))),
                        nn(c.getString(c.getColumnIndexOrThrow(IDENTITY_DOCUMENTS.NUMBER))),
                        nn(c.getString(c.getColumnIndexOrThrow(IDENTITY_DOCUMENTS.DATE))),
                        c.getString(c.getColumnIndexOrThrow(IDENTITY_DOCUMENTS.ORGANIZATION)),
                        nn(c.getString(c.getColumnIndexOrThrow(IDENTITY_DOCUMENTS.ORGANIZATION_CODE))),
                        c.getInt(c.getColumnIndexOrThrow(IDENTITY_DOCUMENTS.PATIENT_ID)),
                        c.getInt(c.getColumnIndexOrThrow(IDENTITY_DOCUMENTS.LOADING)) != 0,
                        nn(c.getString(c.getColumnIndexOrThrow(IDENTITY_DOCUMENTS.SNILS))),
                        nn(c.getString(c.getColumnIndexOrThrow(IDENTITY_DOCUMENTS.ERROR))),
                        c.isNull(egsz) ? null : c.getInt(egsz) != 0));
            }
        }
        return list;
    }

    public void editDocument(IdentityDocument document) {
        // A positive id updates just that row. A null or non-positive id updates every document of
        // the patient: with id 0 and patient 7, all of patient 7's documents get these same
        // values.
        Integer id = document.getId();
        if (id != null && id > 0) {
            getWritableDatabase().update(IDENTITY_DOCUMENTS.TABLE, documentValues(document),
                    IDENTITY_DOCUMENTS.ID + " = ?", new String[]{String.valueOf(id)});
        } else {
            getWritableDatabase().update(IDENTITY_DOCUMENTS.TABLE, documentValues(document),
                    IDENTITY_DOCUMENTS.PATIENT_ID + " = ?", new String[]{String.valueOf(document.getPatientId())});
        }
    }

    public void addDocument(IdentityDocument document) {
        // On success the generated row id is written back into the document, so a later
        // editDocument targets that row; on failure the id is left as it was.
        long id = getWritableDatabase().insert(IDENTITY_DOCUMENTS.TABLE, null, documentValues(document));
        if (id != -1) {
            document.setId((int) id);
        }
    }

    public void removeDocument(int id) {
        // An id with no row deletes nothing.
        getWritableDatabase().delete(IDENTITY_DOCUMENTS.TABLE, IDENTITY_DOCUMENTS.ID + " = ?",
                new String[]{String.valueOf(id)});
    }
    // endregion

    // region Group documents

    public void addGroupDocument(DocumentGroupData group) {
        // success is stored as 1 or 0. The list is serialized to JSON with a fresh Gson instance,
        // and a null list is stored as NULL.
        ContentValues cv = new ContentValues();
        cv.put(GROUP_DOCUMENTS.GUID, group.getGuid());
        cv.put(GROUP_DOCUMENTS.SUCCESS, group.getSuccess() ? 1 : 0);
        cv.put(GROUP_DOCUMENTS.LIST, group.getList() == null ? null : new Gson().toJson(group.getList()));
        getWritableDatabase().insert(GROUP_DOCUMENTS.TABLE, null, cv);
    }

    // endregion

    // region Settings

    public String getSetting(int clinicId, String key) {
        // Value for the clinic and key pair, or null when no such setting is stored.
        return firstString(SETTINGS.TABLE, SETTINGS.VALUE, SETTINGS.CLINIC_ID + " = ? AND " + SETTINGS.KEY + " = ?",
                String.valueOf(clinicId), key);
    }

    // endregion
}
