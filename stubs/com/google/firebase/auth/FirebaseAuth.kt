// Stand-in for Firebase Authentication (not served): who is signed in. Sign-in services are not
// rebuilt; the current user is set only by whoever plays the sign-in screen (a test), and cleared
// by AuthUI.signOut.
package com.google.firebase.auth

import android.net.Uri

class FirebaseAuth private constructor() {
    /**
     * Writable here; in the real SDK it is read-only.
     */
    var currentUser: FirebaseUser? = null

    companion object {
        private val instance = FirebaseAuth()
        fun getInstance() = instance
    }
}

class FirebaseUser(
    val uid: String,
    val email: String? = null,
    val phoneNumber: String? = null,
    val photoUrl: Uri? = null
)

object EmailAuthProvider { const val PROVIDER_ID = "password" }

object PhoneAuthProvider { const val PROVIDER_ID = "phone" }

object GoogleAuthProvider { const val PROVIDER_ID = "google.com" }

object FacebookAuthProvider { const val PROVIDER_ID = "facebook.com" }
