/*
 * Int-taking function object that ignores its argument; ResponseFailureDialog passes it.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

internal object NoOpIntAction : (Int) -> Unit {
    operator override fun invoke(any: Int) {
    }
}
