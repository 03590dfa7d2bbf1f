/*
 * Holds the server endpoint URLs that the screens read directly when they build their Volley
 * requests, one constant per feature.
 */
package com.lanratra.takaincome

object Config {
    val ABOUT_URL = "https://takaserver.example/taka/extra/get_extra/about"
    val AMOUNT_URL = "https://takaserver.example/taka/transaction/summary"
    val CASH_OUT = "https://takaserver.example/taka/transaction/cashout"
    val TRANSACTION_URL = "https://takaserver.example/taka/transaction/transactions"
    val USER_GUIDE_URL = "https://takaserver.example/taka/extra/get_extra/contact"
}
