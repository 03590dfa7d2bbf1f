/*
 * Volley string request that posts a cash-out form with the signed-in user's UID, phone number,
 * amount, gateway and date. The caller supplies the HTTP method, the URL and the listeners that
 * handle the reply.
 */
package com.lanratra.takaincome

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.lanratra.takaincome.dialogs.LoadingDialog
import com.google.firebase.auth.FirebaseAuth

class CheckOutRequest(
    private val activity: MainActivity,
    private val phone: String,
    private val amount: Int,
    private val gateway: String,
    private val date: String,
    private val loadingDialog: LoadingDialog,
    method:Int,
    url:String,
    listner : Response.Listener<String>,
    errorListner: Response.ErrorListener
): StringRequest(method,url,listner,errorListner) {
    override fun getParams(): MutableMap<String, String> {
        val params = HashMap<String,String>()
        // An empty UID is sent when no user is signed in.
        params["UID"] = FirebaseAuth.getInstance().currentUser?.uid ?: ""
        params["number"] = phone
        params["amount"] = amount.toString()
        params["gateway"] = gateway
        params["date"] = date
        return params
    }
}
