/*
 * Collects a cash-out request made of a phone number, an amount and a payment gateway chosen by
 * radio button. onCreate reads the point balance, maxCashOut and per100 from the fragment
 * arguments. onCreateDialog builds the form, shows the balance converted to taka in the title and
 * switches a charge notice on or off as the gateway changes. The OK button runs the checks in a
 * fixed order, and only input that passes them all goes to the host through the CheckOut
 * interface, which onAttach requires the host to implement.
 */
package com.lanratra.takaincome.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatDialogFragment
import android.support.v7.widget.AppCompatRadioButton
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.lanratra.takaincome.R

class CheckOutDialog : AppCompatDialogFragment() {

    private var totalPoints: Double = 0.0
    /**
     * Converts between points and taka together with per100: the title shows totalPoints /
     * maxCashOut * per100, and a requested amount costs maxCashOut * amount / per100 points.
     */
    private var maxCashOut: Double = 0.0
    private var per100: Double = 0.0
    lateinit var checkout: CheckOut

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getDouble returns 0.0 for a missing key, and the elvis covers absent arguments. A
        // maxCashOut of 0.0 makes the title's division Infinity or NaN instead of throwing.
        totalPoints = arguments?.getDouble("TotalPoints") ?: 0.0
        maxCashOut = arguments?.getDouble("max_cash_out") ?: 0.0
        per100 = arguments?.getDouble("per_100") ?: 0.0
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = android.support.v7.app.AlertDialog.Builder(activity!!)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_check_out, null)
        builder.setView(view)
        builder.setNegativeButton("close", null)
        builder.setPositiveButton("ok", null)
        val dialog = builder.create()
        // With totalPoints 1000, maxCashOut 500 and per100 100, this is 1000 / 500 * 100, shown as
        // 200.00.
        dialog.setTitle("মোট ${"%.2f".format(totalPoints / maxCashOut * per100)} টাকা")
        view.findViewById<RadioGroup>(R.id.paymentRadioGroup).setOnCheckedChangeListener { radioGroup, i ->
            val currentRadioButton = view.findViewById<AppCompatRadioButton>(i)
            // The checked button's label is matched against the two gateway names, so the notice
            // depends on the label text in the layout.
            if (currentRadioButton.isChecked && (currentRadioButton.getText() == "বিকাশ" || currentRadioButton.getText() == "রকেট")) {
                view.findViewById<TextView>(R.id.gatewayNotice).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.gatewayNotice).text = "* বিকাশ / রকেটে ৫ টাকা চার্জ প্রযোজ্য"
            } else {
                view.findViewById<TextView>(R.id.gatewayNotice).visibility = View.GONE
            }
        }
        // The positive button is wired after showing so that invalid input keeps the dialog open
        dialog.setOnShowListener {
            val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener(View.OnClickListener {
                val phone = view.findViewById<EditText>(R.id.phone)
                    .text.toString()
                val amount = view.findViewById<EditText>(R.id.amount)
                    .text.toString()
                val radioGroup = view
                    .findViewById<RadioGroup>(R.id.paymentRadioGroup)
                // A gateway must be chosen, because with no checked button checkedRadioButtonId is
                // -1 and no view is found.
                val gateway = view
                    .findViewById<AppCompatRadioButton>(radioGroup.checkedRadioButtonId)
                    .text.toString()

                // Checks run top to bottom and only the first failing one sets an error. The রকেট
                // gateway needs a 12-character phone and every other gateway needs 11.
                if (phone.length != 11 && gateway != "রকেট") {
                    view.findViewById<TextInputLayout>(R.id.phoneInputLayout).isErrorEnabled =
                        true
                    view.findViewById<TextInputLayout>(R.id.phoneInputLayout).error =
                        "ফোন নম্বরটি সঠিক নয়"
                } else if (phone.length != 12 && gateway == "রকেট") {
                    view.findViewById<TextInputLayout>(R.id.phoneInputLayout).isErrorEnabled =
                        true
                    view.findViewById<TextInputLayout>(R.id.phoneInputLayout).error =
                        "ফোন নম্বরটি সঠিক নয়"
                } else if (amount.isEmpty()) {
                    view.findViewById<TextInputLayout>(R.id.amountInputLayout).isErrorEnabled =
                        true
                    view.findViewById<TextInputLayout>(R.id.amountInputLayout).error =
                        "টাকার পরিমান আবশ্যক"
                } else if (maxCashOut * amount.toDouble() / per100 > totalPoints) {
                    view.findViewById<TextInputLayout>(R.id.amountInputLayout).isErrorEnabled =
                        true
                    view.findViewById<TextInputLayout>(R.id.amountInputLayout).error =
                        "পর্যাপ্ত পয়েন্ট নেই আপনার "
                } else if (gateway == "রকেট" || gateway == "বিকাশ") {
                    if (amount.toInt() >= 200) {
                        // The host is called and the dialog closed only here and in the 50 branch;
                        // every error branch leaves the dialog open for correction.
                        checkout.onCheckOutStarted(phone, amount.toInt(), gateway)
                        dialog.dismiss()
                    } else {
                        view.findViewById<TextInputLayout>(R.id.amountInputLayout).isErrorEnabled =
                            true
                        view.findViewById<TextInputLayout>(R.id.amountInputLayout).error =
                            "200 টাকার নিচে $gateway এ ক্যাশ আউট করতে পারবেন না"
                    }
                } else if (amount.toInt() >= 50) {
                    checkout.onCheckOutStarted(phone, amount.toInt(), gateway)
                    dialog.dismiss()
                } else {
                    view.findViewById<TextInputLayout>(R.id.amountInputLayout).isErrorEnabled =
                        true
                    view.findViewById<TextInputLayout>(R.id.amountInputLayout).error =
                        "50 টাকার নিচে ক্যাশ $gateway এ আউট করতে পারবেন না"
                }
            })
        }
        return dialog
    }


    /**
     * The as cast throws if the host context does not implement CheckOut, so any host activity
     * must implement it.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.checkout = context as CheckOut
    }


    /**
     * The host implements this to receive a cash-out that passed every check, with amount as the
     * whole number entered.
     */
    interface CheckOut {
        fun onCheckOutStarted(phone: String, amount: Int, gateway: String)
    }
}
