/*
 * Binds row_service rows from serviceList, and tag decides whether the checkbox shows and whether
 * taps do anything. selectedPosition is the only selection state, and it holds a position rather
 * than a service. Every tap rebinds all rows, so only the selected row's checkbox stays checked.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belretia.citrustelemedicines.R
import com.galrizo.ui.dashboard.model.profile.response.Services

/**
 * Lists a doctor's services with their fees. Tag 1 only lists them; tags 2 and 3 let one row be
 * selected: a tap selects it (or clears it when it was selected) and onSelect gets its position,
 * or -1 once nothing is selected.
 */
class CommanAdapter(
    private val context: Context,
    private val serviceList: ArrayList<Services>,
    private val tag: Int,
    private val onSelect: (Int) -> Unit
) : RecyclerView.Adapter<CommanAdapter.ViewHolder>() {

    /**
     * -1 means no row is selected; the value stays a plain position even if serviceList changes.
     */
    private var selectedPosition = -1

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cbService: CheckBox = view.findViewById(R.id.cbService)
        val tvServiceName: TextView = view.findViewById(R.id.tvServiceName)
        val tvServiceFee: TextView = view.findViewById(R.id.tvServiceFee)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_service, parent, false))

    override fun getItemCount(): Int = serviceList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val service = serviceList[position]
        holder.tvServiceName.text = service.serviceName
        holder.tvServiceFee.text = service.fees
        if (tag == 1) {
            holder.cbService.visibility = View.GONE
            // In list-only mode the row has no listener and is not clickable, so taps do nothing.
            holder.itemView.setOnClickListener(null)
            holder.itemView.isClickable = false
        } else {
            holder.cbService.visibility = View.VISIBLE
            // This is set on every bind because holders are recycled and keep their last checked
            // state.
            holder.cbService.isChecked = position == selectedPosition
            holder.itemView.setOnClickListener {
                val clicked = holder.bindingAdapterPosition
                if (clicked != RecyclerView.NO_POSITION) {
                    // Example: with row 2 selected, tapping row 2 gives -1, and tapping row 4
                    // gives 4.
                    selectedPosition = if (clicked == selectedPosition) -1 else clicked
                    // All rows are rebound so the previously selected row's checkbox clears.
                    notifyDataSetChanged()
                    // The callback gets the new value after the rebind is requested, so it sees -1
                    // when a tap cleared the selection.
                    onSelect(selectedPosition)
                }
            }
        }
    }
}
