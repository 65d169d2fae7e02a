/*
 * Holds four lists of BaseDataModel entries, each filled by Gson from the JSON key in its
 * annotation, so a property can be renamed without changing the key it reads.
 */
package com.galrizo.ui.loginSignup.model.response.create

import com.belretia.citrustelemedicines.base.BaseData
import com.cyteza.easytouchind.ui.bottomSheet.CommonModel as BaseDataModel
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Java serialization of an instance also writes the four lists, so their elements must be
 * serializable for it to succeed.
 */
data class Response(
    @SerializedName("CountryList")                  var CountryList: List<BaseDataModel>,
    @SerializedName("Salutation")                     var Salutation: List<BaseDataModel>,
    @SerializedName("Gender")                     var Gender: List<BaseDataModel>,
    @SerializedName("TimeZoneInfo")                     var TimeZoneInfo: List<BaseDataModel>


) : BaseData, Serializable
