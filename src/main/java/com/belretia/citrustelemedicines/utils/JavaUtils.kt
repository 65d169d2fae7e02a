package com.belretia.citrustelemedicines.utils

object JavaUtils {

    /** True for null, "" and text of only blanks. */
    @JvmStatic
    fun isEmptyString(text: String?): Boolean = text == null || text.trim().isEmpty()
}
