/*
 * Shows a user guide loaded over HTTP. onCreate sets up the toolbar with an up arrow and calls
 * getUserGuide. getUserGuide puts the stateful view into loading, fetches Config.USER_GUIDE_URL
 * with Volley, renders the response's "description" field as HTML in userGuideTextView and then
 * switches to content. A failed request swaps in an offline view whose click repeats the whole
 * call.
 */
package com.lanratra.takaincome

import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.view.MenuItem
import android.view.View
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import kotlinx.android.synthetic.main.activity_user_guide.*
import org.json.JSONObject

class UserGuideActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_guide)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDefaultDisplayHomeAsUpEnabled(true)

        getUserGuide()
    }

    fun getUserGuide() {
        stateful.showLoading()
        val stringRequest = StringRequest(Request.Method.GET, Config.USER_GUIDE_URL, Response.Listener {
            // The body must be a JSON object with a string "description"; otherwise JSONObject or
            // getString throws JSONException and showContent is never reached.
            val jsonResponse = JSONObject(it)
            val description = jsonResponse.getString("description")
            // The fromHtml overload that takes a flag exists only from API 24 (N), so older
            // devices use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                userGuideTextView.text = Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT)
            } else {
                userGuideTextView.text = Html.fromHtml(description)
            }
            stateful.showContent()
        }, Response.ErrorListener {
            // On any Volley error the loading view becomes an offline view. Its click calls
            // getUserGuide again, which shows loading and builds a new request queue (each queue
            // stops once its request has finished).
            stateful.showOffline("No Internet Connection", View.OnClickListener { getUserGuide() })
        })
        val requestQueue = Volley.newRequestQueue(this)
        requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
        requestQueue.add(stringRequest)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        // Returns true for every item, not only for home, so every menu selection is reported as
        // handled.
        return true
    }
}
