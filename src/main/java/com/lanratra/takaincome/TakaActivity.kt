/*
 * Screen that renders an HTML string passed in the "details" intent extra under a toolbar titled
 * Details, with the up arrow closing it.
 */
package com.lanratra.takaincome

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.view.MenuItem
import kotlinx.android.synthetic.main.activity_taka.*

class TakaActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_taka)
        setSupportActionBar(toolbar)
        supportActionBar!!.title ="Details"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDefaultDisplayHomeAsUpEnabled(true)
        // Throws if the intent has no extras, and a missing key becomes the text "null".
        val detail = intent.extras!!.get("details").toString()
        details.text = Html.fromHtml(detail)
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return true
    }
}
