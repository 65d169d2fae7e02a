package com.belretia.citrustelemedicines.ui.dashboard.activity

import android.os.CountDownTimer

/**
 * get and set read and write the activity's timer directly; name and signature are fixed strings.
 */
internal class FamilyDoctorTimerAccessor(private val activity: FamilyDoctorActivity) {
    val name: String = "timer"

    val owner get() = FamilyDoctorActivity::class

    val signature: String = "getTimer()Landroid/os/CountDownTimer;"

    fun get(): CountDownTimer = activity.timer

    fun set(value: CountDownTimer) {
        activity.timer = value
    }
}
