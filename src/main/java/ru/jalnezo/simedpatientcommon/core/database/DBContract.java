/*
 * Holds the table and column names plus the CREATE TABLE statements for the app's SQLite database,
 * so queries elsewhere refer to constants instead of literals. Each nested class describes one
 * table. CREATE_ALL and ALL_TABLES list the same nine tables in the same order and are visible
 * only inside this package. Every statement uses IF NOT EXISTS, so running it against an existing
 * table leaves that table and its rows untouched, and an edited column list is not applied to an
 * existing database.
 */
package ru.jalnezo.simedpatientcommon.core.database;

public final class DBContract {

    /**
     * Constants only; the class is never instantiated.
     */
    private DBContract() {
    }

    /**
     * Patients on the device; apart from the autoincrement key, LAST_SELECTED is the only NOT NULL
     * column, and it defaults to 0.
     */
    public static final class PATIENTS {
        public static final String TABLE = "PATIENTS";
        public static final String ID = "patient_id";
        public static final String PHONE = "phone";
        public static final String NAME = "name";
        public static final String SURNAME = "surname";
        public static final String PATRONYMIC = "patronymic";
        public static final String BIRTHDATE = "birthdate";
        public static final String GENDER = "gender";
        public static final String ROLE = "role";
        public static final String LAST_SELECTED = "last_selected";
        /**
         * Built by concatenation when the class initializes, so the column constants above and the
         * SQL cannot drift apart.
         */
        public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PHONE + " TEXT, " + NAME + " TEXT, " + SURNAME + " TEXT, " + PATRONYMIC + " TEXT, "
                + BIRTHDATE + " TEXT, " + GENDER + " TEXT, " + ROLE + " INTEGER, "
                + LAST_SELECTED + " INTEGER NOT NULL DEFAULT 0)";
    }

    /**
     * Links a patient to a clinic; the composite key allows one row per patient and clinic, so a
     * second plain insert of the same pair violates the key.
     */
    public static final class PATIENT_IN_CLINIC {
        public static final String TABLE = "PATIENT_IN_CLINIC";
        public static final String PATIENT_ID = "patient_id";
        public static final String CLINIC_ID = "clinic_id";
        public static final String BARCODE = "barcode";
        public static final String IS_INET_RECEPTION = "is_inet_reception";
        public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + PATIENT_ID + " INTEGER NOT NULL, " + CLINIC_ID + " INTEGER NOT NULL, "
                + BARCODE + " TEXT, " + IS_INET_RECEPTION + " INTEGER NOT NULL DEFAULT 0, "
                + "PRIMARY KEY (" + PATIENT_ID + ", " + CLINIC_ID + "))";
    }

    /**
     * FINISH and SUCCESS default to 0, so a new row counts as unfinished and unsuccessful until it
     * is updated.
     */
    public static final class AUTHENTICATION {
        public static final String TABLE = "AUTHENTICATION";
        public static final String CLINIC_ID = "clinic_id";
        public static final String PATIENT_ID = "patient_id";
        public static final String GUID = "guid";
        public static final String FINISH = "finish";
        public static final String SUCCESS = "success";
        public static final String MESSAGE = "message";
        public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CLINIC_ID + " INTEGER NOT NULL, " + PATIENT_ID + " INTEGER NOT NULL, " + GUID + " TEXT, "
                + FINISH + " INTEGER NOT NULL DEFAULT 0, " + SUCCESS + " INTEGER NOT NULL DEFAULT 0, "
                + MESSAGE + " TEXT)";
    }

    /**
     * Only _id is constrained, so every other column may be null.
     */
    public static final class NOTIFICATIONS {
        public static final String TABLE = "NOTIFICATIONS";
        public static final String ID = "_id";
        public static final String CLINIC_ID = "clinic_id";
        public static final String TITLE = "title";
        public static final String MESSAGE = "message";
        public static final String DATE = "date";
        public static final String READ_DATE = "read_date";
        public static final String IS_READ = "is_read";
        public static final String IS_PUSHED = "is_pushed";
        public static final String TYPE = "type";
        public static final String MEMORANDUM = "memorandum";
        public static final String TARGET_TYPE = "target_type";
        public static final String TARGET_ID = "target_id";
        public static final String TARGET_GUID = "target_guid";
        public static final String WITH_DIALOG = "with_dialog";
        public static final String MESSAGE_ID = "message_id";
        public static final String PATIENT_ID = "patient_id";
        public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CLINIC_ID + " INTEGER, " + TITLE + " TEXT, " + MESSAGE + " TEXT, " + DATE + " TEXT, "
                + READ_DATE + " TEXT, " + IS_READ + " INTEGER, " + IS_PUSHED + " INTEGER, " + TYPE + " TEXT, "
                + MEMORANDUM + " TEXT, " + TARGET_TYPE + " INTEGER, " + TARGET_ID + " INTEGER, "
                + TARGET_GUID + " TEXT, " + WITH_DIALOG + " INTEGER, " + MESSAGE_ID + " INTEGER, "
                + PATIENT_ID + " INTEGER)";
    }

    /**
     * Rows point to a patient through PATIENT_ID without a foreign key, so deleting a patient
     * leaves its documents in place.
     */
    public static final class IDENTITY_DOCUMENTS {
        public static final String TABLE = "IDENTITY_DOCUMENTS";
        public static final String ID = "_id";
        public static final String PATIENT_ID = "patient_id";
        public static final String DOC_TYPE = "doc_type";
        public static final String DOC_TYPE_NAME = "doc_type_name";
        public static final String SERIAL = "serial";
        public static final String NUMBER = "number";
        public static final String DATE = "date";
        public static final String ORGANIZATION = "organization";
        public static final String ORGANIZATION_CODE = "organization_code";
        public static final String LOADING = "loading";
        public static final String SNILS = "snils";
        public static final String ERROR = "error";
        public static final String IS_SEND_EGSZ = "is_send_egsz";
        public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PATIENT_ID + " INTEGER, " + DOC_TYPE + " INTEGER, " + DOC_TYPE_NAME + " TEXT, "
                + SERIAL + " TEXT, " + NUMBER + " TEXT, " + DATE + " TEXT, " + ORGANIZATION + " TEXT, "
                + ORGANIZATION_CODE + " TEXT, " + LOADING + " INTEGER, " + SNILS + " TEXT, "
                + ERROR + " TEXT, " + IS_SEND_EGSZ + " INTEGER)";
    }

    /**
     * Группа подписанных документов; list хранится в JSON.
     */
    public static final class GROUP_DOCUMENTS {
        public static final String TABLE = "GROUP_DOCUMENTS";
        public static final String ID = "_id";
        public static final String GUID = "guid";
        public static final String SUCCESS = "success";
        /**
         * Stored as TEXT; the JSON is written and parsed by the callers, not by SQLite.
         */
        public static final String LIST = "list";
        public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + GUID + " TEXT, " + SUCCESS + " INTEGER, " + LIST + " TEXT)";
    }

    public static final class SIGN_DOCUMENT {
        public static final String TABLE = "SIGN_DOCUMENT";
        /**
         * Projection without document_data, for listing rows without loading the document bytes.
         */
        public static final String[] columns_without_documents = {"_id", "document_guid", "reception_guid",
                "document_title", "document_file_name", "document_hash", "document_path", "document_type"};
        /**
         * Full projection: the same order as columns_without_documents, with document_data
         * inserted before document_path.
         */
        public static final String[] allColumns = {"_id", "document_guid", "reception_guid",
                "document_title", "document_file_name", "document_hash", "document_data", "document_path",
                "document_type"};
        /**
         * Column names here are literals, so the two arrays and this statement must be edited
         * together.
         */
        public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, document_guid TEXT, reception_guid TEXT, "
                + "document_title TEXT, document_file_name TEXT, document_hash TEXT, document_data BLOB, "
                + "document_path TEXT, document_type INTEGER)";
    }

    /**
     * ACTION_TYPE and SIMPLE_ACTION_TYPE hold enum names, and WAITING holds 0 or 1, as
     * ActionsDBHelper writes them.
     */
    public static final class ACTIONS {
        public static final String TABLE = "ACTIONS";
        public static final String ID = "_id";
        public static final String PATIENT_ID = "patient_id";
        public static final String ACTION_TYPE = "action_type";
        public static final String SIMPLE_ACTION_TYPE = "simple_action_type";
        public static final String ACTION_GUID = "action_guid";
        public static final String RECORD_GUID = "record_guid";
        public static final String DATE = "date";
        public static final String SOURCE_TYPE = "source_type";
        public static final String WAITING = "waiting";
        public static final String RESULT = "result";
        /**
         * ACTION_GUID has no unique constraint, so several rows can share one GUID.
         */
        public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PATIENT_ID + " INTEGER, " + ACTION_TYPE + " TEXT, " + SIMPLE_ACTION_TYPE + " TEXT, "
                + ACTION_GUID + " TEXT, " + RECORD_GUID + " TEXT, " + DATE + " TEXT, " + SOURCE_TYPE + " TEXT, "
                + WAITING + " INTEGER, " + RESULT + " TEXT)";
    }

    /**
     * Настройки клиники: значение по ключу (имя SettingType).
     */
    public static final class SETTINGS {
        public static final String TABLE = "SETTINGS";
        public static final String CLINIC_ID = "clinic_id";
        public static final String KEY = "key";
        public static final String VALUE = "value";
        /**
         * The composite key allows one value per clinic and key: a plain insert of an existing
         * pair fails, while a replace overwrites it.
         */
        public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + CLINIC_ID + " INTEGER NOT NULL, " + KEY + " TEXT NOT NULL, " + VALUE + " TEXT, "
                + "PRIMARY KEY (" + CLINIC_ID + ", " + KEY + "))";
    }

    /**
     * None of the statements declares a foreign key, so the order of creation does not matter.
     */
    static final String[] CREATE_ALL = {PATIENTS.CREATE, PATIENT_IN_CLINIC.CREATE, AUTHENTICATION.CREATE,
            NOTIFICATIONS.CREATE, IDENTITY_DOCUMENTS.CREATE, GROUP_DOCUMENTS.CREATE, SIGN_DOCUMENT.CREATE,
            ACTIONS.CREATE, SETTINGS.CREATE};

    /**
     * Lists the same nine tables in the same order as CREATE_ALL; a new table must be added to
     * both arrays.
     */
    static final String[] ALL_TABLES = {PATIENTS.TABLE, PATIENT_IN_CLINIC.TABLE, AUTHENTICATION.TABLE,
            NOTIFICATIONS.TABLE, IDENTITY_DOCUMENTS.TABLE, GROUP_DOCUMENTS.TABLE, SIGN_DOCUMENT.TABLE,
            ACTIONS.TABLE, SETTINGS.TABLE};
}
