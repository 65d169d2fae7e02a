package com.galrizo.ui.liveMeeting.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.belretia.citrustelemedicines.R

/**
 * A patient record the specialist shows during a consultation: a titled screen that lists the
 * record's entries, or says that there are none.
 */
abstract class RecordsFragment : Fragment(R.layout.fragment_records) {

    abstract val title: String

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvRecordsTitle).text = title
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
