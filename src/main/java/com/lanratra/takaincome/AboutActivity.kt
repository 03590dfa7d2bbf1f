/*
 * Fetches the about text from the server as JSON, renders it as HTML into a text view, and uses a
 * stateful layout to switch between loading, content and offline views. onCreate sets up the
 * toolbar and starts the fetch. getAbout owns the request and is called again from the offline
 * retry action.
 */
package com.lanratra.takaincome

import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Html
import android.view.MenuItem
import android.widget.TextView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.gturedi.views.StatefulLayout
import org.json.JSONObject

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDefaultDisplayHomeAsUpEnabled(true)


        getAbout()
    }

    /**
     * Each call shows the loading view first, so a retry from the offline view always passes
     * through loading before it shows content or goes offline again.
     */
    internal fun getAbout() {
        findViewById<StatefulLayout>(R.id.stateful).showLoading()
        val jsonRequest = StringRequest(Request.Method.GET, Config.ABOUT_URL,
                Response.Listener { response ->

                    val res = JSONObject(response).getString("about_us")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // FROM_HTML_MODE_LEGACY is 0, so the OR leaves just the compact-mode flags
                        // in effect.
                        findViewById<TextView>(R.id.aboutTextView).text = Html.fromHtml(res, Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        findViewById<TextView>(R.id.aboutTextView).text = Html.fromHtml(res)
                    }
                    findViewById<StatefulLayout>(R.id.stateful).showContent()
                },
                Response.ErrorListener {
                    findViewById<StatefulLayout>(R.id.stateful).showOffline("No Internet Connection") {
                        getAbout()
                    }
                })
        // A fresh queue is made for each call and stopped once its single request finishes, so
        // repeated retries do not leave queues running.
        val queue = Volley.newRequestQueue(this)
        queue.addRequestFinishedListener<String> { queue.stop() }
        queue.add(jsonRequest)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home)
            finish()
        return true
    }
}
