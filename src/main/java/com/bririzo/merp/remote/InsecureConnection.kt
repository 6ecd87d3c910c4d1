@file:JvmName("InsecureConnection")

package com.bririzo.merp.remote

import java.security.cert.CertificateException
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * True only while SSL checks are still enforced and the error chain holds a certificate failure; a
 * null error gives false.
 */
fun shouldOfferConnectAnyway(error: Throwable?, isIgnoringSsl: Boolean): Boolean {
    return !isIgnoringSsl && error?.isCertificateError() == true
}

/** True if this throwable or any of its causes is a certificate failure. */
fun Throwable.isCertificateError(): Boolean {
    var current: Throwable? = this
    while (current != null) {
        if (current is CertificateException ||
            current is SSLPeerUnverifiedException
        ) {
            return true
        }
        current = current.cause
    }
    return false
}
