/*
 * Shows a list of Transaction objects as RecyclerView rows. onCreateViewHolder inflates
 * item_transaction and wraps it in a TransactionHolder, which looks up the row's four views once.
 * onBindViewHolder then fills those views from the transaction at the given position. The row
 * count is the current size of the list passed to the constructor.
 */
package com.lanratra.takaincome.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lanratra.takaincome.R
import com.lanratra.takaincome.models.Transaction
import java.util.ArrayList

class TransactionAdapter(private val transactions: ArrayList<Transaction>) : RecyclerView.Adapter<TransactionAdapter.TransactionHolder>() {
    override fun onBindViewHolder(holder: TransactionHolder, position: Int) {
        val transaction = transactions[position]
        holder.phone.text = "Phone: ${transaction.phone}"
        // For amount 500 and gateway G the row reads "TK: 500[G]".
        holder.amount.text = "TK: ${transaction.amount}[${transaction.gateway}]"
        holder.date.text = "${transaction.date}"
        // A paid transaction shows a green status circle and an unpaid one a red circle.
        if (transaction.paid) {
            holder.status.setBackgroundResource(R.drawable.circle_green)
        } else {
            holder.status.setBackgroundResource(R.drawable.circle_red)
        }

    }

    override fun getItemCount(): Int {
        return transactions.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): TransactionHolder {
        val layoutInflater = LayoutInflater.from(parent?.context)
        // With a null parent, the root layout params declared in item_transaction are not applied
        // to the row.
        val layoutView = layoutInflater.inflate(R.layout.item_transaction, null)
        return TransactionHolder(layoutView)
    }


    class TransactionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes holder creation throw if the row layout lacks any of these ids.
         */
        val phone = itemView.findViewById<TextView>(R.id.phone)!!
        val amount = itemView.findViewById<TextView>(R.id.amount)!!
        val status: ImageView = itemView.findViewById<ImageView>(R.id.status)!!
        val date = itemView.findViewById<TextView>(R.id.date)!!
    }
}
