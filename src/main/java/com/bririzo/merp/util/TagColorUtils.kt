/*
 * Maps the numeric tag colour ids 0 to 11 to fixed hex colour strings.
 */
package com.bririzo.merp.util

enum class TagColorUtils(val colorId: Int, val colorHex: String) {
    DEFAULT(0, "#E6DEDD"),
    COLOR_1(1, "#FF9B9B"),
    COLOR_2(2, "#F6C699"),
    COLOR_3(3, "#FDE388"),
    COLOR_4(4, "#BCD7F8"),
    COLOR_5(5, "#D8A8CC"),
    COLOR_6(6, "#F7D6C8"),
    COLOR_7(7, "#88E1DA"),
    COLOR_8(8, "#96A5F9"),
    COLOR_9(9, "#FF9DCC"),
    COLOR_10(10, "#B7EDBE"),
    COLOR_11(11, "#E6DBFC");

    // Companion object to simplify fetching the colorHex from colorId
    companion object {
        /**
         * Built once from all entries; since every colorId is distinct, no entry overwrites
         * another.
         */
        private val colorMap = TagColorUtils.entries.associate { it.colorId to it.colorHex }
        fun getColorHex(colorId: Int): String {
            // Any id without an entry, such as 12 or -1, falls back to the DEFAULT colour.
            return colorMap[colorId] ?: DEFAULT.colorHex
        }
    }
}
