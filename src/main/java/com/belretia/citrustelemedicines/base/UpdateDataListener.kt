package com.belretia.citrustelemedicines.base

/**
 * Receives the item chosen in a bottom sheet, with the position the sheet was opened for.
 */
interface UpdateDataListener {
    fun onUpdate(position: Int, data: Any)
}
