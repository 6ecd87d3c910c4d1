package com.bririzo.merp.ui.rfid

import android.content.Context
import android.content.pm.PackageManager
import android.view.KeyEvent

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope

import com.bririzo.merp.ui.rfid.handler.RfidHandler
import com.bririzo.merp.ui.rfid.handler.RfidListener
import com.bririzo.merp.ui.rfid.provider.RfidHandlerProvider
import com.bririzo.merp.ui.rfid.provider.RfidHandlerResolver

import kotlinx.coroutines.launch

/**
 * [RfidDelegate] is meant to be used with/in a [Fragment].
 *
 * Use a property instance within the fragment and call [attach] when you want to begin observing
 * rfid hardware/software updates. Please call [detach] prior to leaving the [Fragment] at any
 * point in time if you wish to stop receiving triggers from hardware/software, such as when you
 * navigate forward from the screen.
 *
 * @param fragment - the [Fragment] that interfaces with this delegate.
 * @param listener - the [RfidListener] that this delegate will pass rfid-related events to.
 * @param resolver - the resolver that determines the respective [RfidHandler].
 */
class RfidDelegate @JvmOverloads constructor(
    fragment: Fragment,
    private val listener: RfidListener,
    private val resolver: RfidHandlerResolver = RfidHandlerResolver.default(),
) {

    /**
     * registerForActivityResult must run while the fragment is being initialised, so this delegate
     * has to be constructed as a fragment property.
     */
    private val permissionsLauncher = fragment.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { grantResult ->
        if (grantResult.isNotEmpty() && grantResult.values.all { it }) {
            // Rechecks permissions, and since all are now granted it goes straight to
            // attachHandler.
            attach()
        }
    }

    private val lifecycle = fragment.lifecycle
    private val lifecycleScope = fragment.lifecycleScope

    /**
     * Resolved on each call, so requireContext throws if the fragment is detached when attach or
     * attachHandler runs.
     */
    private val contextProvider = fragment::requireContext

    var rfidHandler: RfidHandler? = null
        private set

    /**
     * Initializes a process in which the appropriate [RfidHandler] is resolved by the given [resolver].
     *
     * The necessary permissions will be populated by the respective [RfidHandlerProvider] and requested if not yet granted.
     *
     * If permissions have been granted, any existing handler is detached, a new instance of [RfidHandler]
     * will be created and the respective [Lifecycle]-related events will be delegated from the given
     * fragment to that handler.
     */
    fun attach() {
        // Runs in the fragment's lifecycleScope, so this work is cancelled when the fragment is
        // destroyed.
        lifecycleScope.launch {
            val context = contextProvider()
            val attachedResolver = resolver.resolve(context)
            val permissionsToRequest = attachedResolver.requiredPermissions().filterNot { permission ->
                ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
            }
            // Only permissions not yet granted are requested. The launcher callback calls attach
            // again after a full grant.
            if (permissionsToRequest.isEmpty()) {
                attachHandler(attachedResolver)
            } else {
                permissionsLauncher.launch(permissionsToRequest.toTypedArray())
            }
        }
    }

    /**
     * Detaches the underlying [RfidHandler] of this delegate by removing its respective [Lifecycle] observer
     * from the given [lifecycle].
     *
     * If a handler exists, it will be released.
     */
    fun detach() {
        // Does nothing when no handler is held, so repeated calls are harmless.
        val rfidHandler = rfidHandler ?: return
        // The observer is removed before release so no further lifecycle callbacks reach a
        // released handler.
        lifecycle.removeObserver(rfidHandler)
        rfidHandler.release()
        // Cleared so that onTrigger and dispatchKeyEvent become no-ops.
        this.rfidHandler = null
    }

    /**
     * Will perform inventory with the underlying [rfidHandler] on [pressed] and stop inventory on release ([pressed] = false).
     */
    fun onTrigger(pressed: Boolean) {
        lifecycleScope.launch {
            // The handler is read when the coroutine runs, not when the trigger fires. If it is
            // detached in between, the event is dropped.
            val handler = rfidHandler ?: return@launch
            if (pressed) {
                handler.performInventory()
            } else {
                handler.stopInventory()
            }
        }
    }

    /**
     * Delegates the given [event] to the respective [RfidHandler] receiver function if one is currently held,
     * enabling you to intercept Hardware Button inputs.
     *
     * @param event - The KeyEvent instance.
     * @return the handler's result, or false if no [rfidHandler] is held.
     */
    fun dispatchKeyEvent(event: KeyEvent): Boolean =
        rfidHandler?.dispatchKeyEvent(event) ?: false

    private fun attachHandler(provider: RfidHandlerProvider) {
        // Releases any previous handler first, so repeated attach calls never leave two observers
        // registered.
        detach()
        val context = contextProvider()
        val rfidHandler = provider.create(context, listener)
        this.rfidHandler = rfidHandler
        // Lifecycle replays events up to the current state, so the new handler catches up with the
        // fragment.
        lifecycle.addObserver(rfidHandler)
    }

}
