/*
 * Holds three fixed HTML fragments as string constants for display as rich text. Each one is a
 * heading element followed by paragraphs. Nothing is computed from input; callers read each value
 * by name, and the text stays the same on every access.
 */
package com.lanratra.takaincome

/**
 * Declared as an object, so the three strings are built once, on first access to Details, and
 * shared for the life of the process.
 */
object Details {
    /**
     * trimIndent drops the blank first and last lines of the raw string. The common indent of the
     * remaining lines is zero, because the paragraph lines start at column zero. As a result, only
     * the heading line keeps its eight leading spaces, which HTML parsing treats as insignificant
     * whitespace.
     */
    val oneTaka: String = """
        <h3>History</h3>
<p>After the Partition of Bengal in 1947, in East Bengal, which later became the eastern wing of Pakistan union and was renamed to East Pakistan in 1956, the Pakistani rupee also bore the word taka on official notes and coins. Bangla was one of the two national languages of the Pakistan union between 1956 and 1971 (the other being Urdu in West Pakistan). The Bangladeshi taka came into existence since 1972, a year after the independence of the eastern wing of the union, as the independent nation of Bangladesh.</p>
<p>Prior to the Liberation war in 1971, banknotes of the State Bank of Pakistan circulated throughout Bangladesh, and continued to be used in Bangladesh even after independence for only about three months until the official introduction of the taka on 4 March 1972. During the war, it was an unofficial practice of some Bengali nationalists to protest Pakistani rule by stamping banknotes with "বাংলা দেশ" and "BANGLA DESH" as two words in either Bangla or English. These locally produced stamps are known to exist in several varieties, as are forgeries. On 8 June 1971, the Pakistani government declared that all banknotes bearing such stamps ceased to be legal tender. Furthermore, to prevent looted high-denomination notes from disrupting the Pakistani economy, the government also withdrew the legal tender status of all 100- and 500-rupee notes.</p>
<p>Some foreign publications mention that there were rubber stamp "BANGLA DESH" overprints on different denominations of Pakistani bank notes during the a.m. period[clarification needed]. It may be mentioned that Pakistani postage stamps were rubber-stamped and used all over Bangladesh until 30 March 1973, but Bangladesh Bank or the Ministry of Finance never issued an order to overprint or rubber-stamp Pakistani currency.[3] It would be interesting to note here, that a counterfeiting gang is active, which uses a "washing system", whereby Tk100 notes are washed with a special kind of liquid, and the numbers are changed to give it the appearance of a Tk500 note.</p>
    """.trimIndent()

    /**
     * Follows the same layout as the other fragments: one heading and two paragraphs. The text
     * includes the taka sign as a literal non-ASCII character, so it relies on the source being
     * read as UTF-8, which is Kotlin's default encoding.
     */
    val twoTaka: String = """
        <h3>Coins</h3>
<p>In 1973, coins were introduced in denominations of 5, 10, 25 and 50 poisha. 1 poisha coins followed in 1974, with ৳1 coins introduced in 1975. The 1, 5 and 10 poisha were struck in aluminium, with the 25 and 50 poisha struck in steel and the ৳1 in copper-nickel. The 5 poisha were square with rounded corners, and the 10 poisha were scalloped. Steel ৳5 were introduced in 1994, and a steel ৳2 coin followed in 2004.</p>
<p>1 and 5 poisha coins are rarely found in circulation. 10, 25, and 50 poisha coins do not circulate widely. Only the ৳1, ৳2 and ৳5 are regularly found in circulation.</p>
    """.trimIndent()

    /**
     * The longest fragment, with four paragraphs under one heading. The same trimIndent rule
     * applies here, so its heading line also keeps its leading spaces while the paragraphs keep
     * none.
     */
    val threeTaka: String = """
        <h3>Commemorative banknotes</h3>
<p>In 2011, Bangladesh Bank also introduced a ৳40 note to commemorate the "40th Victory Anniversary of Bangladesh". The commemorative note features a portrait of the Father of the Nation, Bangabandhu Sheikh Mujibur Rahman and the National Martyr's Monument in Savar on front, and six armed men on back. Curiously, this note has an electrotype 10 in the watermark, indicating it was likely printed on extra ৳10 banknote paper.</p>
<p>On 15 February 2012, Bangladesh Bank has introduced a ৳60 note to commemorate "60 years of National Movement". The commemorative note measures 130 by 60 millimetres (5.1 in × 2.4 in) and features the Shaeed Minar (Martyrs' monument) in Dhaka and five men on the back. Like the ৳40 commemorative note, this note has an electrotype 50 in the watermark. It was likely printed on extra ৳50 banknote paper.</p>
<p>On 26 January 2013, Bangladesh Bank issued a ৳25 note to commemorate the 25th anniversary (silver jubilee) of the Security Printing Corporation (Bangladesh) Ltd. On the front is the National Martyr's Monument in Savar, the designs of the previous series of the Bangladeshi taka notes and its postage stamps, three spotted deer and the magpie robin (doyel) bird. On the reverse is the headquarters of the Security Printing Corporation. Curiously, this note has an electrotype 10 in the watermark, indicating it was likely printed on extra ৳10 banknote paper.</p>
<p>On 8 July 2013, Bangladesh Bank issued a ৳100 note to commemorate the 100th anniversary of the Bangladesh National Museum. The commemorative note features an 18th-century terra-cotta plaque of a horseman on the front and the Bangladesh National Museum on the back.</p>
    """.trimIndent()
}
