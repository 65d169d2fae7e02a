/*
 * Click listener that dismisses the dialog passed to its constructor, whichever view was clicked.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import android.app.Dialog
import android.view.View

internal class DismissOnClickListener(
        private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
