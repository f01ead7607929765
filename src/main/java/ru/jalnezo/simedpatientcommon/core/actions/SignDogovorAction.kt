/*
 * Turns a JSON response for a set of signed documents into stored document records and saved
 * files, then sends broadcasts. run only calls getCheckAction, which for each action stored under
 * guid parses data and, if the response succeeded with signed documents, passes each one to
 * updateDocumentAndSaveBD and then sendForDocument. sendForDocument posts a
 * GetTransferDataRequest. loadDocument copies the returned payload onto the first record stored
 * under guid, and startLoadingDocument saves the decoded bytes only when their MD5 matches the
 * document's hash. context, data and guid are fixed at construction, and each method opens its own
 * DBHelper.
 */
package ru.jalnezo.simedpatientcommon.core.actions

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.util.Log

import java.security.MessageDigest

import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.SLogger
import ru.jalnezo.simedpatientcommon.core.OnSimpleProcessingChangesListener
import ru.jalnezo.simedpatientcommon.core.actions.models.BaseActionRequestModel
import ru.jalnezo.simedpatientcommon.core.actions.models.GetTransferDataRequest
import ru.jalnezo.simedpatientcommon.core.actions.models.GetTransferDataResponse
import ru.jalnezo.simedpatientcommon.core.actions.models.MedicalDataItem
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager
import ru.jalnezo.simedpatientcommon.core.database.ActionsDBHelper
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.database.SignDocumentDBHelper
import ru.jalnezo.simedpatientcommon.core.helpers.JsonHelper
import ru.jalnezo.simedpatientcommon.core.helpers.ReceptionDocumentStorageSaver
import ru.jalnezo.simedpatientcommon.core.network.HttpHelper
import ru.jalnezo.simedpatientcommon.core.network.ResponseModel
import ru.jalnezo.simedpatientcommon.profile.logic.data.DocumentGroupData
import ru.jalnezo.simedpatientcommon.profile.logic.data.EDocumentItem
import ru.jalnezo.simedpatientcommon.profile.logic.data.SignPersonDogovorResponseData
import ru.jalnezo.simedpatientcommon.profile.logic.data.UpdateIdentityDocument

/**
 * Обрабатывает подписанные документы договора: обновляет их в БД и загружает файлы.
 */
class SignDogovorAction(
    internal val context: Context,
    private val data: String,
    private val guid: String,
    dataOfTheExecutedRequest: BaseActionRequestModel?): Runnable {

    override fun run() {
        Log.d(TAG, "Start")
        getCheckAction()
    }

    /**
     * If no actions are stored under guid, no documents are processed, but the group record and
     * the broadcast at the end still happen.
     */
    fun getCheckAction() {
        Log.d(TAG, "Run")
        val dbHelper = DBHelper(context)
        val actionsDb = ActionsDBHelper(dbHelper)

        val actions = actionsDb.readActionsAt(guid)

        for (action in actions) {
            val actionValue = readAction(data)

            // A null result from readAction, a response without success, or one without
            // signedEDocuments is skipped without touching the DB or the network.
            if (actionValue?.signedEDocuments == null || !actionValue.success)
                continue
            val documents:List<EDocumentItem>?  = actionValue.signedEDocuments

            if (documents.isNullOrEmpty())
                continue

            // Each document is updated in the DB before its content is requested, so loadDocument
            // rereads a record that a type 1 update has already changed.
            for(doc in documents){
                updateDocumentAndSaveBD(doc)
                sendForDocument(doc)
            }
        }

        // This runs whatever happened above, even when every action was skipped, and is followed
        // by a broadcast to receivers registered for IDENTITY_DOCUMENTS_BROADCAST.
        val group = DocumentGroupData(-1, guid, true)
        dbHelper.addGroupDocument(group)

        val intent = Intent(UpdateIdentityDocument.IDENTITY_DOCUMENTS_BROADCAST)
        context.sendBroadcast(intent)

        Log.d(TAG, "End")
    }

    /**
     * Only the first record under guid is edited. With no records it returns null, and
     * getCheckAction ignores the return value either way.
     */
    fun updateDocumentAndSaveBD(actionDocument: EDocumentItem): MedicalDataItem? {
        val dbHelper = DBHelper(context)
        val documentsDBHelper = SignDocumentDBHelper(dbHelper)

        val documents:List<MedicalDataItem> = documentsDBHelper.readDocumentsAtDocumentGUID(guid)

        if (documents.size > 0) {
            val document = documents[0]

            document.title = actionDocument.name
            document.fileName = actionDocument.fileName
            document.hash = actionDocument.hash

            // For type 1, the record of this action takes the document's title, file name and hash;
            // the user's other records stay as they are. Other types take dataGUID from the signed
            // document.
            if (document.type == 1) {
                documentsDBHelper.updateDocument(document, guid)
            }else
                document.dataGUID = actionDocument.guid

            return MedicalDataItem()
        }

        return null
    }

    /**
     * The url is the server address from DataPathDefault plus the get_transfer_data string
     * resource. The request carries the clinic id, the signed document's guid, and the current
     * user's barcode and phone.
     */
    fun sendForDocument(actionDocument: EDocumentItem){
        val url = DataPathDefault.getServerUrl(context) + context.resources.getString(R.string.get_transfer_data)
        val currentUser = UserDataManager.getInstance(context).currentUser
        val requestModel = GetTransferDataRequest()
        requestModel.medorgId = DataPathDefault.clinicIdLoadFromXml(context)
        requestModel.dataGUID = actionDocument.guid

        // medorgId must be assigned first, because the barcode lookup reads it back from
        // requestModel together with the current user's PatientId.
        requestModel.barcode =
            UserDataManager.getInstance(context)
                .getBarcodeObserver(requestModel.medorgId, currentUser.PatientId)
        requestModel.phone = currentUser.Phone

        val responseMessage: ResponseModel<Any>? =
            HttpHelper<Any>().SendPost(url, requestModel, GetTransferDataResponse::class.java)

        // Only a non-null payload, cast to GetTransferDataResponse, goes on to loadDocument.
        // Otherwise the document is only logged, and no file or record is written for it.
        if (responseMessage!!.data != null) {
            loadDocument(responseMessage.data as GetTransferDataResponse, actionDocument)
        } else
            Log.e(TAG, responseMessage.data.toString())
    }

    fun loadDocument(model: GetTransferDataResponse, actionDocument: EDocumentItem) {
        val dbHelper = DBHelper(context)
        val documentsDBHelper = SignDocumentDBHelper(dbHelper)

        // The first record stored under this guid is the pattern of the document's record; when
        // there are none, nothing is saved.
        val documents = documentsDBHelper.readDocumentsAtDocumentGUID(guid)
        if (documents.size == 0) return


        var document: MedicalDataItem = documents[0]

        // Each signed document gets a record of its own under the document guid sent in the
        // request, so the documents of one response do not overwrite each other.
        document.setData(model.data)
        document.dataGUID = actionDocument.guid
        document.name = actionDocument.name
        document.hash = actionDocument.hash

        // The record is not written here; it is written only by the saver's callback after a
        // successful hash check.
        startLoadingDocument(document)
    }

    /**
     * Any exception from decoding, hashing or saving is caught and logged here, so sendForDocument
     * returns normally and getCheckAction moves on to the next document.
     */
    private fun startLoadingDocument(document: MedicalDataItem) {
        try {
            Log.d("DocumentAction", "Start")

            // The callback stores the resulting path on the record and writes the record to the DB
            // once saving finishes.
            val saver = ReceptionDocumentStorageSaver(document.id, document.fileName,
                object : OnSimpleProcessingChangesListener<Uri>() {
                    override fun onPostExecute(result: Uri) {
                        Log.d("DocumentAction", "StartOnPostExecute")
                        super.onPostExecute(result)

                        document.path = result.path

                        val dbHelper = DBHelper(context)
                        val documentsDBHelper = SignDocumentDBHelper(dbHelper)
                        documentsDBHelper.writeDocument(document)
                        Log.d("DocumentAction", "End OnPostExecute " + document.dataGUID)
                    }
                })

            // MD5 runs over the Base64-decoded bytes. The 16-byte digest encodes to 24 Base64
            // characters ending in two padding signs, and Base64.DEFAULT appends a newline that is
            // stripped below before the text compare with document.hash.
            val digest = MessageDigest.getInstance("MD5")
            val contentBase64Bytes: ByteArray =
                Base64.decode(document.data, Base64.DEFAULT)
            val md5Bytes = digest.digest(contentBase64Bytes)
            for (i in md5Bytes.indices) {
                var s = Integer.toHexString(md5Bytes[i].toInt() and 0xFF)
                while (s.length < 2) {
                    s = "0$s"
                }
            }

            /**
             * Проверяем соответствие хэша.
             */
            var base64Hash: String = Base64.encodeToString(md5Bytes, Base64.DEFAULT)
            base64Hash = base64Hash.replace("\n", "").replace("\r", "")

            // On a match, the decoded bytes go to the saver and a reception documents broadcast is
            // sent. On a mismatch, only an info log is written: no file, no record, no broadcast.
            if (base64Hash == document.hash) {
                saver.save(context, contentBase64Bytes)

                val intent = Intent("ru.jalnezo.reception_record_documents")
                context.sendBroadcast(intent)
            } else {
                SLogger.i("DocumentAction", "Хэш не совпадает! ")
            }

            Log.d("DocumentAction", "End")
        } catch (ex: Exception) {
            SLogger.e("DocumentAction", "Ошибка во время загрузки файла. " + ex.localizedMessage)
            ex.printStackTrace()
        }

    }

    /**
     * The cast is to a nullable type, so a null from ImportFromJSON reaches the null check in
     * getCheckAction instead of failing here.
     */
    fun readAction(data: String): SignPersonDogovorResponseData? {
        return JsonHelper<Any>()
            .ImportFromJSON(data, SignPersonDogovorResponseData::class.java)
            as SignPersonDogovorResponseData?
    }

    companion object {
        private val TAG = "SignDogovorAction"
    }

}
