package com.belretia.citrustelemedicines.base

import com.google.gson.annotations.SerializedName

/**
 * The plain server reply: a status word in Message ("Success" on success) and a text in Response.
 */
class BaseResponseModel {
    @SerializedName("Message")
    var message: String = ""

    @SerializedName("Response")
    var response: String = ""
}
