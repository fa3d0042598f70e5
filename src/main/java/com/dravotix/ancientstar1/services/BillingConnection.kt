/*
 * Tracks the billing connection so that concurrent callers share one attempt; the listener sets
 * the state, clears the stored deferred and completes it with whether billing became available,
 * which every waiting caller receives.
 */
package com.dravotix.ancientstar1.services

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

import kotlinx.coroutines.CompletableDeferred

/**
 * Keeps the billing client connected: checkConnection() starts the connection when it is not up and
 * suspends until the setup finishes.
 */
class BillingConnection(private val billingClient: BillingClient) {
    enum class State {
        Unavailable,
        Establishing,
        Available
    }

    var state = State.Unavailable
        private set
    private var setup: CompletableDeferred<Boolean>? = null

    suspend fun checkConnection(): Boolean {
        if (state == State.Available) {
            return true
        }
        // Reusing setup means callers arriving during Establishing join the pending attempt
        // instead of starting a second connection.
        val pending = setup ?: CompletableDeferred<Boolean>().also { deferred ->
            setup = deferred
            state = State.Establishing
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    state = if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) State.Available else State.Unavailable
                    // Clearing setup lets a later call start a new attempt after a failed setup.
                    setup = null
                    deferred.complete(state == State.Available)
                }

                override fun onBillingServiceDisconnected() {
                    // A disconnect, even after a successful setup, drops back to Unavailable, so
                    // the next check reconnects.
                    state = State.Unavailable
                    setup = null
                    deferred.complete(false)
                }
            })
        }
        return pending.await()
    }
}
