/*
 * Holds one record that Gson fills from the capitalized JSON keys, with keys missing from the JSON
 * keeping their initializer defaults.
 */
package com.cyteza.easytouchind.ui.bottomSheet

import com.belretia.citrustelemedicines.base.BaseData
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CommonModel : Serializable, BaseData {
    @SerializedName("Text")
    var text: String = ""

    @SerializedName("Disabled")
    var disabled: Boolean = false

    @SerializedName("Selected")
    var selected: Boolean = false

    @SerializedName("Value")
    var value: String = ""

    /**
     * Declared as Any?, so Gson stores whatever JSON shape arrives here.
     */
    @SerializedName("Group")
    var group: Any? = null
}
