package ru.jalnezo.simedpatientcommon.profile

import android.content.Context
import ru.jalnezo.simedpatientcommon.core.actions.models.BaseActionRequestModel
import ru.jalnezo.simedpatientcommon.core.database.ActionsDBHelper
import ru.jalnezo.simedpatientcommon.core.database.DBHelper

/**
 * @param context Контекст
 * @param data Данные идентификации в виде строки
 * @param actionGUID Идентификатор операции в БД
 * @param dataOfTheExecutedRequest Данные запроса или запроса с идентификацией
 */
class GetIdentityResponseAction(
    val context: Context,
    val data: String,
    val actionGUID: String,
    val dataOfTheExecutedRequest: BaseActionRequestModel
) : Runnable {
    /**
     * Created once per instance at construction, before run executes and possibly on another
     * thread than the one running it.
     */
    val dbHelper = DBHelper(context)
    /**
     * Wraps this instance's own dbHelper.
     */
    val db = ActionsDBHelper(dbHelper)

    override fun run() {
        TODO("Not yet implemented")
    }

}
