/*
 * Kotlin extensions for compact count display and null defaults.
 */
package com.sydarex.trusteeshiplib

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Counts below 1000 print as they are, 1000–9999 are divided by 1000, and larger counts by 10000,
 * each cut to two decimals: 1234 → "1.23k" and 12345 → "1.23w".
 */
fun Int.formatCount(): String =when {
    this < 1000 -> {
        this.toString()
    }
    (1000..9999).contains(this) -> {
        BigDecimal.valueOf(this.toLong()).divide(BigDecimal.valueOf(1000)).setScale(2, RoundingMode.DOWN).toString() + "k"
    }
    else -> {
        BigDecimal.valueOf(this.toLong()).divide(BigDecimal.valueOf(10000)).setScale(2, RoundingMode.DOWN).toString() + "w"
    }
}

fun Boolean?.nullAsFalse() = this ?: false

fun Boolean?.nullAsTrue() = this ?: true

fun <T> T?.nullOr(value: T): T {
    return this ?: value
}
