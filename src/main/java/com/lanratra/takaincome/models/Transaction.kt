package com.lanratra.takaincome.models

/** One cash-out as the server lists it. */
class Transaction(
    val phone: String,
    val amount: Int,
    val gateway: String,
    val paid: Boolean,
    val date: String
)
