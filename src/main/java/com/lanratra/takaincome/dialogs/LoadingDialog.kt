/*
 * Shows a waiting message in a ProgressDialog that the back key and outside taps cannot dismiss,
 * so whoever shows it must dismiss it.
 */
package com.lanratra.takaincome.dialogs

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.app.DialogFragment

class LoadingDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        val dialog = ProgressDialog(activity)
        dialog.setMessage("অপেক্ষা করুন…")
        return dialog
    }
}
