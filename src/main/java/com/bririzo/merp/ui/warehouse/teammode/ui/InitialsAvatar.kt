@file:JvmName("InitialsAvatarViewKt")

package com.bririzo.merp.ui.warehouse.teammode.ui

/** Max initials rendered in an [InitialsAvatarView]. */
private const val MAX_INITIALS = 2

/**
 * Derives up-to-two uppercase initials from [name].
 *
 * "Ana Paula Costa" → "AP"; "ana" → "A"; "ana.paula-costa" → "AP"; null/blank → "".
 * The first character of each of the first two non-blank tokens, split on space, '.', '-' or '_',
 * is used.
 */
fun initialsOf(name: String?): String {
    // Consecutive separators produce empty tokens, which are filtered out, so "a--b" gives "AB".
    val tokens = (name.orEmpty())
        .split(' ', '.', '-', '_')
        .filter { it.isNotBlank() }
    // first() cannot throw here, because every remaining token is non-blank.
    return tokens
        .take(MAX_INITIALS)
        .map { it.first().uppercaseChar() }
        .joinToString("")
}
