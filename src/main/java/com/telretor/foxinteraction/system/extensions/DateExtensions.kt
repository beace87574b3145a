/*
 * Formats a Date with a caller-given SimpleDateFormat pattern in the device's default locale.
 */
package com.telretor.foxinteraction.system.extensions

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Devuelve en formato string la fecha
 */
fun Date.dateToString(format: String): String {
    val dateFormat = SimpleDateFormat(format, Locale.getDefault())
    return dateFormat.format(this)
}
