package com.belretia.citrustelemedicines.ui.bookappointment.model.response.wallet

import com.cyteza.easytouchind.ui.bottomSheet.CommonModel
import com.google.gson.annotations.SerializedName

/**
 * One page of wallet transactions and the clinics the patient can filter them by.
 */
data class WalletListResponse(
    @SerializedName("Message") val message: String,
    @SerializedName("Response") val response: Response?
) {
    data class Response(
        @SerializedName("PatientClinicList") val patientcliniclist: List<CommonModel>?,
        @SerializedName("GetPatientWalletList") val getPatientWalletList: List<GetPatientWallet>?
    )
}
