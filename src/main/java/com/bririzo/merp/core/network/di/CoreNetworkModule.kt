/*
 * Registers the network layer as Koin singletons: one configured Json, one Retrofit API, a silent
 * logger and one OdooClient. Both data-source interfaces resolve to that same client, so they
 * share one session lookup and one request-id counter. The OkHttpClient, SessionManager and
 * SharedCookieJar must already be resolvable from the Koin graph.
 */
package com.bririzo.merp.core.network.di

import com.bririzo.merp.core.network.RemoteDataSource
import com.bririzo.merp.core.network.SessionRemoteDataSource
import com.bririzo.merp.core.network.client.OdooClient
import com.bririzo.merp.core.network.client.OdooRpcApi
import com.bririzo.merp.core.network.client.OdooRpcApiFactory
import com.bririzo.merp.core.network.error.ErrorDispatcher
import com.bririzo.merp.core.network.error.ErrorDispatcherImpl
import com.bririzo.merp.core.network.log.Logger
import com.bririzo.merp.core.network.log.NoOpLogger
import com.bririzo.merp.core.network.session.SharedCookieJar
import kotlinx.serialization.json.Json
import org.koin.dsl.module

val coreNetworkModule = module {
    single<Json> {
        // Lenient settings let replies with extra keys or loosely formatted JSON parse instead of
        // failing.
        Json {
            ignoreUnknownKeys = true
            coerceInputValues = true
            isLenient = true
        }
    }
    // The positional get() calls resolve the OkHttpClient and the Json above, in the order create
    // declares them.
    single<OdooRpcApi> { OdooRpcApiFactory.create(get(), get()) }
    single<Logger> { NoOpLogger }
    // The cookie jar is resolved as SharedCookieJar and passed where a CookieJar is expected, so
    // session cookies are read from that shared instance.
    single<OdooClient> { OdooClient(get(), get(), get(), get<SharedCookieJar>(), get()) }
    // Binding the interface to the existing singleton keeps one client instance instead of
    // building a second.
    single<RemoteDataSource> { get<OdooClient>() }
    single<SessionRemoteDataSource> { get<OdooClient>() }
    single<ErrorDispatcher> { ErrorDispatcherImpl(get()) }
}
