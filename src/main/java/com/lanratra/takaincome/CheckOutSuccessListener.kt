/*
 * Handles the server reply to a cash-out. Any reply other than "error" deducts points from the
 * user's balance in the database, and every path dismisses the loading dialog and shows a toast.
 */
package com.lanratra.takaincome

import android.widget.Toast
import com.android.volley.Response
import com.lanratra.takaincome.dialogs.LoadingDialog
import com.lanratra.takaincome.models.Money
import com.google.firebase.auth.FirebaseAuth

class CheckOutSuccessListener(
    private val activity: MainActivity,
    private val amount: Int,
    private val loadingDialog: LoadingDialog
): Response.Listener<String> {
    override fun onResponse(response: String?) {
        // The deduction is maxCashOut × amount / per100 in doubles. For example, maxCashOut 1000,
        // per100 100 and amount 50 take 500.0 off the current point value.
        if (response!="error"){
            // Deduct the points worth the cashed-out amount
            activity.database.child(FirebaseAuth.getInstance().currentUser?.uid)
                .setValue(Money(activity.point.value - (activity.maxCashOut.toDouble()*amount / activity.per100.toDouble())))
                .addOnSuccessListener {
                    loadingDialog.dismiss()
                    Toast.makeText(activity,"ক্যাশ আউট সম্পন্ন হয়েছে",Toast.LENGTH_SHORT).show()
                }.addOnFailureListener {
                    loadingDialog.dismiss()
                    Toast.makeText(activity,"সম্পন্ন হয় নি আবার চেষ্টা করুন",Toast.LENGTH_SHORT).show()
                }
        }else{
            loadingDialog.dismiss()
            Toast.makeText(activity,"একমাসে কেবল একবারই ক্যাশ আউট করতে পারবেন",Toast.LENGTH_SHORT).show()
        }
    }
}
