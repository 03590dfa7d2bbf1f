/*
 * Tests MainActivity while no user is signed in. It covers the state after launch and the default
 * config strings. It also checks that each banner slide opens TakaActivity with its note's
 * details, and that the rate and group items leave the app for the store or a browser.
 */
package com.lanratra.takaincome

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.view.View
import android.widget.TextView
import com.daimajia.slider.library.SliderLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MainActivityTest : AppHarness() {

    @Test
    fun startsSignedOut() {
        val activity = launch()
        // After launch has idled, the latest dialog is a ProgressDialog that is no longer showing,
        // and no "loading" fragment remains.
        assertTrue(ShadowDialog.getLatestDialog() is ProgressDialog)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(activity.supportFragmentManager.findFragmentByTag("loading"))
        // The cash-out title in CashOutTest, 660.00 taka for 20000 points, depends on this 3.3.
        assertEquals("3.3", activity.per100)
        assertEquals("100", activity.maxCashOut)
        for (id in listOf(R.id.signIn, R.id.about, R.id.userGuide, R.id.rate, R.id.group)) assertTrue(activity.shows(id))
        for (id in listOf(R.id.signOut, R.id.cash_out, R.id.transaction, R.id.share, R.id.dashboard)) assertFalse(activity.shows(id))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.scoreBar).visibility)
    }

    @Test
    fun slideOpensItsTakaNote() {
        val activity = launch()
        val slider = activity.findViewById<SliderLayout>(R.id.slider)
        // Maps each slide's description to the note text its click must pass in the "details"
        // extra.
        val notes = mapOf("One taka" to Details.oneTaka, "Two taka" to Details.twoTaka, "Five taka" to Details.threeTaka)
        val seen = mutableSetOf<String>()
        for (position in 0..2) {
            // For each slide: jump to it without animation, click it, then open TakaActivity with
            // the intent it started. The details text must equal the note rendered from HTML, and
            // Home must finish the activity.
            slider.setCurrentPosition(position, false)
            val slide = slider.currentSlider
            seen += slide.description
            slide.view.performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(notes[slide.description], intent.getStringExtra("details"))
            val taka = open(TakaActivity::class.java, intent)
            assertEquals("Details", taka.supportActionBar!!.title)
            assertEquals(Html.fromHtml(notes[slide.description]).toString(), taka.findViewById<TextView>(R.id.details).text.toString())
            taka.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
            assertTrue(taka.isFinishing)
        }
        // Comparing sets shows that the three positions gave three different slides.
        assertEquals(notes.keys, seen)
        // Position 3 must throw IllegalStateException, which shows there are exactly three slides.
        // If nothing is thrown, the AssertionError fails the test.
        try {
            slider.setCurrentPosition(3, false)
            throw AssertionError("more than three slides")
        } catch (expected: IllegalStateException) {
        }
    }

    @Test
    fun rateOpensTheStoreOrToasts() {
        val activity = launch()
        // With checkActivities on, startActivity throws ActivityNotFoundException when no activity
        // handles the intent, so the first tap ends in the toast.
        shadowOf(app).checkActivities(true)
        activity.drawer(R.id.rate)
        assertEquals("Unable to find app", ShadowToast.getTextOfLatestToast())

        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanratra.takaincome"))
        // Once a store activity is registered for the market URI, the second tap starts it
        // instead.
        shadowOf(app.packageManager).addResolveInfoForIntent(market, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "store"; name = "Store" }
        })
        activity.drawer(R.id.rate)
        assertEquals(market.data, shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun groupOpensTheBrowser() {
        val activity = launch()
        activity.drawer(R.id.group)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.facebook.com/groups/examplegroup/", intent.dataString)
    }
}
