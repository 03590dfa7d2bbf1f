/*
 * Base classes for the app's Robolectric tests. AppHarness gives each test its own uid and starts
 * it signed out. Its helpers sign in with seeded points, launch activities, drain or poll the main
 * looper, read database values and drive the navigation drawer. ServerHarness adds a TakaServer
 * that is started before and stopped after each test, plus a form-POST helper that reaches it.
 * Tests must call idle or waitFor after an action before asserting, because callbacks only run
 * when the main looper is drained.
 */
package com.lanratra.takaincome

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.support.design.widget.NavigationView
import com.facebook.internal.FacebookInitProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.lanratra.takaincome.models.Money
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.TakaServer
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.UUID

/** Does the host's part that Robolectric leaves undone, and plays the user and the sign-in screen. */
@RunWith(RobolectricTestRunner::class)
abstract class AppHarness {
    /**
     * JUnit builds a new instance for every test, so each test gets a fresh uid and its users/,
     * shared/ and loginStatus/ paths never hold data from another test.
     */
    val uid = UUID.randomUUID().toString()
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun host() {
        // Registers FacebookInitProvider under this authority before any activity starts, so the
        // Facebook code finds it as it would on a device.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "com.lanratra.takaincome.FacebookInitProvider")
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
        // Clears any user that an earlier test left behind, so each test starts signed out unless
        // it calls signIn.
        FirebaseAuth.getInstance().currentUser = null
    }

    fun signIn(points: Double? = null) {
        FirebaseAuth.getInstance().currentUser = FirebaseUser(uid, "$uid@example.com")
        if (points != null) FirebaseDatabase.getInstance().getReference("users/$uid").setValue(Money(points))
    }

    fun launch(): MainActivity = open(MainActivity::class.java, Intent())

    /**
     * setup() takes the activity through create, start and resume. The idle afterwards runs
     * whatever those steps posted to the main looper.
     */
    fun <T : Activity> open(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    /**
     * Runs every task queued on the main looper right now, including the Handler posts that the ad
     * stubs use for loading.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The condition is checked first, so a condition that already holds returns at once. Otherwise
     * the loop sleeps 20 ms and drains the looper each round, which lets results from network work
     * on other threads land. After 10 s, check throws IllegalStateException("timed out").
     */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            idle()
        }
    }

    /**
     * Returns the value only if the single-value callback ran during the idle. A missing path, a
     * cancelled read or a callback that had not run yet all give null.
     */
    fun read(path: String): Any? {
        var value: Any? = null
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                value = snapshot.value
            }

            override fun onCancelled(error: DatabaseError) {}
        })
        idle()
        return value
    }

    /**
     * Goes through Number, so both Long and Double values work. It throws when nothing is stored
     * at users/<uid>/value.
     */
    fun points() = (read("users/$uid/value") as Number).toDouble()

    /**
     * Acts as a tap on the drawer item with no flags, then idles so the handler's follow-up work
     * runs before the caller asserts.
     */
    fun MainActivity.drawer(id: Int) {
        findViewById<NavigationView>(R.id.navigation).menu.performIdentifierAction(id, 0)
        idle()
    }

    fun MainActivity.shows(id: Int) = findViewById<NavigationView>(R.id.navigation).menu.findItem(id).isVisible
}

/** Runs the stand-in server where the proxy setting points the app's requests. */
abstract class ServerHarness : AppHarness() {
    /**
     * The test JVM must set the https.proxyPort system property. If it is missing, getInteger
     * returns null and building the test class fails.
     */
    val port: Int = Integer.getInteger("https.proxyPort")
    lateinit var server: TakaServer

    @Before
    fun serve() {
        // A new server is made for every test, so the cash-outs one test posts are not seen by
        // another.
        server = TakaServer(port)
    }

    @After
    fun stop() = server.stop()

    /**
     * Keys are sent as they are and only the values are URL-encoded. For example,
     * post("transactions", "UID" to uid) sends the body UID=<uid>. The method returns the response
     * body as text.
     */
    fun post(path: String, vararg fields: Pair<String, String>): String {
        val connection = URL("https://takaserver.example/taka/transaction/$path").openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.outputStream.write(fields.joinToString("&") { (k, v) -> "$k=" + URLEncoder.encode(v, "UTF-8") }.toByteArray())
        return connection.inputStream.reader().readText()
    }
}
