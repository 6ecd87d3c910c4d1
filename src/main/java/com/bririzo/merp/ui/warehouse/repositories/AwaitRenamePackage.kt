/*
 * Suspends until the deferred package-rename call completes, returning its Try<Boolean> unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import kotlinx.coroutines.Deferred

suspend fun Deferred<Try<Boolean>>.awaitRenamePackage() = await()
