package com.sydarex.trusteeshiplib

/**
 * Registered through TrusteeshipManager.registeTrusteeship; nothing calls it yet.
 */
interface TrusteeshipListener
