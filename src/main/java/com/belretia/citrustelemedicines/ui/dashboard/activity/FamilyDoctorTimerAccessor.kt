package com.belretia.citrustelemedicines.ui.dashboard.activity

import android.os.CountDownTimer

/**
 * get and set read and write the activity's x directly; name and signature are fixed strings.
 */
internal class FamilyDoctorTimerAccessor(private val activity: FamilyDoctorActivity) {
    val name: String = "x"

    val owner get() = FamilyDoctorActivity::class

    val signature: String = "getX()Landroid/os/CountDownTimer;"

    fun get(): CountDownTimer = activity.x

    fun set(value: CountDownTimer) {
        activity.x = value
    }
}
