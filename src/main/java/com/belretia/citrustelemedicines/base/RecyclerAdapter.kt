/*
 * Rows are built for four item classes. getItemViewType returns the row's layout resource id as
 * the view type, so onCreateViewHolder inflates that id directly. onBindViewHolder checks the
 * item's class again to fill the row. Taps go through report, which looks up the holder's current
 * position and hands that list item back as BaseData. Wallet rows set no click listener, so they
 * never report a tap.
 */
package com.belretia.citrustelemedicines.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belretia.citrustelemedicines.R
import com.belretia.citrustelemedicines.ui.bookappointment.model.response.wallet.GetPatientWallet
import com.belretia.citrustelemedicines.ui.dashboard.model.profile.response.PartnerClinic
import com.cyteza.easytouchind.ui.bottomSheet.CommonModel
import com.galrizo.ui.bookappointment.model.response.myappointment.Appointment
import com.galrizo.utils.blink

/**
 * One adapter for the app's simple lists; each item's class picks its row layout. The list is
 * kept, not copied, so callers change it in place and notify.
 */
class RecyclerAdapter<T>(
    private val context: Context,
    private val list: List<T>,
    private val onItemClickListener: OnItemClickListener
) : RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {

    /** action names the tapped action for rows that have several; other rows send "". */
    interface OnItemClickListener {
        /**
         * position is the holder's adapter position at the moment of the tap, and data is the list
         * item at that position.
         */
        fun onItemClick(view: View, position: Int, data: BaseData, action: String)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = list.size

    /**
     * Any other item class throws here, and RecyclerView asks for the view type before it creates
     * or binds a row, so an unsupported item fails as soon as it is laid out.
     */
    override fun getItemViewType(position: Int): Int = when (list[position]) {
        is CommonModel -> R.layout.row_common
        is Appointment -> R.layout.row_appointment
        is GetPatientWallet -> R.layout.row_wallet
        is PartnerClinic -> R.layout.row_partner_clinic
        else -> throw IllegalArgumentException("No row layout for ${list[position]}")
    }

    /**
     * viewType is the layout id chosen above; attachToRoot is false because RecyclerView attaches
     * the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = holder.itemView
        // This when has no else branch; a class it does not match never gets here, because
        // getItemViewType has already thrown for it.
        when (val item = list[position]) {
            is CommonModel -> {
                row.findViewById<TextView>(R.id.tvCommonText).text = item.text
                // The position is read when the row is tapped, not captured here, because a
                // recycled or moved holder's bind-time position can be stale.
                row.setOnClickListener { report(holder, it, "") }
            }
            is Appointment -> bindAppointment(holder, item)
            is GetPatientWallet -> {
                row.findViewById<TextView>(R.id.tvWalletDate).text = item.transactionDate
                row.findViewById<TextView>(R.id.tvWalletClinic).text = item.clinicName
                row.findViewById<TextView>(R.id.tvWalletCredit).text = item.credit
                row.findViewById<TextView>(R.id.tvWalletDebit).text = item.debit
            }
            is PartnerClinic -> {
                row.findViewById<TextView>(R.id.tvPartnerName).text = item.Name
                row.findViewById<TextView>(R.id.tvPartnerCity).text = item.City
                row.findViewById<TextView>(R.id.tvPartnerPhone).text = item.telephoneNo
                row.setOnClickListener { report(holder, it, "") }
            }
        }
    }

    /**
     * The live button shows while go-live is enabled: it offers an instant consult ("instant")
     * until the doctor starts the meeting, then blinks and joins it ("goToMeeting").
     */
    private fun bindAppointment(holder: ViewHolder, item: Appointment) {
        val row = holder.itemView
        row.findViewById<TextView>(R.id.tvAppointmentSpecialist).text = item.specialistName
        // listOfNotNull drops a null part, so a row with only a date shows just the date with no
        // trailing space, and a row with neither shows empty text.
        row.findViewById<TextView>(R.id.tvAppointmentDateTime).text =
            listOfNotNull(item.appointmentDate, item.appointmentTime).joinToString(" ")
        row.findViewById<TextView>(R.id.tvAppointmentType).text = item.appointmentType
        row.findViewById<TextView>(R.id.tvAppointmentStatus).text = item.appointmentStatus
        row.findViewById<TextView>(R.id.tvAppointmentBusy).visibility =
            if (item.isBusyDoctor) View.VISIBLE else View.GONE

        val btnLive = row.findViewById<Button>(R.id.btnAppointmentLive)
        btnLive.visibility = if (item.isGoliveEnable) View.VISIBLE else View.GONE
        // The label follows isBlink alone, while visibility follows isGoliveEnable, so a hidden
        // button can still carry either label.
        btnLive.text = context.getString(if (item.isBlink) R.string.str_join_consultation else R.string.str_consult_now)
        // blink is called on every bind with the combined flag, so a recycled button is given
        // false for rows that are not live.
        btnLive.blink(item.isGoliveEnable && item.isBlink)
        btnLive.setOnClickListener {
            // The action is chosen from the item captured at bind time, matching the label shown.
            report(holder, it, if (item.isBlink) "goToMeeting" else "instant")
        }
        row.findViewById<Button>(R.id.btnAppointmentOptions).setOnClickListener { report(holder, it, "popUp") }
    }

    private fun report(holder: ViewHolder, view: View, action: String) {
        // NO_POSITION means the row is no longer in the adapter (for example while it is being
        // removed), so that tap is dropped.
        val position = holder.bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION) {
            // The cast throws ClassCastException for an item whose class does not implement
            // BaseData.
            onItemClickListener.onItemClick(view, position, list[position] as BaseData, action)
        }
    }
}
