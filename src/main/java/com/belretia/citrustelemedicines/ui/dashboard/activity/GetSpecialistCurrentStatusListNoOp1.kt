/*
 * Singleton zero-argument callback whose invoke does nothing at all.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

internal object GetSpecialistCurrentStatusListNoOp1 : () -> Unit {
    override fun invoke() {

    }
}
