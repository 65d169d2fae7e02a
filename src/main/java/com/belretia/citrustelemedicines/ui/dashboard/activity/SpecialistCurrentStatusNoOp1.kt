/*
 * Singleton zero-argument callback whose invoke body is empty, doing nothing.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

internal object SpecialistCurrentStatusNoOp1 : () -> Unit {
    override fun invoke() {

    }
}
