// Stand-in for FirebaseUI Auth (not served). The sign-in screen is not rebuilt: the intent names
// the chosen providers, and the result intent carries the error code that IdpResponse reads.
package com.firebase.ui.auth

import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth

class AuthUI private constructor() {

    fun createSignInIntentBuilder() = SignInIntentBuilder()

    /**
     * Only clears the current user and returns an already-finished task. The real AuthUI.signOut
     * also signs out of identity providers such as Google and Facebook, and finishes
     * asynchronously.
     */
    fun signOut(context: Context): Task<Void> {
        FirebaseAuth.getInstance().currentUser = null
        return Tasks.forResult(null)
    }

    class SignInIntentBuilder {
        private val intent = Intent(ACTION_SIGN_IN)

        fun setAvailableProviders(providers: List<IdpConfig>) = apply {
            intent.putStringArrayListExtra(EXTRA_PROVIDERS, ArrayList(providers.map { it.providerId }))
        }

        fun setIsSmartLockEnabled(enabled: Boolean) = apply { intent.putExtra(EXTRA_SMART_LOCK, enabled) }

        fun build() = intent
    }

    class IdpConfig private constructor(val providerId: String) {
        class Builder(private val providerId: String) {
            fun build() = IdpConfig(providerId)
        }
    }

    companion object {
        const val ACTION_SIGN_IN = "com.firebase.ui.auth.SIGN_IN"
        const val EXTRA_PROVIDERS = "providers"
        const val EXTRA_SMART_LOCK = "smartLock"
        private val instance = AuthUI()
        fun getInstance() = instance
    }
}

class IdpResponse(val errorCode: Int) {
    companion object {
        const val EXTRA_ERROR_CODE = "errorCode"

        /** Null when the screen sent no data back (the user left it). */
        fun fromResultIntent(data: Intent?) = data?.let { IdpResponse(it.getIntExtra(EXTRA_ERROR_CODE, 0)) }
    }
}
