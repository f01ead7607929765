/*
 * Declares the clinic server's HTTP API for Retrofit. Every call is a suspending POST with a JSON
 * body, relative to the base URL that ApiClient supplies. The calls cover device registration,
 * phone confirmation and authorization, profile deletion, clinic reference data, patient data
 * keyed by barcode, booking, and polling of action results. Methods without a return type only
 * need a successful response. Retrofit throws HttpException on non-2xx codes, and callers such as
 * ActionsService catch it.
 */
package ru.jalnezo.simedpatientcommon.core.api

import retrofit2.http.Body
import retrofit2.http.POST
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.serviceSelection.ServiceModel
import ru.jalnezo.simedpatientcommon.core.api.requests.ConfirmPhoneRequest
import ru.jalnezo.simedpatientcommon.core.api.requests.CreateAuthorizationRequest
import ru.jalnezo.simedpatientcommon.core.api.requests.CreateRecordRequest
import ru.jalnezo.simedpatientcommon.core.api.requests.DeleteUserRequest
import ru.jalnezo.simedpatientcommon.core.api.requests.FreeSlotsRequest
import ru.jalnezo.simedpatientcommon.core.api.requests.GetActionResultsRequest
import ru.jalnezo.simedpatientcommon.core.api.requests.MedorgInfoRequest
import ru.jalnezo.simedpatientcommon.core.api.requests.PatientBarcodeRequest
import ru.jalnezo.simedpatientcommon.core.api.requests.PhoneCodeRequest
import ru.jalnezo.simedpatientcommon.core.api.requests.RegisterDeviceRequest
import ru.jalnezo.simedpatientcommon.core.api.requests.TaxCertificateRequest
import ru.jalnezo.simedpatientcommon.core.api.responses.ActionResult
import ru.jalnezo.simedpatientcommon.core.api.responses.AuthorizationClinic
import ru.jalnezo.simedpatientcommon.core.api.responses.CheckAuthorizationResponse
import ru.jalnezo.simedpatientcommon.core.api.responses.ConfirmPhoneResponse
import ru.jalnezo.simedpatientcommon.core.api.responses.CreateRecordResponse
import ru.jalnezo.simedpatientcommon.core.api.responses.FreeSlot
import ru.jalnezo.simedpatientcommon.core.api.responses.GetClientCardInfoResponse
import ru.jalnezo.simedpatientcommon.core.api.responses.PhoneCodeResponse
import ru.jalnezo.simedpatientcommon.core.api.responses.WorkersResponse
import ru.jalnezo.simedpatientcommon.core.entities.ActionGUID
import ru.jalnezo.simedpatientcommon.core.entities.Branch
import ru.jalnezo.simedpatientcommon.core.entities.Clinic
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel
import ru.jalnezo.simedpatientcommon.core.entities.Promotion
import ru.jalnezo.simedpatientcommon.core.entities.TaxCertificate
import ru.jalnezo.simedpatientcommon.core.entities.UserRecords
import ru.jalnezo.simedpatientcommon.profile.dms.DMSPolicy
import ru.jalnezo.simedpatientcommon.profile.dms.SendDMSDataRequest
import ru.jalnezo.simedpatientcommon.profile.newProfile.AddFamilyMemberRequest

interface ApiService {
    /**
     * Polls an authorization request using the GUID that createAuthorization returned.
     */
    @POST("api/check_authorization")
    suspend fun checkAuthorization(@Body request: ActionGUID): CheckAuthorizationResponse

    /**
     * Register and unregister share one body type, so the same fields identify the device in both.
     */
    @POST("api/register_device")
    suspend fun registerDevice(@Body request: RegisterDeviceRequest)

    @POST("api/unregister_device")
    suspend fun unregisterDevice(@Body request: RegisterDeviceRequest)

    /**
     * Sends the code that confirmPhoneCode then checks; the token that confirmPhoneCode returns is
     * sent in CreateAuthorizationRequest and DeleteUserRequest.
     */
    @POST("api/send_phone_code")
    suspend fun sendPhoneCode(@Body request: PhoneCodeRequest): PhoneCodeResponse

    @POST("api/confirm_phone_code")
    suspend fun confirmPhoneCode(@Body request: ConfirmPhoneRequest): ConfirmPhoneResponse

    /**
     * Returns an ActionGUID to poll with checkAuthorization, not the authorization result itself.
     */
    @POST("api/create_authorization")
    suspend fun createAuthorization(@Body request: CreateAuthorizationRequest): ActionGUID

    /**
     * First step of deletion: the response carries the code only in debug mode, and
     * confirmDeleteUser then repeats the request with the code filled in.
     */
    @POST("api/delete_user_request")
    suspend fun deleteUserRequest(@Body request: DeleteUserRequest): PhoneCodeResponse

    @POST("api/confirm_delete_user")
    suspend fun confirmDeleteUser(@Body request: DeleteUserRequest)

    /**
     * Clinic reference calls all take MedorgInfoRequest, which carries medorgId and branchId.
     */
    @POST("api/get_clinic")
    suspend fun getClinic(@Body request: MedorgInfoRequest): Clinic

    @POST("api/get_branches")
    suspend fun getBranches(@Body request: MedorgInfoRequest): List<Branch>

    @POST("api/get_workers")
    suspend fun getWorkers(@Body request: MedorgInfoRequest): WorkersResponse

    @POST("api/get_doctors")
    suspend fun getDoctors(@Body request: MedorgInfoRequest): List<DoctorModel>

    @POST("api/get_services")
    suspend fun getServices(@Body request: MedorgInfoRequest): List<ServiceModel>

    /**
     * Patient-scoped calls take PatientBarcodeRequest, so the patient's barcode for that medorgId
     * has to be known first.
     */
    @POST("api/get_dms_policies")
    suspend fun getDMSPolicies(@Body request: PatientBarcodeRequest): List<DMSPolicy>

    @POST("api/send_dms_data")
    suspend fun sendDMSData(@Body request: SendDMSDataRequest): DMSPolicy

    /**
     * Returns an AuthorizationClinic for the added member, the same shape that a successful
     * authorization returns.
     */
    @POST("api/add_family_member")
    suspend fun addFamilyMember(@Body request: AddFamilyMemberRequest): AuthorizationClinic

    @POST("api/remove_family_member")
    suspend fun removeFamilyMember(@Body request: PatientBarcodeRequest)

    @POST("api/get_client_card_info")
    suspend fun getClientCardInfo(@Body request: PatientBarcodeRequest): GetClientCardInfoResponse

    @POST("api/get_promotions")
    suspend fun getPromotions(@Body request: MedorgInfoRequest): List<Promotion>

    @POST("api/get_records")
    suspend fun getRecords(@Body request: PatientBarcodeRequest): UserRecords

    @POST("api/get_tax_certificates")
    suspend fun getTaxCertificates(@Body request: PatientBarcodeRequest): List<TaxCertificate>

    /**
     * Requests a certificate for one year and returns it as the same TaxCertificate type that
     * getTaxCertificates lists.
     */
    @POST("api/request_tax_certificate")
    suspend fun requestTaxCertificate(@Body request: TaxCertificateRequest): TaxCertificate

    /**
     * Feeds createRecord: a FreeSlot's date and one of its times become CreateRecordRequest.date
     * and time.
     */
    @POST("api/get_free_slots")
    suspend fun getFreeSlots(@Body request: FreeSlotsRequest): List<FreeSlot>

    /**
     * Returns the recordGUID that identifies the new booking.
     */
    @POST("api/create_record")
    suspend fun createRecord(@Body request: CreateRecordRequest): CreateRecordResponse

    /**
     * One batch call for many GUIDs; GUIDs with no entry in the list stay in ACTIONS and are asked
     * for again on the next pass.
     */
    @POST("api/get_action_results")
    suspend fun getActionResults(@Body request: GetActionResultsRequest): List<ActionResult>
}
