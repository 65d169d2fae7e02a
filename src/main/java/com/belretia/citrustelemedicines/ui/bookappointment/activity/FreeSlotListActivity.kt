/*
 * onCreate reads the specialist, service and profile from the intent, shows the empty state, then
 * fetches the slots. Each slot in the reply becomes a row in llFreeSlots, and the empty-state text
 * is rechecked after every row is added. A tapped row passes its own id, date and time, together
 * with the service id and profile it was opened with, on to the payment screen.
 */
package com.belretia.citrustelemedicines.ui.bookappointment.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belretia.citrustelemedicines.R
import com.galrizo.ui.dashboard.model.BaseRequestModel
import com.galrizo.ui.dashboard.model.profile.response.SpecialistProfile
import com.galrizo.utils.hideProgress
import com.galrizo.utils.positiveButton
import com.galrizo.utils.returnJsonObject
import com.galrizo.utils.showDialog
import com.galrizo.utils.showProgress
import org.json.JSONArray
import unnamed.ApiProvider
import unnamed.Network
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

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
        // A missing "serviceId" stays empty.
        serviceId = intent.getStringExtra("serviceId") ?: ""
        // The cast is to a nullable type, so a missing extra gives null, while an extra of another
        // type throws ClassCastException.
        specialistProfile = intent.getSerializableExtra("specialistProfile") as SpecialistProfile?
        showNoData()
        // The container is empty at this point, so tvNoSlots stays visible until the first row is
        // added.
        callFreeSlots()
    }

    /** Lists the specialist's free slots from the server; on a failure OK asks again. */
    fun callFreeSlots() {
        val request = BaseRequestModel()
        request.id = specialistId
        // The arguments are, in order: the call, the success handler, the failure handler, then
        // two lambdas that call showProgress and hideProgress.
        Network.request(this, ApiProvider.provideApi().getFreeSlotsAsync(request = request), {
            // optJSONArray gives null when "Response" is missing or is not an array; the empty
            // array then adds no rows and leaves the no-data text showing.
            val slots = it.returnJsonObject().optJSONArray("Response") ?: JSONArray()
            for (i in 0 until slots.length()) {
                val slot = slots.getJSONObject(i)
                // getString throws JSONException if a slot lacks Id, Date or Time; rows added
                // before that slot stay on screen.
                addSlotView(slot.getString("Id"), slot.getString("Date"), slot.getString("Time"))
            }
        }, {
            // A timeout maps to str_timeout, an unknown host or a refused connection both map to
            // str_connection, and any other failure maps to str_fail.
            val message = when (it) {
                is SocketTimeoutException -> R.string.str_timeout
                is UnknownHostException, is ConnectException -> R.string.str_connection
                else -> R.string.str_fail
            }
            showDialog {
                setMessage(getString(message))
                // OK reruns the whole request with the same specialistId; no retry count is kept,
                // so every failure offers another retry.
                positiveButton(getString(R.string.str_ok)) { callFreeSlots() }
            }
        }, { showProgress() }, { hideProgress() })
    }

    private fun showNoData() {
        // Visibility is decided only from how many rows the container holds.
        val hasSlots = findViewById<LinearLayout>(R.id.llFreeSlots).childCount != 0
        findViewById<TextView>(R.id.tvNoSlots).visibility = if (hasSlots) View.GONE else View.VISIBLE
    }

    /**
     * Adds one slot row; freeSlot is the slot's id as the payment screen sends it.
     */
    fun addSlotView(freeSlot: String, date: String, time: String) {
        // The parent is passed so the row gets its layout params, and attachToRoot is false
        // because addView below attaches it.
        val row = LayoutInflater.from(this)
            .inflate(R.layout.row_free_slot, findViewById<LinearLayout>(R.id.llFreeSlots), false)
        row.findViewById<TextView>(R.id.tvSlotDate).text = date
        row.findViewById<TextView>(R.id.tvSlotTime).text = time
        // Each row's listener captures that row's own id, date and time.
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
        // A fixed type is sent because this screen only books scheduled appointments.
        intent.putExtra("AppointmentType", "Scheduled Appointment")
        intent.putExtra("serviceId", serviceId)
        // The profile is passed on exactly as it was received, and it may be null.
        intent.putExtra("specialistProfile", specialistProfile)
        startActivity(intent)
    }
}
