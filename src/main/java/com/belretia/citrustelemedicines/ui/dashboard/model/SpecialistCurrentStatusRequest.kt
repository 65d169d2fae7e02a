/*
 * Request model holding one integer specialist id, with no SerializedName override on its
 * property.
 */
package com.belretia.citrustelemedicines.ui.dashboard.model

data class SpecialistCurrentStatusRequest(
    val SpecialistId: Int
)
