package com.lanratra.takaincome

object Config {
    val ABOUT_URL = "http://takaserver.example/taka/extra/get_extra/about"
    val AMOUNT_URL = "http://takaserver.example/taka/transaction/summary"
    val CASH_OUT = "http://takaserver.example/taka/transaction/cashout"
    val TRANSACTION_URL = "http://takaserver.example/taka/transaction/transactions"
    val USER_GUIDE_URL = "http://takaserver.example/taka/extra/get_extra/contact"
}
