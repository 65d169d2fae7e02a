package com.belretia.citrustelemedicines.ui.bookappointment.model.response.wallet

import com.belretia.citrustelemedicines.base.BaseData
import com.google.gson.annotations.SerializedName

/**
 * One wallet transaction, a row of the My Wallet table. Amounts stay text as sent.
 */
data class GetPatientWallet(
    @SerializedName("TransactionDate") val transactionDate: String?,
    @SerializedName("ClinicName") val clinicName: String?,
    @SerializedName("Credit") val credit: String?,
    @SerializedName("Debit") val debit: String?
) : BaseData
