/*
 * Dismisses the dialog it was given on any click and ignores the clicked view.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import android.app.Dialog
import android.view.View

class DismissDialogClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }

}
