/*
 * Lists the signed-in user's transactions. getTransactions posts the user's UID to
 * Config.TRANSACTION_URL with Volley, parses the "transactions" JSON array into Transaction
 * objects and shows them in a divided vertical list. A progress view shows while loading, the list
 * shows on success and an error layout shows on failure, and its retry button reruns the fetch.
 */
package com.lanratra.takaincome

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.view.View
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.lanratra.takaincome.adapter.TransactionAdapter
import com.lanratra.takaincome.models.Transaction
import com.google.firebase.auth.FirebaseAuth
import kotlinx.android.synthetic.main.activity_transaction.*
import org.json.JSONException
import org.json.JSONObject

class TransactionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDefaultDisplayHomeAsUpEnabled(true)
        // These visibilities and the empty adapter only hold until getTransactions, called at the
        // end of onCreate, hides the list and shows progress.
        progressView.visibility = View.GONE
        transactionList.visibility = View.VISIBLE
        val transactions = arrayListOf<Transaction>()
        val transactionAdapter = TransactionAdapter(transactions)
        val linearLayoutManager = LinearLayoutManager(this)
        val dividerItemDecoration = DividerItemDecoration(this,linearLayoutManager.orientation)
        transactionList.adapter = transactionAdapter
        transactionList.layoutManager = linearLayoutManager
        transactionList.addItemDecoration(dividerItemDecoration)
        retry.setOnClickListener {
            getTransactions()
        }
        getTransactions()
    }

    private fun getTransactions(){
        errorLayout.visibility = View.GONE
        progressView.visibility = View.VISIBLE
        transactionList.visibility = View.GONE
        // Each fetch builds a fresh list and adapter, so a retry never appends to earlier results.
        // The adapter is attached only after parsing finishes.
        val transactions = arrayListOf<Transaction>()
        val transactionAdapter = TransactionAdapter(transactions)
        val transactionRequest = object : StringRequest(Method.POST,
            Config.TRANSACTION_URL, Response.Listener { response ->
                val transactionArray = try {
                    // A reply that is not JSON or lacks the "transactions" array shows the error
                    // layout and leaves the list hidden, as it was set at the start of the fetch.
                    JSONObject(response).getJSONArray("transactions")
                } catch (e: JSONException) {
                    errorLayout.visibility = View.VISIBLE
                    progressView.visibility = View.GONE
                    return@Listener
                }
                // An empty array gives an empty range, so an empty list is shown rather than the
                // error layout.
                for (i in 0..transactionArray.length()-1){
                    val item = transactionArray[i] as JSONObject
                    // Paid is true only when the "paid" field is the string "1".
                    transactions.add(
                        Transaction(
                            item.getString("number"),
                            item.getInt("amount"),
                            item.getString("gateway"),
                            item.getString("paid") == "1",
                            item.getString("date")
                        )
                    )
                }
                progressView.visibility = View.GONE
                transactionList.visibility = View.VISIBLE
                errorLayout.visibility = View.GONE
                transactionList.adapter = transactionAdapter
            }, Response.ErrorListener {
                errorLayout.visibility = View.VISIBLE
                progressView.visibility = View.GONE
                transactionList.visibility = View.GONE
            }) {
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                // An empty UID is sent when no one is signed in.
                params["UID"] = FirebaseAuth.getInstance().currentUser?.uid ?: ""
                return params
            }
        }
        // Each fetch creates its own request queue and stops it once this request finishes, so
        // queues from earlier tries do not keep running.
        Volley.newRequestQueue(this).apply { addRequestFinishedListener<String> { stop() } }.add(transactionRequest)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            finish()
        }
        return true
    }
}
