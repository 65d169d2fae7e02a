/*
 * An empty no-argument action that does nothing when invoked.
 */
package com.belretia.citrustelemedicines.ui.bookappointment.fragment

private object EmptySpecialistStatusAction2 : () -> Unit {
    override fun invoke() {
    }
}
