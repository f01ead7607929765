/*
 * Maps rows of the SIGN_DOCUMENT table to and from MedicalDataItem objects through SQLite handles
 * obtained from a DBHelper. Every read passes its query cursor to readAllDocuments(Cursor), which
 * looks columns up by name so it can map any projection, then closes the cursor. Methods that take
 * no SQLiteDatabase open and close their own handle, while the overloads that receive one leave it
 * open for the caller. The bulk read first loads every row without document bodies and then
 * fetches each body with its own query by _id. Writes either insert a new row and copy its row id
 * back into the item, or update rows matched by document_guid or reception_guid.
 */
package ru.jalnezo.simedpatientcommon.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.core.actions.models.MedicalDataItem;

/**
 * Holds one DBHelper for its lifetime, and each call that is not given a database gets a fresh
 * readable or writable handle from it.
 */
public class SignDocumentDBHelper {
    private final String TAG = "SignDocumentDBHelper";

    /**
     * Source of database handles, set once in a constructor and never reassigned.
     */
    private final DBHelper _db;

    public SignDocumentDBHelper(Context context) {
        _db = new DBHelper(context);
    }

    /**
     * Uses the given helper as it is; a null helper only fails when a method first opens the
     * database.
     */
    public SignDocumentDBHelper(DBHelper iDb) {
        _db = iDb;
    }

    /**
     * The first query skips the body column, and each body then comes back in its own single-row
     * cursor. Any exception is logged and the items added so far are returned, possibly none. The
     * handle db is not closed here.
     */
    public List<MedicalDataItem> readAllDocuments(SQLiteDatabase db) {
        List<MedicalDataItem> MedicalDataList = new ArrayList<>();
        try {
            String[] columns = DBContract.SIGN_DOCUMENT.columns_without_documents;
            Cursor cursor = db.query("SIGN_DOCUMENT",
                    columns, null, null, null, null, null);
            List<MedicalDataItem> MedicalDataItems = readAllDocuments(cursor);
            if (MedicalDataItems == null) {
                MedicalDataItems = new ArrayList<>();
            }

            // Document bodies are read one by one, separately from the other columns
            for (MedicalDataItem MedicalData : MedicalDataItems) {
                // The lookup returns null when no row matches or its query fails, so an item can
                // end up without a body even though its row exists.
                MedicalData.dateByte = safeReadingDocumentDataAtTableId(db, MedicalData.id);
                if (MedicalData.dateByte != null && MedicalData.dateByte.length == 0) {
                    MedicalData.data = null;
                }
                MedicalDataList.add(MedicalData);
            }
        } catch (Exception ex) {
            String s = "Ошибка во время чтения сохраненных документов. " + ex.getLocalizedMessage();
            SLogger.e("DB", s);
        }
        return MedicalDataList;

    }

    /**
     * Owns its handle and closes it in finally. Errors inside readAllDocuments(db) are already
     * caught there, and a failure while opening the database happens outside the try and reaches
     * the caller.
     */
    public List<MedicalDataItem> readAllDocuments() {

        SQLiteDatabase db = _db .getReadableDatabase();
        List<MedicalDataItem> dataList = new ArrayList<>();
        try {
            dataList = readAllDocuments(db);
        } catch (Exception e) {
            String s = "Ошибка во время чтения сохраненных документов. " + e.getLocalizedMessage();
            SLogger.e("DB", s);
        } finally {
            try {
                db.close();
            } catch (Exception ignore) {
            }
        }
        return dataList;

    }

    /**
     * Bodies are read in the same query as the other columns. Exceptions reach the caller after the
     * database is closed.
     */
    public List<MedicalDataItem> readAllDocumentsAtReceptionRecordGUID(String id) {
        String[] columns = DBContract.SIGN_DOCUMENT.allColumns;
        try (SQLiteDatabase db = _db .getReadableDatabase()) {
            return readAllDocuments(db.query("SIGN_DOCUMENT",
                    columns,
                    "reception_guid=?",
                    new String[]{"" + id},
                    null,
                    null,
                    null));
        }
    }

    /**
     * Returns the document_data blob of the row with this _id. It returns null when no row matches
     * or when the query throws, and such a failure is only logged at info level. Only
     * document_data is selected, so the temporary item that readAllDocuments(Cursor) builds has
     * default values in all its other fields.
     */
    public byte[] safeReadingDocumentDataAtTableId(SQLiteDatabase db, int iTableId) {
        List<MedicalDataItem> listItems;
        try {
            Cursor c = db.query("SIGN_DOCUMENT",
                    new String[]{"document_data"},
                    "_id=?",
                    new String[]{"" + iTableId},
                    null,
                    null,
                    null);
            listItems = readAllDocuments(c);
            if (listItems.size() > 0) {
                return listItems.get(0).dateByte;
            }
        } catch (Exception e) {
            SLogger.i("db", "Не удалось прочитать документ из БД. ID документа в БД: " + iTableId);
            return null;
        }
        return null;
    }

    /**
     * Reads one reception's rows without their bodies and always closes its own handle. Errors are
     * logged, and the list built so far is returned.
     */
    public List<MedicalDataItem> readSavedDocumentsAtReceptionRecordGUID(String id) {
        List<MedicalDataItem> listSavedItems = new ArrayList<>();
        String[] columns = DBContract.SIGN_DOCUMENT.columns_without_documents;
        SQLiteDatabase db = _db .getReadableDatabase();
        try {
            List<MedicalDataItem> MedicalDataItemsList = readAllDocuments(db.query("SIGN_DOCUMENT",
                    columns,
                    "reception_guid=?",
                    new String[]{"" + id},
                    null,
                    null,
                    null));
            if (MedicalDataItemsList != null) {
                // Only documents already saved to a file are returned
                for (MedicalDataItem MedicalData : MedicalDataItemsList) {

                    // TextUtils.isEmpty treats null and "" alike, so a row whose document_path is
                    // NULL is dropped as well.
                    if (!TextUtils.isEmpty(MedicalData.path)) {
                        listSavedItems.add(MedicalData);
                    }
                }
            }


        } catch (Exception ex) {
            String s = "Ошибка во время чтения сохраненных документов. " + ex.getLocalizedMessage();
            SLogger.e("DB", s);
        } finally {
            try {
                db.close();
            } catch (Exception ignore) {
            }
        }
        return listSavedItems;
    }

    /**
     * Unlike the reads that catch and log, a query error here propagates to the caller after
     * try-with-resources has closed the database.
     */
    public List<MedicalDataItem> readDocumentsAtDocumentGUID(String id) {
        String[] columns = DBContract.SIGN_DOCUMENT.allColumns;
        try (SQLiteDatabase db = _db .getReadableDatabase()) {
            return readAllDocuments(db.query("SIGN_DOCUMENT",
                    columns,
                    "document_guid=?",
                    new String[]{"" + id},
                    null,
                    null,
                    null));
        }
    }

    /**
     * Selects rows whose reception_guid equals the decimal text of id, so 42 matches "42". Errors
     * propagate once the database is closed.
     */
    public List<MedicalDataItem> readDocumentsAtDocumentUserId(int id) {
        String[] columns = DBContract.SIGN_DOCUMENT.allColumns;
        try (SQLiteDatabase db = _db .getReadableDatabase()) {
            return readAllDocuments(db.query("SIGN_DOCUMENT",
                    columns,
                    "reception_guid =? ",
                    new String[]{"" + id},
                    null,
                    null,
                    null));
        }
    }

    /**
     * Inserts a new row holding all eight fields and returns the same object. insert reports
     * failure as -1 rather than throwing, so on a failed insert id keeps whatever value it had
     * before.
     */
    public MedicalDataItem writeDocument (MedicalDataItem MedicalData) {
        SLogger.i(getClass().getSimpleName(), "Сохранение документа: " + MedicalData.title);
        SQLiteDatabase db = _db .getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("document_guid", MedicalData.dataGUID);
        cv.put("reception_guid", MedicalData.recordGUID);
        cv.put("document_title", MedicalData.title);
        cv.put("document_file_name", MedicalData.fileName);
        cv.put("document_hash", MedicalData.hash);
        cv.put("document_data", MedicalData.data);
        cv.put("document_path", MedicalData.path);
        cv.put("document_type", MedicalData.type);
        long rowId = db.insert("SIGN_DOCUMENT", null, cv);
        if (rowId != -1) {
            // The cast keeps only the low 32 bits, so a row id above Integer.MAX_VALUE would wrap
            // to a negative or smaller id.
            MedicalData.id = (int) rowId;
        }
        db.close();
        return MedicalData;
    }


    /**
     * Opens a writable handle, hands it to the three-argument overload and closes it. Any
     * exception, including one rethrown by the overload, is logged and swallowed, and the same
     * item is returned either way.
     */
    public MedicalDataItem updateDocument(MedicalDataItem item, String itemGUID) {
        try (SQLiteDatabase db = _db .getWritableDatabase()) {
            item = updateDocument( db, item, itemGUID);
        } catch (Exception e) {
            SLogger.e(TAG, "Ошибка при обновлении документа" + e.getMessage());
            e.printStackTrace();

        }
        return item;
    }

    /**
     * Matches rows whose document_guid equals itemGUID. Because document_guid is also written, an
     * item can be given a new GUID here. document_type and reception_guid are left unchanged. The
     * caller owns db.
     */
    public MedicalDataItem updateDocument(SQLiteDatabase db, MedicalDataItem item, String itemGUID) throws Exception
    {
        try
        {
            SLogger.i(getClass().getSimpleName(), "Изменение  документа: " + item.title + " | " + item.fileName +  " | " + item.path );

            ContentValues cv = new ContentValues();
            cv.put("document_data", item.data);
            cv.put("document_path", item.path);
            cv.put("document_guid", item.dataGUID);
            cv.put("document_hash", item.hash);
            cv.put("document_file_name", item.fileName);
            cv.put("document_title", item.title);

            // update returns the number of rows changed, not a row id, so item.id stays as it is.
            int updatedRows = db.update("SIGN_DOCUMENT", cv, "document_guid= ? ", new String[]{itemGUID});
            if (updatedRows == 0) {
                System.out.printf("");
            }
            Log.d(TAG, "updatedRows " + updatedRows);
        }
        catch (Exception e)
        {
            SLogger.e(TAG, "Ошибка при обновлении документа" + e.getMessage());
            // Rethrown after logging. The handle db is not closed here.
            throw e;
        }
        return item;
    }

    /**
     * Matches on reception_guid rather than document_guid and manages its own handle. Unlike
     * updateDocument(item, itemGUID), it logs each exception and rethrows it after
     * try-with-resources has closed the database. Zero matched rows is only logged.
     */
    public MedicalDataItem updateDocumentUser(MedicalDataItem item, long userId) {
        try (SQLiteDatabase db = _db .getWritableDatabase()) {
            SLogger.i(getClass().getSimpleName(), "Изменение  документа: " + item.title + " | " + item.fileName +  " | " + item.path );

            ContentValues cv = new ContentValues();
            cv.put("document_data", item.data);
            cv.put("document_path", item.path);
            cv.put("document_guid", item.dataGUID);
            cv.put("document_hash", item.hash);
            cv.put("document_file_name", item.fileName);
            cv.put("document_title", item.title);
            // Every row with this reception_guid gets the same values, document_guid included.
            // userId is matched as its decimal text.
            // update returns the number of rows changed, not a row id, so item.id stays as it is.
            int updatedRows = db.update("SIGN_DOCUMENT", cv, "reception_guid = ? ", new String[]{"" + userId});
            if (updatedRows == 0) {
                SLogger.e(TAG, "Документ не обновлен");
                System.out.printf("");
            }

        } catch (Exception e) {
            SLogger.e(TAG, "Ошибка при обновлении документа" + e.getMessage());
            throw e;
        }
        return item;
    }

    /**
     * Turns every remaining row of the cursor into a new MedicalDataItem and returns them in
     * cursor order. It never returns null, and a cursor with no rows gives an empty list.
     */
    public List<MedicalDataItem> readAllDocuments(Cursor cursor) {
        List<MedicalDataItem> MedicalDataItems = new ArrayList<>();
        while (cursor.moveToNext()) {
            int index;
            // getColumnIndex returns -1 for a column that is not in the projection, and the field
            // then falls back to a default value.
            index = cursor.getColumnIndex("_id");
            // For example, safeReadingDocumentDataAtTableId selects only document_data, so its
            // item gets id 0, title "" and type -1.
            int idInt = index >= 0 ? cursor.getInt(index) : 0;

            index = cursor.getColumnIndex("document_file_name");
            String fileName = index >= 0 ? cursor.getString(index) : "";

            index = cursor.getColumnIndex("document_data");
            byte[] document = index >= 0 ? cursor.getBlob(index) : null;

            index = cursor.getColumnIndex("document_hash");
            String hash = index >= 0 ? cursor.getString(index) : "";

            index = cursor.getColumnIndex("document_guid");
            String dataGUID = index >= 0 ? cursor.getString(index) : "";

            index = cursor.getColumnIndex("reception_guid");
            String userId = index >= 0 ? cursor.getString(index) : "";

            index = cursor.getColumnIndex("document_title");
            String title = index >= 0 ? cursor.getString(index) : "";

            index = cursor.getColumnIndex("document_path");
            // Unlike the other strings, path defaults to null rather than "".
            String path = index >= 0 ? cursor.getString(index) : null;

            index = cursor.getColumnIndex("document_type");
            // -1 marks a projection that leaves out document_type, as in the lookup that reads
            // only the body.
            Integer type = index >= 0 ? cursor.getInt(index) : -1;

            MedicalDataItem MedicalData = new MedicalDataItem();
            MedicalData.id = idInt;
            MedicalData.dataGUID = dataGUID;
            MedicalData.recordGUID  = userId;
            MedicalData.title = title;
            MedicalData.fileName = fileName;
            MedicalData.dateByte = document;
            MedicalData.hash = hash;
            MedicalData.path = path;
            MedicalData.type = type;
            MedicalDataItems.add(MedicalData);

        }
        // The cursor is closed here, so callers must not use it again after this returns.
        cursor.close();
        return MedicalDataItems;
    }
}
