package com.galrizo.ui.liveMeeting.fragments

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.belretia.citrustelemedicines.R
import com.galrizo.ui.liveMeeting.model.history.request.PatientDocumentsRequest
import com.galrizo.utils.loadPreferences
import com.google.gson.JsonObject
import unnamed.ApiProvider
import unnamed.Network

/**
 * A patient record the specialist shows during a consultation: a titled screen that lists the
 * appointment's records of its kind (the title) from the server, or says that there are none.
 */
abstract class RecordsFragment : Fragment(R.layout.fragment_records) {

    abstract val title: String

    /** From the arguments, else from the meeting's intent. */
    val appointmentId: String?
        get() = arguments?.getString("appointmentId") ?: requireActivity().intent.getStringExtra("appointmentId")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvRecordsTitle).text = title
        loadRecords()
    }

    fun recordsRequest(documentType: String) = PatientDocumentsRequest().apply {
        uniqueKey = loadPreferences(requireContext(), "uniquekey")
        appointmentId = this@RecordsFragment.appointmentId
        this.documentType = documentType
    }

    open fun loadRecords() {
        Network.request(requireContext(), ApiProvider.provideApi().getPatientRecordsAsync(recordsRequest(title)),
            { showRows(if (it.message == "Success") it.response.map(::rowText) else emptyList()) },
            { showRows(emptyList()) }, {}, {})
    }

    /** One record as "name: value" lines. */
    open fun rowText(row: JsonObject) = row.entrySet().joinToString("\n") { "${it.key}: ${it.value.asString}" }

    fun showRows(rows: List<String>) {
        val view = view ?: return
        view.findViewById<ListView>(R.id.lvRecords).adapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, rows)
        view.findViewById<TextView>(R.id.tvRecordsEmpty).visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }
}

/**
 * Stores the given string arguments in the fragment's arguments bundle.
 */
fun <T : Fragment> T.withArguments(vararg arguments: Pair<String, String>): T {
    val bundle = Bundle()
    for (argument in arguments) {
        bundle.putString(argument.first, argument.second)
    }
    this.arguments = bundle
    return this
}
