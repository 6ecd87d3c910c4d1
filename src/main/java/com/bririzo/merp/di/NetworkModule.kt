package com.bririzo.merp.di

import com.bririzo.merp.R
import com.bririzo.merp.core.network.client.OkHttpClientFactory
import com.bririzo.merp.core.network.error.ErrorMessages
import com.bririzo.merp.core.network.session.LegacyCookieBridge
import com.bririzo.merp.core.network.session.SessionManager
import com.bririzo.merp.core.network.session.SessionManagerImpl
import com.bririzo.merp.core.network.session.SharedCookieJar
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.ReportModeHttpTraceSink
import com.bririzo.merp.session.PersistentCookieStoreBridge
import com.bririzo.merp.session.readErpSession
import com.bririzo.merp.session.writeErpSession
import com.bririzo.merp.util.ErpPreference
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * App-scope network bindings.
 *
 *  - [SessionManager] — persistence-aware session facade.
 *  - [LegacyCookieBridge] — bridges OkHttp ↔ the cookie store of
 *    [ErpService].
 *  - [SharedCookieJar] — cookie jar backed by the bridge.
 *  - [OkHttpClient] — built via [OkHttpClientFactory] with the jar
 *    + current SSL flag.
 *  - [ErrorMessages] — user-facing messages resolved from string
 *    resources via `androidContext()` at bind time.
 */
val networkModule: Module = module {
    single<SessionManager> {
        SessionManagerImpl(
            reader = ::readErpSession,
            writer = ::writeErpSession,
        )
    }

    // Passes a lambda so ErpService's cookie store is fetched when the bridge asks for it, not at
    // bind time.
    single<LegacyCookieBridge> {
        PersistentCookieStoreBridge(
            storeProvider = { ErpService.getInstance().getCookieStore() },
        )
    }

    single<SharedCookieJar> {
        val bridge: LegacyCookieBridge = get()
        // The supplier always returns this same bridge singleton.
        SharedCookieJar { bridge }
    }

    single<OkHttpClient> {
        // The SSL flag is read once, when the client is first created; later preference changes do
        // not reach this singleton.
        val ignoreSSL = ErpPreference.getIgnoreSSL(androidContext())
        OkHttpClientFactory.build(
            cookieJar = get<SharedCookieJar>(),
            ignoreSSL = ignoreSSL,
            traceSink = ReportModeHttpTraceSink,
        )
    }

    single<ErrorMessages> {
        // Strings are resolved once with the application context, so a later locale change keeps
        // the earlier text.
        val context = androidContext()
        ErrorMessages(
            sessionExpired = context.getString(R.string.network_error_session_expired),
            networkError = context.getString(R.string.network_error_network),
            unexpectedError = context.getString(R.string.network_error_unexpected),
        )
    }
}
