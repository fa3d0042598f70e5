package com.dravotix.ancientstar1.services

/**
 * The backticks are needed because the name contains a dollar sign.
 */
enum class `BillingConnection$State` {
    Unavailable,
    Establishing,
    Available
}
