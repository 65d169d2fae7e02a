package com.galrizo.service

import com.ablerhealth.ui.loginSignup.model.VerifyOTPRequest
import com.ablerhealth.ui.loginSignup.model.sendOTPRequest
import com.belretia.citrustelemedicines.base.BaseResponseModel
import com.belretia.citrustelemedicines.ui.bookappointment.model.response.wallet.PatientWalletListResponse
import com.belretia.citrustelemedicines.ui.bookappointment.model.response.wallet.WalletListResponse
import com.belretia.citrustelemedicines.ui.dashboard.model.CheckStatusResponse
import com.belretia.citrustelemedicines.ui.dashboard.model.SpecialistCurrentStatusRequest
import com.belretia.citrustelemedicines.ui.dashboard.model.SpecialistStatusResponse
import com.belretia.citrustelemedicines.ui.dashboard.model.city.CityResponse
import com.belretia.citrustelemedicines.ui.dashboard.model.familyPhyscian.FamilyPhyscianRequest
import com.belretia.citrustelemedicines.ui.liveMeeting.model.prescription.PrescprionEmailRequest
import com.belretia.citrustelemedicines.ui.liveMeeting.model.prescription.PrescprionRequest
import com.galrizo.ui.bookappointment.model.request.CancelAppointmentRequest
import com.galrizo.ui.bookappointment.model.request.ChangePasswordRequest
import com.galrizo.ui.bookappointment.model.request.InstantAppointment
import com.galrizo.ui.bookappointment.model.request.InvitationRequest
import com.galrizo.ui.bookappointment.model.request.MyAppointmentRequest
import com.galrizo.ui.bookappointment.model.request.SummaryConsultationRequest
import com.galrizo.ui.bookappointment.model.request.WalletByServiceIdRequest
import com.galrizo.ui.bookappointment.model.response.InvitationResponse
import com.galrizo.ui.bookappointment.model.response.myappointment.MyAppointmentResponse
import com.galrizo.ui.dashboard.model.BaseRequestModel
import com.galrizo.ui.dashboard.model.CurrentStatusRequestModel
import com.galrizo.ui.dashboard.model.doctors.response.SpecialistDoctorResponse
import com.galrizo.ui.dashboard.model.familydoc.response.FamilyDoctorResponse
import com.galrizo.ui.dashboard.model.profile.response.DoctorProfileResponse
import com.galrizo.ui.liveMeeting.model.history.request.CommonRequest
import com.galrizo.ui.liveMeeting.model.history.request.PatientDocumentsRequest
import com.galrizo.ui.liveMeeting.model.history.response.PatientDocumentsResponse
import com.galrizo.ui.liveMeeting.model.history.response.PatientRecordsResponse
import com.galrizo.ui.liveMeeting.model.history.response.anatomical.AnatomicalListResponse
import com.galrizo.ui.liveMeeting.model.sendMessage.SendMessageRequest
import com.galrizo.ui.liveMeeting.model.token.TokenResponse
import com.galrizo.ui.loginSignup.model.LoginRequest
import com.galrizo.ui.loginSignup.model.SignUpNewRequest
import com.galrizo.ui.loginSignup.model.SubmitFeedBackRequest

import kotlinx.coroutines.Deferred

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The clinic's mobile API. Every endpoint takes a JSON body and resolves under the base URL that
 * ApiProvider sets. ResponseBody is returned where the caller parses the JSON itself with
 * returnJsonObject.
 */
interface ApiService {

    @POST("Login")
    fun loginAsync(@Body request: LoginRequest): Deferred<ResponseBody>

    @POST("SendOTP")
    fun sendOTPAsync(@Body request: sendOTPRequest): Deferred<ResponseBody>

    @POST("VerifyOTP")
    fun verifyOTPAsync(@Body request: VerifyOTPRequest): Deferred<ResponseBody>

    @POST("PatientRegistration")
    fun patientRegistrationAsync(@Body body: SignUpNewRequest): Deferred<ResponseBody>

    @POST("PatientRegistrationwithEmail")
    fun PatientRegistrationwithEmailAsync(@Body body: SignUpNewRequest): Deferred<ResponseBody>

    /** Emails the account of EmailId a new password. */
    @POST("ForgotPassword")
    fun forgotPasswordAsync(@Body request: JSONObject): Deferred<ResponseBody>

    @POST("GetSelect")
    fun getSelectAsync(@Body body: JSONObject): Deferred<ResponseBody>

    @POST("GetCity")
    fun getCityAsync(@Body request: JSONObject): Deferred<CityResponse>

    @POST("GetAllFamilyphysician")
    fun getAllFamilyphysicianAsync(@Body request: FamilyPhyscianRequest): Deferred<FamilyDoctorResponse>

    @POST("GetSpecialistBySpeciality")
    fun getSpecialistBySpecialityAsync(@Body request: BaseRequestModel): Deferred<SpecialistDoctorResponse>

    @POST("GetSpecialistProfile")
    fun getSpecialistProfileAsync(@Body request: BaseRequestModel): Deferred<DoctorProfileResponse>

    /** The live status of every specialist of a speciality and type. */
    @POST("GetSpecialistCurrentStatus")
    fun getSpecialistCurrentStatusAsync(@Body request: CurrentStatusRequestModel): Deferred<SpecialistStatusResponse>

    /** Whether one specialist can be consulted now. */
    @POST("SpecialistCurrentStatus")
    fun specialistCurrentStatusAsync(@Body request: SpecialistCurrentStatusRequest): Deferred<CheckStatusResponse>

    @POST("InstantAppointment")
    fun instantAppointmentAsync(@Body request: InstantAppointment): Deferred<ResponseBody>

    @POST("GetPatientWalletListByServiceID")
    fun getPatientWalletListByServiceIDAsync(@Body request: WalletByServiceIdRequest): Deferred<PatientWalletListResponse>

    /** The free slots of the specialist named by Id, each with its Id, Date and Time. */
    @POST("GetFreeSlots")
    fun getFreeSlotsAsync(@Body request: BaseRequestModel): Deferred<ResponseBody>

    @POST("GetScheduleAppointmentConfirmedPayment")
    fun getScheduleAppointmentConfirmedPaymentAsync(@Body request: WalletByServiceIdRequest): Deferred<BaseResponseModel>

    @POST("GetInstantAppointmentConfirmedPayment")
    fun getInstantAppointmentConfirmedPaymentAsync(@Body request: WalletByServiceIdRequest): Deferred<BaseResponseModel>

    @POST("GetWalletList")
    fun getWalletList(@Body request: SummaryConsultationRequest): Deferred<WalletListResponse>

    @POST("SubmitFeedBack")
    fun submitFeedBack(@Body request: SubmitFeedBackRequest): Deferred<ResponseBody>

    @POST("ChangePassword")
    fun changePasswordAsync(@Body requestModel: ChangePasswordRequest): Deferred<BaseResponseModel>

    @POST("GetAppointment")
    fun getAppointmentAsync(@Body request: MyAppointmentRequest): Deferred<MyAppointmentResponse>

    @POST("CancelAppointment")
    fun cancelAppointmentAsync(@Body request: CancelAppointmentRequest): Deferred<ResponseBody>

    @POST("RefundAppointment")
    fun refundAppointmentAsync(@Body request: CancelAppointmentRequest): Deferred<ResponseBody>

    @POST("SendInvitationLink")
    fun sendInvitationLinkAsync(@Body request: InvitationRequest): Deferred<InvitationResponse>

    @POST("SendTextMessage")
    fun sendTextMessageAsync(@Body request: SendMessageRequest): Deferred<ResponseBody>

    /** The response holds the prescription's download URL. */
    @POST("DownloadPrescription")
    fun DownloadPrescriptionAsync(@Body request: InstantAppointment): Deferred<BaseResponseModel>

    /** The same endpoint as DownloadPrescriptionAsync, sent from the meeting screen. */
    @POST("DownloadPrescription")
    fun downloadPrescription(@Body request: PrescprionRequest): Deferred<BaseResponseModel>

    /** The response holds the consultation summary's download URL. */
    @POST("DownloadSummary")
    fun DownloadSummaryAsync(@Body request: InstantAppointment): Deferred<BaseResponseModel>

    @POST("SendPrescription")
    fun sendPrescription(@Body request: PrescprionEmailRequest): Deferred<ResponseBody>

    @POST("GetToken")
    fun getTokenAsync(@Body request: CommonRequest): Deferred<TokenResponse>

    @POST("GetPatientDocuments")
    fun getPatientDocumentsAsync(@Body request: PatientDocumentsRequest): Deferred<PatientDocumentsResponse>

    /** The appointment's records of one kind (DocumentType), each a row of named values. */
    @POST("GetPatientRecords")
    fun getPatientRecordsAsync(@Body request: PatientDocumentsRequest): Deferred<PatientRecordsResponse>

    @POST("GetAnatomical")
    fun getAnatomicalAsync(@Body request: PatientDocumentsRequest): Deferred<AnatomicalListResponse>
}
