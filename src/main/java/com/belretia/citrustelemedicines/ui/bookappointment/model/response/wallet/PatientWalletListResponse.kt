package com.belretia.citrustelemedicines.ui.bookappointment.model.response.wallet

import com.cyteza.easytouchind.ui.bottomSheet.CommonModel
import com.google.gson.annotations.SerializedName

/**
 * The wallets that can pay for a service, as text/value choices for the bottom sheet.
 */
data class PatientWalletListResponse(
    @SerializedName("Message") val message: String,
    @SerializedName("Response") val response: Response?
) {
    data class Response(
        @SerializedName("PatientWalletList") val patientWalletList: List<CommonModel>?
    )
}
