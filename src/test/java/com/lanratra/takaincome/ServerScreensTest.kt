/*
 * Tests the screens that load from the local server: the transaction list, the dashboard, about
 * and the user guide. Each screen is opened through the intent its drawer item starts. The tests
 * cover normal loading and the offline state with its retry, stopping and restarting the server to
 * switch between them.
 */
package com.lanratra.takaincome

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.gturedi.views.StatefulLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import server.TakaServer
import java.io.FileReader
import java.util.Properties

class ServerScreensTest : ServerHarness() {
    /**
     * Loads the expected about and contact texts from a UTF-8 properties file, with the path taken
     * relative to the working directory. The user guide screen is expected to show the "contact"
     * text.
     */
    private val extra = Properties().apply { FileReader("stubs/server/extra.properties", Charsets.UTF_8).use { load(it) } }

    /**
     * Launches MainActivity, taps the item, then opens the activity that the tap started, using
     * the same intent.
     */
    private fun <T : Activity> fromDrawer(item: Int, type: Class<T>): T {
        val main = launch()
        main.drawer(item)
        return open(type, shadowOf(main).nextStartedActivity)
    }

    /**
     * Posts one 200-taka cash-out straight to the server with the gateway label the app sends for
     * bkash, so screens have a pending entry to show.
     */
    private fun cashOut() = post("cashout", "UID" to uid, "number" to "01712345678", "amount" to "200",
        "gateway" to "বিকাশ", "date" to "2026-12-15")

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Lists only the direct children that are visible, which are the views of the state the layout
     * is showing now.
     */
    private fun StatefulLayout.visibleViews() = (0 until childCount).map { getChildAt(it) }.filter { it.visibility == View.VISIBLE }

    @Test
    fun transactionsListTheCashOutsAndRetry() {
        signIn()
        // With the server down, the list screen shows its error layout and keeps the list hidden.
        // After a restart and one cash-out, Retry fills the list.
        server.stop()
        val activity = fromDrawer(R.id.transaction, TransactionActivity::class.java)
        waitFor { activity.findViewById<View>(R.id.errorLayout).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.transactionList).visibility)

        server = TakaServer(port)
        cashOut()
        activity.findViewById<View>(R.id.retry).performClick()
        val list = activity.findViewById<RecyclerView>(R.id.transactionList)
        waitFor { list.visibility == View.VISIBLE }
        // Measuring and laying out the list makes it bind rows; without this getChildAt(0) would
        // find none.
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        val row = list.getChildAt(0)
        assertEquals("Phone: 01712345678", row.findViewById<TextView>(R.id.phone).text)
        assertEquals("TK: 200[বিকাশ]", row.findViewById<TextView>(R.id.amount).text)
        assertEquals("2026-12-15", row.findViewById<TextView>(R.id.date).text)
        // An unpaid cash-out is marked with the red circle.
        assertEquals(R.drawable.circle_red, shadowOf(row.findViewById<ImageView>(R.id.status).background).createdFromResId)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.errorLayout).visibility)
    }

    @Test
    fun dashboardShowsTheUserAndAmounts() {
        signIn()
        cashOut()
        val activity = fromDrawer(R.id.dashboard, DashboardActivity::class.java)
        // One unpaid 200-taka cash-out counts as pending, and nothing has been received yet.
        waitFor { activity.text(R.id.pendingAmount) == "Pending: 200 Taka" }
        assertEquals("Received: 0 Taka", activity.text(R.id.receivedAmount))
        assertEquals(uid, activity.text(R.id.uid))
        assertEquals("$uid@example.com", activity.text(R.id.contact))
        // A user with an email address is shown with the email icon.
        assertEquals(R.drawable.email, shadowOf(activity.findViewById<ImageView>(R.id.contactImage).drawable).createdFromResId)
    }

    @Test
    fun aboutAndUserGuideShowTheirTexts() {
        val about = fromDrawer(R.id.about, AboutActivity::class.java)
        // The texts are compared as plain text after compact HTML rendering.
        waitFor { about.text(R.id.aboutTextView) == Html.fromHtml(extra.getProperty("about"), Html.FROM_HTML_MODE_COMPACT).toString() }
        val guide = fromDrawer(R.id.userGuide, UserGuideActivity::class.java)
        waitFor { guide.text(R.id.userGuideTextView) == Html.fromHtml(extra.getProperty("contact"), Html.FROM_HTML_MODE_COMPACT).toString() }
        assertEquals(View.VISIBLE, guide.findViewById<View>(R.id.userGuideTextView).visibility)
    }

    @Test
    fun offlineViewsRetry() {
        signIn()
        server.stop()
        // All three screens are opened while the server is down, so each one reaches its "No
        // Internet Connection" state.
        val screens = listOf(fromDrawer(R.id.about, AboutActivity::class.java) to R.id.aboutTextView,
            fromDrawer(R.id.userGuide, UserGuideActivity::class.java) to R.id.userGuideTextView,
            fromDrawer(R.id.dashboard, DashboardActivity::class.java) to R.id.pendingAmount)
        for ((activity, _) in screens) {
            val stateful = activity.findViewById<StatefulLayout>(R.id.stateful)
            waitFor { stateful.visibleViews().any { it is TextView && it.text == "No Internet Connection" } }
        }
        server = TakaServer(port)
        for ((activity, content) in screens) {
            val stateful = activity.findViewById<StatefulLayout>(R.id.stateful)
            // The button in that state reloads the screen. The content view must then have text
            // and be visible.
            stateful.visibleViews().first { it is Button }.performClick()
            waitFor { activity.text(content).isNotEmpty() }
            assertEquals(listOf(View.VISIBLE), stateful.visibleViews().map { it.visibility }.distinct())
            assertEquals(View.VISIBLE, activity.findViewById<View>(content).visibility)
        }
    }
}
