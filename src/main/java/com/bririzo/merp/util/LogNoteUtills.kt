/*
 * Turns plain note text into an HTML paragraph where @user and #channel mentions become record
 * links, collecting the mentioned ids. Text is split on spaces and walked with a shared index i:
 * each word is tried as '@' against the user map, then '#' against the channel map, and a match
 * appends the link and moves i past its words. Unmatched words are HTML-escaped, with one space
 * after every token but the last.
 */
package com.bririzo.merp.util

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.Channel

fun convertMentionsToHtml(
    text: String,
    mentionedUserToIdMap: Map<String, ErpId>?,
    mentionedChannelToIdMap: Map<String, ErpId>?,
    baseUrl: String
): ConvertMentionData {
    val mentionedPartnerUserIds = arrayListOf<ErpId>()
    val mentionedChannelIds = arrayListOf<ErpId>()
    val hasMentions = mentionedUserToIdMap?.isNotEmpty() == true || mentionedChannelToIdMap?.isNotEmpty() == true
    // With both maps null or empty, the text comes back as is, without escaping or the paragraph
    // wrapper.
    if (!hasMentions) return ConvertMentionData(text, mentionedPartnerUserIds, mentionedChannelIds)
    // Splitting on single spaces keeps empty tokens for repeated spaces, so the spacing survives
    // the rebuild.
    val words = text.split(" ")
    val html = StringBuilder()
    var i = 0
    while (i < words.size) {
        val word = words[i]
        // Matches the longest run of words after the symbol that is a key in the map
        fun processMention(
            symbol: Char,
            map: Map<String, ErpId>?,
            cssClass: String,
            model: String,
            linkedIds: MutableList<ErpId>
        ): Boolean {
            if (!word.startsWith(symbol)) return false

            var potential = word.removePrefix(symbol.toString())
            var lastMatchIndex = i
            var matchName: String? = null
            var matchId: ErpId? = null

            // Keeps extending the candidate up to the last word, so the longest matching name
            // wins; for "@John Smith today" with key "John Smith", the match ends one word after
            // i.
            for (j in i..words.lastIndex) {
                if (j > i) potential += " ${words[j]}"
                val cleanName = potential.trim()
                map?.get(cleanName)?.let { id ->
                    matchName = cleanName
                    matchId = id
                    lastMatchIndex = j
                }
            }

            return if (matchName != null && matchId != null) {
                html.append(
                    buildString {
                        append("""<a href="$baseUrl/web#model=$model&id=${matchId!!.longValue()}" """)
                        append("""class="$cssClass" data-oe-id="${matchId!!.longValue()}" """)
                        append("""data-oe-model="$model" target="_blank" contenteditable="false">""")
                        append(escapeHtml("$symbol$matchName"))
                        append("</a>")
                    }
                )
                // The target list is chosen by identity, so only these two lists ever receive ids.
                if (linkedIds === mentionedPartnerUserIds) mentionedPartnerUserIds += matchId!!
                if (linkedIds === mentionedChannelIds) mentionedChannelIds += matchId!!
                // Skips every word consumed by the matched name.
                i = lastMatchIndex + 1
                true
            } else false
        }

        if (!processMention('@', mentionedUserToIdMap, "o_mail_redirect", "res.partner", mentionedPartnerUserIds) &&
            !processMention('#', mentionedChannelToIdMap, "o_channel_redirect", Channel.getModel(), mentionedChannelIds)
        ) {
            html.append(escapeHtml(word))
            i++
        }

        if (i < words.size) html.append(" ")
    }

    return ConvertMentionData(
        "<p>${html.toString().trim()}</p>",
        mentionedPartnerUserIds,
        mentionedChannelIds
    )
}

private fun escapeHtml(value: String): String = buildString(value.length) {
    for (c in value) {
        when (c) {
            '&' -> append("&amp;")
            '<' -> append("&lt;")
            '>' -> append("&gt;")
            '"' -> append("&quot;")
            '\'' -> append("&#39;")
            else -> append(c)
        }
    }
}
