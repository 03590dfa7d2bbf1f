/*
 * Shows the signed-in user's profile along with their pending and received totals. The Firebase
 * user is read once, when the activity is constructed. onCreate builds the toolbar and calls
 * setupUser, which fills the profile views from that user and then calls getAmounts. getAmounts
 * POSTs the user's UID and displays the amounts returned. A network failure swaps in an offline
 * view whose retry runs getAmounts again.
 */
package com.lanratra.takaincome

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.gturedi.views.StatefulLayout
import com.squareup.picasso.Picasso
import org.json.JSONObject
import java.util.HashMap

class DashboardActivity : AppCompatActivity() {
    var user: FirebaseUser?

    init {
        // Captured at construction, so a sign-in change made while this activity is alive is not
        // reflected here.
        user = FirebaseAuth.getInstance().currentUser
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)

        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDefaultDisplayHomeAsUpEnabled(true)

        setupUser()
    }

    private fun setupUser() {
        if (user?.photoUrl != null) {
            Picasso.with(this).load(user?.photoUrl).into(findViewById<ImageView>(R.id.profileImage))
        } else {
            Picasso.with(this).load(R.drawable.cover).into(findViewById<ImageView>(R.id.profileImage))
        }
        findViewById<TextView>(R.id.uid).text = user?.uid
        // When a phone number is present, it takes precedence over email for the contact row, and
        // the icon is chosen to match.
        if (user?.phoneNumber != null) {
            findViewById<ImageView>(R.id.contactImage).setImageResource(R.drawable.phone)
            findViewById<TextView>(R.id.contact).text = user?.phoneNumber ?: "Taka Income"
        } else {
            findViewById<ImageView>(R.id.contactImage).setImageResource(R.drawable.email)
            findViewById<TextView>(R.id.contact).text = user?.email ?: "Taka Income"
        }
        getAmounts()
    }

    internal fun getAmounts() {
        findViewById<StatefulLayout>(R.id.stateful).showLoading()
        val jsonRequest = object : StringRequest(Request.Method.POST, Config.AMOUNT_URL,
                Response.Listener { response ->

                    val res = JSONObject(response)
                    // Server values are shown exactly as sent, so a pending_amount of "120"
                    // renders as "Pending: 120 Taka".
                    findViewById<TextView>(R.id.pendingAmount).text = "Pending: " + res.getString("pending_amount") + " Taka"
                    findViewById<TextView>(R.id.receivedAmount).text = "Received: " + res.getString("received_amount") + " Taka"
                    findViewById<StatefulLayout>(R.id.stateful).showContent()
                },
                Response.ErrorListener {
                    findViewById<StatefulLayout>(R.id.stateful).showOffline("No Internet Connection") {
                        getAmounts()
                    }
                }) {
            override fun getParams(): MutableMap<String, String> {
                val map = HashMap<String, String>()
                // The UID is sent as a form field; with no signed-in user, an empty string is
                // posted instead.
                map.put("UID", user?.uid ?: "")
                return map
            }
        }
        val queue = Volley.newRequestQueue(this)
        // Stops this per-call queue once its only request finishes.
        queue.addRequestFinishedListener<String> { queue.stop() }
        queue.add(jsonRequest)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home arrow closes the screen, but every item is reported as handled because the
        // method returns true.
        if (item?.itemId == android.R.id.home)
            finish()
        return true
    }
}
