/*
 * Facebook share callback that rewards a successful post. It first sets the user's entry under
 * "shared" to Shared(true), and only once that write succeeds does it write the current points
 * plus 50 to the user's entry in the activity's database.
 */
package com.lanratra.takaincome

import android.widget.Toast
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.lanratra.takaincome.models.Money
import com.lanratra.takaincome.models.Shared
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

class ShareCallback(
    private val activity: MainActivity
) : FacebookCallback<Sharer.Result?>{
    override fun onSuccess(result: Sharer.Result?) {
                           // Mark the user as having shared, then reward 50 points
                           FirebaseDatabase.getInstance()
                            .getReference("shared")
                            .child(FirebaseAuth.getInstance().currentUser?.uid)
                            .setValue(Shared(true))
                            .addOnSuccessListener {
                                // The reward write is not awaited, so the toast appears as soon as
                                // the write is issued, whether or not the new balance is stored.
                                activity.database.child(FirebaseAuth.getInstance().currentUser?.uid)
                                    .setValue(Money(activity.point.value + 50.0))
                                Toast.makeText(activity, "Posted Successfully", Toast.LENGTH_SHORT)
                                    .show()
                            }
    }

    override fun onCancel() {

    }

    override fun onError(error: FacebookException?) {
      
    }
}
