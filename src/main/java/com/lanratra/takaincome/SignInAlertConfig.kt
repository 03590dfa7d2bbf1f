/*
 * Function object that configures an Anko alert so that its yes button starts the activity's
 * sign-in flow.
 */
package com.lanratra.takaincome

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

class SignInAlertConfig(private val activity: MainActivity) : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<DialogInterface>){
        builder.positiveButton(android.R.string.yes){
            activity.startSignIn()
        }
    }

}
