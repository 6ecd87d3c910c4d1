/*
 * Holds the access token, state and scope parsed from a sign-in redirect.
 */
package com.bririzo.merp.ui.login.google

data class LoginGoogleResponse(
    val accessToken: String,
    val state: String,
    val scope: String
)
