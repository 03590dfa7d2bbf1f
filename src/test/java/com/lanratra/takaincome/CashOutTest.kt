/*
 * Tests the cash-out dialog against the local server. Each test opens the dialog from the drawer,
 * fills in the gateway, phone and amount, and checks the title, field errors, toasts, stored
 * points and the server's transaction list. Every signed-in test starts with 20000 points, so
 * costs can be worked out by hand.
 */
package com.lanratra.takaincome

import android.content.DialogInterface.BUTTON_POSITIVE
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.firebase.ui.auth.AuthUI
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lanratra.takaincome.dialogs.CheckOutDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import server.TakaServer
import java.text.SimpleDateFormat
import java.util.Date

class CashOutTest : ServerHarness() {

    /**
     * Finds the CheckOutDialog fragment that the drawer item adds under the tag "check_out". If
     * the cast fails, the drawer showed something else, such as the sign-in prompt a signed-out
     * user gets.
     */
    private fun MainActivity.cashOutDialog(): AlertDialog {
        drawer(R.id.cash_out)
        return (supportFragmentManager.findFragmentByTag("check_out") as CheckOutDialog).dialog as AlertDialog
    }

    private fun AlertDialog.submit(gateway: Int, phone: String, amount: String) {
        findViewById<View>(gateway)!!.performClick()
        findViewById<EditText>(R.id.phone)!!.setText(phone)
        findViewById<EditText>(R.id.amount)!!.setText(amount)
        // Both errors are cleared before OK is clicked, so an error read afterwards comes only
        // from this submit and not from an earlier one on the same dialog.
        findViewById<TextInputLayout>(R.id.phoneInputLayout)!!.error = null
        findViewById<TextInputLayout>(R.id.amountInputLayout)!!.error = null
        getButton(BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun AlertDialog.error(layout: Int) = findViewById<TextInputLayout>(layout)!!.error

    /**
     * Polls rather than idling once, because the result toast follows network work that runs off
     * the main thread.
     */
    private fun toastIs(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun cashOutOncePerMonth() {
        signIn(20000.0)
        val activity = launch()
        val dialog = activity.cashOutDialog()
        // At 3.3 taka per 100 points, 20000 points are 20000 × 3.3 / 100 = 660.00 taka.
        assertEquals("মোট 660.00 টাকা", dialog.findViewById<TextView>(R.id.alertTitle)!!.text)
        dialog.submit(R.id.bkash, "01712345678", "200")
        toastIs("ক্যাশ আউট সম্পন্ন হয়েছে")
        // Cashing out 200 taka costs 100 × 200 / 3.3 ≈ 6060.61 points, which leaves about
        // 13939.39.
        val left = 20000 - 100 * 200 / 3.3
        assertEquals(left, points(), 1e-6)
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        // The bkash choice is stored with the gateway label shown here, as unpaid ("0") and with
        // today's date in yyyy-MM-dd.
        assertTrue(post("transactions", "UID" to uid).contains("\"amount\":200,\"gateway\":\"বিকাশ\",\"paid\":\"0\",\"date\":\"$today\""))

        // A second request in the same month is refused. The loading dialog must be gone and no
        // points taken.
        activity.cashOutDialog().submit(R.id.bkash, "01712345678", "200")
        toastIs("একমাসে কেবল একবারই ক্যাশ আউট করতে পারবেন")
        assertNull(activity.supportFragmentManager.findFragmentByTag("loading_dialog"))
        assertEquals(left, points(), 1e-6)

        // With the server down the request fails. The loading dialog is still removed and the
        // balance stays unchanged.
        server.stop()
        activity.cashOutDialog().submit(R.id.recharge, "01712345678", "50")
        toastIs("সম্পন্ন হয় নি আবার চেষ্টা করুন")
        assertNull(activity.supportFragmentManager.findFragmentByTag("loading_dialog"))
        assertEquals(left, points(), 1e-6)
        // Starts a new server so that stop() in @After acts on a running one.
        server = TakaServer(port)
    }

    @Test
    fun cashOutKeepsTheDefaultsWhenTheConfigFetchFails() {
        // Going offline makes the Remote Config fetch fail. The title still shows 660.00, so the
        // 3.3 rate is the default. The finally block sets the shared singleton back to online for
        // later tests.
        FirebaseRemoteConfig.getInstance().offline = true
        signIn(20000.0)
        try {
            assertEquals("মোট 660.00 টাকা", launch().cashOutDialog().findViewById<TextView>(R.id.alertTitle)!!.text)
        } finally {
            FirebaseRemoteConfig.getInstance().offline = false
        }
    }

    @Test
    fun dialogChecksTheRequest() {
        signIn(20000.0)
        val dialog = launch().cashOutDialog()
        val wrongPhone = "ফোন নম্বরটি সঠিক নয়"
        // Phone rules depend on the gateway: 10 digits are rejected for bkash and 11 for rocket.
        // The 12-digit number passes the rocket check, so the amount errors that follow can be
        // tested.
        dialog.submit(R.id.bkash, "0171234567", "200")
        assertEquals(wrongPhone, dialog.error(R.id.phoneInputLayout))
        dialog.submit(R.id.rocket, "01712345678", "200")
        assertEquals(wrongPhone, dialog.error(R.id.phoneInputLayout))
        dialog.submit(R.id.rocket, "017123456789", "")
        assertEquals("টাকার পরিমান আবশ্যক", dialog.error(R.id.amountInputLayout))
        // 700 taka is more than the 660 that 20000 points are worth.
        dialog.submit(R.id.rocket, "017123456789", "700")
        assertEquals("পর্যাপ্ত পয়েন্ট নেই আপনার ", dialog.error(R.id.amountInputLayout))
        // 150 taka is below rocket's 200-taka minimum. The charge notice is shown for rocket and
        // hidden once recharge is chosen.
        dialog.submit(R.id.rocket, "017123456789", "150")
        assertEquals("200 টাকার নিচে রকেট এ ক্যাশ আউট করতে পারবেন না", dialog.error(R.id.amountInputLayout))
        val notice = dialog.findViewById<TextView>(R.id.gatewayNotice)!!
        assertEquals(View.VISIBLE, notice.visibility)
        assertEquals("* বিকাশ / রকেটে ৫ টাকা চার্জ প্রযোজ্য", notice.text)
        dialog.submit(R.id.recharge, "01712345678", "40")
        assertEquals("50 টাকার নিচে ক্যাশ রিচার্জ এ আউট করতে পারবেন না", dialog.error(R.id.amountInputLayout))
        assertEquals(View.GONE, notice.visibility)
        // No bad submit closes the dialog or reaches the server, so the user's transaction list is
        // still empty.
        assertTrue(dialog.isShowing)
        assertEquals("{\"transactions\":[]}", post("transactions", "UID" to uid))
    }

    @Test
    fun signedOutCashOutAsksToSignIn() {
        // A signed-out user who taps cash-out gets a sign-in prompt. Its positive button starts
        // the AuthUI sign-in screen for a result.
        val activity = launch()
        activity.drawer(R.id.cash_out)
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("লগইন করুন", shadowOf(alert).message)
        alert.getButton(BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(AuthUI.ACTION_SIGN_IN, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }
}
