/*
 * Zero-argument function object whose invoke does nothing at all.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

internal object NoOpSecondAction : () -> Unit {
    operator override fun invoke() {
    }
}
