/*
 * Registers the warehouse team-mode object graph with Koin: device identity, device settings, a
 * session-cookie provider, HTTP clients, a bus transport, a repository and the active-session
 * holder are singletons, while the transfer session and the use cases are factories. The shared
 * HTTP clients feed both the transport (socket client) and the RPC API (RPC client), and the
 * repository combines that RPC client with the transport. The session holder takes its event
 * stream from the same repository singleton. Server URL and SSL settings are passed as lambdas, so
 * they are read from preferences when invoked, not when the module is built.
 */
package com.bririzo.merp.di

import com.bririzo.merp.ui.warehouse.teammode.data.ActiveTeamModeSessionHolder
import com.bririzo.merp.ui.warehouse.teammode.data.DeviceIdProvider
import com.bririzo.merp.ui.warehouse.teammode.data.LegacySessionCookieBridge
import com.bririzo.merp.ui.warehouse.teammode.data.OkHttpTeamModeBusTransport
import com.bririzo.merp.ui.warehouse.teammode.data.TeamModeConnectionOrchestrator
import com.bririzo.merp.ui.warehouse.teammode.data.TeamModeDeviceSettings
import com.bririzo.merp.ui.warehouse.teammode.data.TeamModeHttpClients
import com.bririzo.merp.ui.warehouse.teammode.data.TeamModeRepositoryImpl
import com.bririzo.merp.ui.warehouse.teammode.data.TeamModeRpcApiFactory
import com.bririzo.merp.ui.warehouse.teammode.data.TeamModeRpcClient
import com.bririzo.merp.ui.warehouse.teammode.domain.ActiveTeamModeSession
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeBusTransport
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeSessionCookieProvider
import com.bririzo.merp.ui.warehouse.teammode.domain.repository.TeamModeRepository
import com.bririzo.merp.ui.warehouse.teammode.domain.usecase.CompleteSessionUseCase
import com.bririzo.merp.ui.warehouse.teammode.domain.usecase.JoinSessionUseCase
import com.bririzo.merp.ui.warehouse.teammode.domain.usecase.LeaveSessionUseCase
import com.bririzo.merp.ui.warehouse.teammode.domain.usecase.RequestSplitUseCase
import com.bririzo.merp.ui.warehouse.teammode.domain.usecase.StartSessionUseCase
import com.bririzo.merp.ui.warehouse.teammode.domain.usecase.UpdateQuantityUseCase
import com.bririzo.merp.ui.warehouse.teammode.ui.TeamModeTransferSession
import com.bririzo.merp.util.ErpPreference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val teamModeModule = module {
    single<DeviceIdProvider> { DeviceIdProvider.create(androidContext()) }
    single<TeamModeDeviceSettings> { TeamModeDeviceSettings.default(androidContext()) }
    single<TeamModeSessionCookieProvider> { LegacySessionCookieBridge.fromLegacyStack() }
    single<TeamModeHttpClients> {
        val context = androidContext()
        TeamModeHttpClients(
            cookieProvider = get(),
            deviceId = get<DeviceIdProvider>()::deviceId,
            trustAllProvider = { ErpPreference.getIgnoreSSL(context) }
        )
    }
    single<TeamModeBusTransport> {
        val context = androidContext()
        OkHttpTeamModeBusTransport(
            clientProvider = get<TeamModeHttpClients>()::socketClient,
            serverUrlProvider = { ErpPreference.getServerUrl(context) },
            cookieProvider = get()
        )
    }
    single<TeamModeRepository> {
        val context = androidContext()
        val clients = get<TeamModeHttpClients>()
        val settings = get<TeamModeDeviceSettings>()
        TeamModeRepositoryImpl(
            rpc = TeamModeRpcClient(
                api = TeamModeRpcApiFactory.create(clients::rpcClient),
                serverUrlProvider = { ErpPreference.getServerUrl(context) }
            ),
            transport = get(),
            deviceIdProvider = get<DeviceIdProvider>()::deviceId,
            deviceLabelProvider = settings::deviceLabel
        )
    }
    single<ActiveTeamModeSession> {
        // SupervisorJob keeps one failing child coroutine from cancelling the others or the scope,
        // and Main.immediate runs work at once when already on the main thread.
        val sessionScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        ActiveTeamModeSessionHolder(
            scope = sessionScope,
            orchestrator = TeamModeConnectionOrchestrator(get(), sessionScope),
            snapshots = get(),
            eventsFor = get<TeamModeRepository>()::observeEvents,
            ownDeviceId = get<DeviceIdProvider>().deviceId()
        )
    }
    // Factory scope: each injection gets a new TeamModeTransferSession.
    factory { TeamModeTransferSession(get(), get()) }

    // Each use case is created anew per request but wraps the same repository singleton.
    factory { StartSessionUseCase(get<TeamModeRepository>()) }
    factory { JoinSessionUseCase(get<TeamModeRepository>()) }
    factory { LeaveSessionUseCase(get<TeamModeRepository>()) }
    factory { RequestSplitUseCase(get<TeamModeRepository>()) }
    factory { UpdateQuantityUseCase(get<TeamModeRepository>()) }
    factory { CompleteSessionUseCase(get<TeamModeRepository>()) }
}
