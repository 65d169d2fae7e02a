package com.belretia.citrustelemedicines.ui.bookappointment.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belretia.citrustelemedicines.R
import com.galrizo.ui.dashboard.model.profile.response.SpecialistProfile

/**
 * Lists a specialist's free slots for the chosen service. Tapping a slot opens payment for a
 * scheduled appointment in it.
 */
class FreeSlotListActivity : AppCompatActivity() {
    var specialistId: String = ""
    var serviceId: String = ""
    var specialistProfile: SpecialistProfile? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_free_slot_list)
        specialistId = intent.getStringExtra("specialistID").toString()
        // The login path hands on no "serviceId"; it stays empty then.
        serviceId = intent.getStringExtra("serviceId") ?: ""
        specialistProfile = intent.getSerializableExtra("specialistProfile") as SpecialistProfile?
        showNoData()
    }

    private fun showNoData() {
        val hasSlots = findViewById<LinearLayout>(R.id.llFreeSlots).childCount != 0
        findViewById<TextView>(R.id.tvNoSlots).visibility = if (hasSlots) View.GONE else View.VISIBLE
    }

    /**
     * Adds one slot row; freeSlot is the slot's id as the payment screen sends it.
     */
    fun addSlotView(freeSlot: String, date: String, time: String) {
        val row = LayoutInflater.from(this)
            .inflate(R.layout.row_free_slot, findViewById<LinearLayout>(R.id.llFreeSlots), false)
        row.findViewById<TextView>(R.id.tvSlotDate).text = date
        row.findViewById<TextView>(R.id.tvSlotTime).text = time
        row.setOnClickListener {
            openPayment(freeSlot, date, time)
        }
        findViewById<LinearLayout>(R.id.llFreeSlots).addView(row)
        showNoData()
    }

    private fun openPayment(freeSlot: String, date: String, time: String) {
        val intent = Intent(this, PaymentBookAppointmentActivity::class.java)
        intent.putExtra("freeSlot", freeSlot)
        intent.putExtra("date", date)
        intent.putExtra("time", time)
        intent.putExtra("AppointmentType", "Scheduled Appointment")
        intent.putExtra("serviceId", serviceId)
        intent.putExtra("specialistProfile", specialistProfile)
        startActivity(intent)
    }
}
