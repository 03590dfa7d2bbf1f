/*
 * Tests how points are earned. The rewarded-video stub plays each ad to the end at once, so
 * tapping a button pays straight away. A signed-out tap only shows a toast, and sharing pays 50
 * points once through a faked Facebook share result.
 */
package com.lanratra.takaincome

import android.app.Activity.RESULT_OK
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.facebook.internal.NativeProtocol
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PointsTest : AppHarness() {

    @Test
    fun watchedAdsAddPoints() {
        signIn(10.0)
        val activity = launch()
        // Starting from 10 points, the button pays accumulate: five gives 15, two gives 17 and one
        // gives 18. Each button is still visible after its ad.
        for ((id, total, text) in listOf(Triple(R.id.fivePoints, 15.0, "আপনি ৫ পয়েন্ট পেয়েছেন"),
                Triple(R.id.twoPoints, 17.0, "আপনি ২ পয়েন্ট পেয়েছেন"), Triple(R.id.onePoint, 18.0, "আপনি ১ পয়েন্ট পেয়েছেন"))) {
            val button = activity.findViewById<Button>(id)
            assertEquals(View.VISIBLE, button.visibility)
            button.performClick()
            idle()
            assertEquals(total, points(), 1e-9)
            assertEquals(text, ShadowToast.getTextOfLatestToast())
            assertEquals(View.VISIBLE, button.visibility)
        }
    }

    @Test
    fun signedOutTapsEarnNothing() {
        val activity = launch()
        for (id in listOf(R.id.fivePoints, R.id.twoPoints, R.id.onePoint)) {
            activity.findViewById<Button>(id).performClick()
            idle()
            assertEquals("লগইন করুন", ShadowToast.getTextOfLatestToast())
        }
        // Nothing may be written under a null uid when a signed-out user taps.
        assertNull(read("users/null"))
    }

    @Test
    fun sharingEarnsFiftyPointsOnce() {
        signIn(10.0)
        val activity = launch()
        activity.drawer(R.id.share)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.facebook.FacebookActivity", started.intent.component!!.className)
        // Builds the result FacebookActivity would return for a finished post with id "1" and
        // delivers it as that request's result.
        val result = NativeProtocol.createProtocolResultIntent(started.intent, Bundle().apply { putString("postId", "1") }, null)
        shadowOf(activity).receiveResult(started.intent, RESULT_OK, result)
        idle()
        assertEquals(true, read("shared/$uid/shared"))
        // 10 starting points plus the 50-point share bonus give 60.
        assertEquals(60.0, points(), 1e-9)
        assertEquals("Posted Successfully", ShadowToast.getTextOfLatestToast())

        // With shared/<uid> now true, a second share only shows a toast and starts no activity.
        activity.drawer(R.id.share)
        assertEquals("আগে শেয়ার করেছেন", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }
}
