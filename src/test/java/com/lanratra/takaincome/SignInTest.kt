/*
 * Tests sign-in and sign-out through the drawer. The test plays the sign-in screen by signing the
 * user in itself and delivering a result code. It checks which drawer items show and what is
 * stored at loginStatus/<uid>. It also covers the rule of one device per user, the error toasts,
 * and a balance that follows database changes.
 */
package com.lanratra.takaincome

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.support.design.widget.NavigationView
import android.view.View
import android.widget.TextView
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.lanratra.takaincome.models.Money
import com.lanratra.takaincome.models.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SignInTest : AppHarness() {
    /**
     * Drawer items that only a signed-in user sees.
     */
    private val signedIn = listOf(R.id.signOut, R.id.cash_out, R.id.transaction, R.id.share, R.id.dashboard)

    /** Plays the sign-in screen that the drawer's Sign in starts. */
    private fun MainActivity.signInThrough(resultCode: Int, data: Intent?) {
        drawer(R.id.signIn)
        val started = shadowOf(this).nextStartedActivityForResult
        assertEquals(AuthUI.ACTION_SIGN_IN, started.intent.action)
        // Providers are listed in this order: email, phone, Google, Facebook.
        assertEquals(listOf("password", "phone", "google.com", "facebook.com"),
            started.intent.getStringArrayListExtra(AuthUI.EXTRA_PROVIDERS))
        // The AuthUI stub signs no one in, so a successful result needs a current user set before
        // it is delivered.
        if (resultCode == RESULT_OK) signIn()
        shadowOf(this).receiveResult(started.intent, resultCode, data)
        idle()
    }

    private fun MainActivity.header(id: Int) =
        findViewById<NavigationView>(R.id.navigation).getHeaderView(0).findViewById<TextView>(id)

    @Test
    fun newUserSignsIn() {
        val activity = launch()
        activity.signInThrough(RESULT_OK, Intent())
        // A successful sign-in marks the user as logged in at loginStatus/<uid>.
        assertEquals(true, read("loginStatus/$uid/loggedIn"))
        for (id in signedIn) assertTrue(activity.shows(id))
        assertFalse(activity.shows(R.id.signIn))
        assertEquals("$uid@example.com", activity.header(R.id.contact).text)
    }

    @Test
    fun userSignedInOnAnotherDeviceIsSignedOutAgain() {
        // Marks the user as already logged in before launch. Signing in then shows the one-device
        // toast, signs the user out and leaves the drawer in its signed-out state.
        FirebaseDatabase.getInstance().getReference("loginStatus/$uid").setValue(Status(true))
        val activity = launch()
        activity.signInThrough(RESULT_OK, Intent())
        assertEquals("একটি ডিভাইস থেকে একবারই লগইন করা যাবে।", ShadowToast.getTextOfLatestToast())
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(activity.shows(R.id.signIn))
        for (id in signedIn) assertFalse(activity.shows(id))
    }

    @Test
    fun failedSignInsToast() {
        val activity = launch()
        // No data gives the cancelled toast. Code 10 gives the no-internet toast and 20 the
        // unknown-error toast. Any other code, such as 7, is shown as its number.
        for ((code, text) in listOf(null to "Sign in cancelled", 10 to "No internet connection", 20 to "Unknown error", 7 to "7")) {
            activity.signInThrough(RESULT_CANCELED, code?.let { Intent().putExtra(IdpResponse.EXTRA_ERROR_CODE, it) })
            assertEquals(text, ShadowToast.getTextOfLatestToast())
        }
        // A failed sign-in writes nothing at loginStatus/<uid>.
        assertNull(read("loginStatus/$uid"))
        assertTrue(activity.shows(R.id.signIn))
    }

    @Test
    fun balanceShowsAndFollowsChanges() {
        signIn(12.5)
        val activity = launch()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.scoreBar).visibility)
        // A balance of 12.5 is shown with two decimals, as 12.50P, in both the score bar and the
        // drawer header.
        assertEquals("মোট 12.50P", activity.findViewById<TextView>(R.id.score).text)
        assertEquals("12.50P", activity.header(R.id.point).text)
        // Writing a new balance updates the bar on the next idle, so the activity follows
        // users/<uid> while the user is signed in.
        FirebaseDatabase.getInstance().getReference("users/$uid").setValue(Money(20.0))
        idle()
        assertEquals("মোট 20.00P", activity.findViewById<TextView>(R.id.score).text)
    }

    @Test
    fun signOutFreesTheDeviceForTheNextSignIn() {
        signIn(5.0)
        FirebaseDatabase.getInstance().getReference("loginStatus/$uid").setValue(Status(true))
        val activity = launch()
        activity.drawer(R.id.signOut)
        // Sign-out stores loggedIn false, clears the user, hides the signed-in items and the score
        // bar, and sets the header back to "Taka Income".
        assertEquals(false, read("loginStatus/$uid/loggedIn"))
        assertNull(FirebaseAuth.getInstance().currentUser)
        for (id in signedIn) assertFalse(activity.shows(id))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.scoreBar).visibility)
        assertEquals("Taka Income", activity.header(R.id.contact).text)
        // After sign-out, a balance change must not bring the score bar back.
        FirebaseDatabase.getInstance().getReference("users/$uid").setValue(Money(7.0))
        idle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.scoreBar).visibility)

        // Since loggedIn is now false, signing in again succeeds instead of hitting the one-device
        // rule.
        activity.signInThrough(RESULT_OK, Intent())
        assertEquals(true, read("loginStatus/$uid/loggedIn"))
        for (id in signedIn) assertTrue(activity.shows(id))
    }
}
