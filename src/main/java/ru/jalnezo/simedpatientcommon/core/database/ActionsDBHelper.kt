/*
 * Reads and writes rows of the ACTIONS table through a DBHelper. Enums are stored by name and
 * parsed back with valueOf, and the waiting flag is stored as 0 or 1. Rows come back ordered by
 * _id, which is insertion order under AUTOINCREMENT. ActionsService reads all rows, filters the
 * waiting ones, and deletes by GUID after handling each.
 */
package ru.jalnezo.simedpatientcommon.core.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientActionType
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientSimpleActionType
import ru.jalnezo.simedpatientcommon.core.database.DBContract.ACTIONS
import ru.jalnezo.simedpatientcommon.core.entities.ActionEntity

/**
 * Действия, ожидающие ответа сервера. Обработанное действие удаляется.
 */
class ActionsDBHelper(private val db: DBHelper) {

    /**
     * Convenience constructor that opens its own DBHelper.
     */
    constructor(context: Context) : this(DBHelper(context))

    fun writeAction(action: ActionEntity): Long {
        val cv = ContentValues()
        cv.put(ACTIONS.PATIENT_ID, action.clinicPatientId)
        cv.put(ACTIONS.ACTION_TYPE, action.actionType.name)
        cv.put(ACTIONS.SIMPLE_ACTION_TYPE, action.simpleActionType.name)
        cv.put(ACTIONS.ACTION_GUID, action.actionGUID)
        cv.put(ACTIONS.RECORD_GUID, action.recordGUID)
        cv.put(ACTIONS.DATE, action.date)
        cv.put(ACTIONS.SOURCE_TYPE, action.sourceType)
        cv.put(ACTIONS.WAITING, if (action.waiting) 1 else 0)
        cv.put(ACTIONS.RESULT, action.result)
        // Returns the new row id, or -1 if the insert fails.
        return db.writableDatabase.insert(ACTIONS.TABLE, null, cv)
    }

    fun readAllActions(): List<ActionEntity> = query(null, null)

    /**
     * Several rows may share one GUID; all of them are returned, in _id order.
     */
    fun readActionsAt(actionGUID: String): List<ActionEntity> =
        query("${ACTIONS.ACTION_GUID} = ?", arrayOf(actionGUID))

    fun removeActionsAt(actionGUID: String) {
        // Removes every row with this GUID; a GUID with no rows changes nothing.
        db.writableDatabase.delete(ACTIONS.TABLE, "${ACTIONS.ACTION_GUID} = ?", arrayOf(actionGUID))
    }

    private fun query(selection: String?, args: Array<String>?): List<ActionEntity> {
        val list = ArrayList<ActionEntity>()
        // use closes the cursor even when read throws.
        db.readableDatabase.query(ACTIONS.TABLE, null, selection, args, null, null, ACTIONS.ID).use { c ->
            while (c.moveToNext()) list.add(read(c))
        }
        return list
    }

    /**
     * A stored type name that the enum lacks makes valueOf throw IllegalArgumentException, which
     * fails the whole query. Null RECORD_GUID, DATE, SOURCE_TYPE and RESULT become empty strings.
     */
    private fun read(c: Cursor) = ActionEntity(
        c.getInt(c.getColumnIndexOrThrow(ACTIONS.ID)),
        c.getInt(c.getColumnIndexOrThrow(ACTIONS.PATIENT_ID)),
        PatientActionType.valueOf(c.getString(c.getColumnIndexOrThrow(ACTIONS.ACTION_TYPE))),
        PatientSimpleActionType.valueOf(c.getString(c.getColumnIndexOrThrow(ACTIONS.SIMPLE_ACTION_TYPE))),
        c.getString(c.getColumnIndexOrThrow(ACTIONS.ACTION_GUID)),
        c.getString(c.getColumnIndexOrThrow(ACTIONS.RECORD_GUID)) ?: "",
        c.getString(c.getColumnIndexOrThrow(ACTIONS.DATE)) ?: "",
        c.getString(c.getColumnIndexOrThrow(ACTIONS.SOURCE_TYPE)) ?: "",
        c.getInt(c.getColumnIndexOrThrow(ACTIONS.WAITING)) != 0,
        c.getString(c.getColumnIndexOrThrow(ACTIONS.RESULT)) ?: ""
    )
}
