// Small working replacement for the parts of Anko (not served) that the app calls: an alert built
// on the platform's AlertDialog, and starting an activity with string extras.
package org.jetbrains.anko

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent

interface AlertBuilder<out D : DialogInterface> {
    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun show(): D
}

fun Context.alert(
    message: CharSequence,
    title: CharSequence? = null,
    init: ((AlertBuilder<DialogInterface>) -> Unit)? = null
): AlertBuilder<DialogInterface> {
    val builder = AlertDialog.Builder(this).setMessage(message).setTitle(title)
    val alert = object : AlertBuilder<DialogInterface> {
        override fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
            builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
        }

        override fun show(): DialogInterface = builder.show()
    }
    init?.invoke(alert)
    return alert
}

/**
 * Takes only string extras, where Anko's startActivity takes Pair<String, Any?> of many value
 * types.
 */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, String>) {
    val intent = Intent(this, T::class.java)
    params.forEach { (key, value) -> intent.putExtra(key, value) }
    startActivity(intent)
}
