package com.galrizo.ui.bookappointment.model.response.myprescription

import com.belretia.citrustelemedicines.base.BaseData

/**
 * A row of a table list; the wallet list casts its clicked rows to it and reads nothing.
 */
class Appointments : BaseData
