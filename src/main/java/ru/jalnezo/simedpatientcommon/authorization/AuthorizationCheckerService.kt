package ru.jalnezo.simedpatientcommon.authorization

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import retrofit2.HttpException
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.SLogger
import ru.jalnezo.simedpatientcommon.clinics.authentication.ClinicBottomWaitingAuthenticationFragment
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager
import ru.jalnezo.simedpatientcommon.core.api.ApiClient
import ru.jalnezo.simedpatientcommon.core.api.ApiService
import ru.jalnezo.simedpatientcommon.core.api.requests.RegisterDeviceRequest
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.entities.ActionGUID
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp
import ru.jalnezo.simedpatientcommon.core.entities.NotificationType
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel
import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper
import ru.jalnezo.simedpatientcommon.core.helpers.PushNotificationHelper
import ru.jalnezo.simedpatientcommon.core.repository.ClinicRepository
import ru.jalnezo.simedpatientcommon.notifications.service.FirebaseMessageService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlin.coroutines.cancellation.CancellationException

/**
 * Фоновый сервис для проверки статуса авторизации пациента
 * в системе ЛПУ.
 *
 * Периодически отправляет запросы на сервер для проверки,
 * была ли заявка на авторизацию обработана клиникой
 * (одобрена или отклонена).
 *
 * ## Интервалы проверки
 * - По умолчанию: каждые 5000 мс (5 секунд), но не чаще раза в 1000 мс
 * - Настраивается через ресурс `comm_service_sending_delay`
 *
 * ## Результаты проверки
 * После ответа сервера результат сохраняется в БД, отправляется broadcast
 * для обновления UI, а при наличии сообщения создаётся уведомление для пользователя.
 *
 * @see ApiService Интерфейс API сервиса
 */
class AuthorizationCheckerService : Service() {

    /** Менеджер локальной базы данных */
    lateinit var db: DBHelper

    /** API сервис для запросов к серверу */
    private lateinit var service: ApiService

    /** Идентификатор клиники */
    private var clinicId: Int = 0

    /** Repository для работы с клиниками */
    private lateinit var clinicRepository: ClinicRepository

    /** Тег для логирования */
    val TAG = "AuthorizationCheckerS"

    /** Планировщик для периодического выполнения задачи */
    private val timer: ScheduledExecutorService = Executors.newScheduledThreadPool(1)

    /** Область корутин для запросов к серверу */
    private val scope = CoroutineScope(Dispatchers.IO)

    /** Периодическая задача уже запланирована */
    private var started = false

    override fun onDestroy() {
        // This stops further ticks and cancels the check that is running.
        timer.shutdown()
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Запускает фоновый сервис проверки авторизации.
     *
     * Инициализирует зависимости и запускает периодическую
     * проверку статуса авторизации с заданным интервалом.
     *
     * @param intent Intent запуска сервиса
     * @param flags Флаги запуска
     * @param startId Идентификатор запуска
     * @return Результат базовой реализации onStartCommand
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        SLogger.w(TAG, "Старт сервиса проверки авторизации")
        // A repeated start keeps the one periodic task already scheduled.
        if (started) return super.onStartCommand(intent, flags, startId)
        started = true
        clinicId = DataPathDefault.clinicIdLoadFromXml(applicationContext)
        var selectDelay: Long = 5000
        try {
            // Values below 1000 ms are raised to 1000, e.g. "200" gives 1000. A non-numeric string
            // throws, and the 5000 ms default stays.
            selectDelay = applicationContext.resources.getString(R.string.comm_service_sending_delay)
                .toLong().coerceAtLeast(1000)
        } catch (ex: Exception) {
            // при некорректном значении остаётся интервал по умолчанию
        }
        db = ApplicationDataManager.getInstance(applicationContext).database
        service = ApiClient.getService(applicationContext)
        clinicRepository = ClinicRepository.getInstance(applicationContext)
        // Inside the runBlocking block `this` is the CoroutineScope, so the service is captured here
        // for the stopper call.
        val self = this
        // Each tick waits for its pass, so the fixed delay counts from the end of the network
        // checks and passes do not overlap.
        timer.scheduleWithFixedDelay({
            runBlocking(self.scope.coroutineContext) {
                val data = getDataToResend()
                // An empty list goes straight to the stopper.
                if (data.auth!!.isNotEmpty()) {
                    SLogger.w(TAG, "На обработку попало " + data.auth.count() + " запросов авторизации")
                    data.auth.forEach {
                        checkAuth(it.patientId, it.guid)
                        // Items are checked one by one, since checkAuth suspends, so the stopper
                        // runs only after the last request of this pass has been handled.
                        if(it == data.auth[data.auth.count() - 1]) {
                            val serviceStopper = ServiceStopper.getInstance()
                            if(serviceStopper !== null) {
                                serviceStopper.stopServiceIfQueueIsEmpty(self, clinicId, AUTHORIZATION, data)
                            }
                        }
                    }
                }
                else ServiceStopper.getInstance()?.stopServiceIfQueueIsEmpty(self, clinicId, AUTHORIZATION, data)
            }
        }, selectDelay, selectDelay, TimeUnit.MILLISECONDS)
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Выполняет проверку статуса авторизации на сервере.
     *
     * Отправляет запрос с GUID заявки, получает результат,
     * обновляет локальную базу данных и отправляет broadcast.
     *
     * При успешной авторизации:
     * - Сохраняет данные пациента в БД
     * - Регистрирует устройство для push-уведомлений
     *
     * При отклонении:
     * - Сохраняет причину отклонения
     *
     * @param patientId Идентификатор пациента
     * @param guid GUID заявки для проверки
     */
    suspend fun checkAuth(patientId: Int, guid: String) {
        var errorMessage: String? = null
        var finish = false
        var success = false

        try {
            val result = service.checkAuthorization(ActionGUID(guid))

            finish = result.processed
            // A reply without a clinic or patient, or with ClinicId zero or below, is stored as
            // finished even when the server reported it unprocessed.
            if (result.clinic == null
                    || result.patient == null
                    || result.clinic.ClinicId <= 0)
            {
                errorMessage = "Техническая ошибка. Попробуйте авторизоваться позже."
                success = false
                finish = true
            }
            else if (!result.processed) {
                errorMessage = result.message
                success = false
            }
            else if (!result.success) {
                errorMessage = "Авторизация отклонена клиникой."
                if (result.message != null)
                    errorMessage += "\n" + result.message
                success = false
            }
            else {
                // Patient data is written before the clinic lookup, so it stays saved even when
                // the clinic turns out to be unknown.
                addOrEditPatient(patientId, result.patient)
                val clinic = clinicRepository.getClinic(result.clinic.ClinicId)
                if (clinic == null) {
                    errorMessage = "Техническая ошибка. Попробуйте начать регистрацию заново."
                    success = false
                }
                else {
                    db.AddPatientInClinic(patientId, clinic.medOrgId, result.clinic.Barcode, result.clinic.IsInetReception)

                    // result.patient.Phone was replaced in addOrEditPatient with the main user's
                    // phone, because the same object is passed there. A null Firebase token throws
                    // here and lands in the generic catch after AddPatientInClinic has already
                    // run.
                    val device = RegisterDeviceRequest(clinic.medOrgId,
                            result.clinic.Barcode,
                            result.patient.Phone,
                            FirebaseMessageService.getFirebaseToken(applicationContext)!!,
                            applicationContext.packageName)
                    service.registerDevice(device)

                    errorMessage = result.patient.FIO() + " авторизовался в " + clinic.name
                    success = true
                }
            }

            db.EditAuthenticationInformationAt(clinicId, patientId, finish, success, errorMessage)
            sendBroadcastAuthorizationResult(patientId, errorMessage, finish)
        }
        catch (ex: HttpException) {
            // On 401 no state and no message are written for this request.
            if (ex.code() == 401) {
            }
            else {
                Log.e(TAG, "Auth check request failed: " + ex)
                errorMessage = "Не удалось выполнить запрос авторизации. Пожалуйста, повторите попытку позже."
                finish = true
                db.EditAuthenticationInformationAt(clinicId, patientId, finish, success, errorMessage)
            }
        }
        catch (ex: Exception) {
            if (ex is CancellationException) throw ex
            Log.e(TAG, "Unable to perform auth check request: " + ex)
            errorMessage = "Не удалось выполнить запрос авторизации. Пожалуйста, повторите попытку позже."
            finish = true
            db.EditAuthenticationInformationAt(clinicId, patientId, finish, success, errorMessage)
        }
        finally {
            // Every final outcome that carries text, including the success text, is stored as a
            // notification and pushed. The text of a request still waiting only goes to the broadcast.
            if (errorMessage != null && finish) {
                val notif = addNotificationToDatabase(errorMessage, errorMessage)
                pushNotification(notif)
            }
        }
    }

    /**
     * Находит пациента в БД или добавляет нового, после чего
     * обновляет его данные и делает текущим пользователем.
     *
     * @param patient Данные пациента для добавления
     * @return Добавленный или существующий пациент
     */
    private fun addPatientIfNotExist(patient: UserDataModel): UserDataModel {
        var existPatient = db.FindPatient(patient)
        if (existPatient == null)
            existPatient = db.AddPatient(patient)
        // Taking the stored ID and role makes EditPatient update the existing row instead of
        // adding another.
        patient.PatientId = existPatient!!.PatientId
        patient.Role = existPatient.Role
        db.EditPatient(patient)
        db.SelectUser(patient.PatientId)
        return existPatient
    }

    /**
     * Обновляет данные пациента в локальной БД.
     *
     * Если пациента нет в БД, добавляет нового.
     *
     * @param patientId Идентификатор пациента
     * @param patient Новые данные пациента
     */
    private fun addOrEditPatient(patientId: Int, patient: UserDataModel) {
        val patientTmp = db.ReadPatient(patientId)
        val patientAuth = db.mainUser
        // The phone comes from the main user and is null when there is none.
        patient.Phone = patientAuth?.Phone
        if (patientTmp == null) {
            addPatientIfNotExist(patient)
        }
        else {
            db.updatePatient(patientId, patient)
        }
    }

    private fun sendBroadcastAuthorizationResult(patienId: Int, message: String?, finish: Boolean) {
        // The patient ID is appended, so listeners must register this exact string with the same
        // suffix.
        val actionData = ClinicBottomWaitingAuthenticationFragment.RESULT_ACTION + patienId
        val intent = Intent()
        // Delivery is limited to this app's package.
        intent.setPackage(packageName)
        intent.action = actionData
        intent.putExtra("MESSAGE", message)
        intent.putExtra("FINISH", finish)
        sendBroadcast(intent)

        val updateUIIntent = Intent()
        updateUIIntent.setPackage(packageName)
        updateUIIntent.action = UPDATE_UI_BROADCAST
        sendBroadcast(updateUIIntent)
    }

    private fun pushNotification(notif: NotificationApp) {
        PushNotificationHelper.sendPushNotification(applicationContext, notif)
    }

    private fun addNotificationToDatabase(message: String, memorandum: String): NotificationApp {
        val now = DateTimeHelper().setDateTimeNowWithoutTimeZone()
        val notif = NotificationApp(clinicId, 0, "Авторизация", message, now.toString(), null, false, false,
                NotificationType.AuthorizationResult, memorandum, 0, 0, "", false, 0, 0)
        // The ID returned by the insert is set on the object, so the pushed notification carries
        // the stored ID.
        val newId = db.AddNotification(notif).toInt()
        notif.notificationId = newId
        val broadcast = Intent()
        broadcast.setPackage(packageName)
        broadcast.action = "NOTIFICATION_RECEIVED"
        sendBroadcast(broadcast)
        return notif
    }

    companion object {
        const val UPDATE_UI_BROADCAST = "ru.jalnezo.simedpatientcommon.clinics.authentication.AUTHORIZATION_RESULT_UPDATE_UI"
    }
}
