package com.telretor.foxinteraction.system.util

import android.util.Patterns
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object ValidateUtils {

    /** A real date written exactly as dd/MM/yyyy. */
    fun isValidDate(s: String): Boolean = parseDate(s) != null

    /** A valid date at least 18 years ago ("maior idade"). */
    fun isValidMajorDate(s: String): Boolean {
        val date = parseDate(s) ?: return false
        val limit = Calendar.getInstance().apply { add(Calendar.YEAR, -18) }
        // A date equal to the limit is not after it, so an 18th birthday falling today passes.
        return !date.after(limit.time)
    }

    /** A masked CEP: ##.###-### (or #####-###). */
    fun isValidCEP(s: String): Boolean = s.matches(Regex("\\d{2}\\.?\\d{3}-\\d{3}"))

    /** Exactly length digits. */
    fun isValidNumberPhone(number: String, length: Int): Boolean = number.length == length && number.all { it.isDigit() }

    /** One amount, optionally with a currency symbol before or after it, as unmask leaves it. */
    fun isValidMoney(s: String): Boolean = s.matches(Regex("\\D*\\d[\\d.,]*\\D*"))

    fun isValidEmail(s: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(s).matches()

    private fun parseDate(s: String): Date? {
        // The regex demands two-digit day and month and nothing after the year. The parser alone
        // accepts "1/2/2020" and ignores trailing text.
        if (!s.matches(Regex("\\d{2}/\\d{2}/\\d{4}"))) return null
        // Non-lenient parsing rejects impossible dates such as 31/02/2020.
        val format = SimpleDateFormat("dd/MM/yyyy", Locale.US).apply { isLenient = false }
        return try {
            format.parse(s)
        } catch (e: ParseException) {
            null
        }
    }

    object ValidationDocument {

        /** 11 digits, not all equal, with both check digits right. */
        fun isValidCPF(cpf: String): Boolean {
            // All-equal numbers such as 11111111111 satisfy both check digits, so they are
            // rejected first.
            if (!cpf.matches(Regex("\\d{11}")) || cpf.all { it == cpf[0] }) return false
            val d = cpf.map { it - '0' }
            // Weights run from n + 1 down to 2, and a remainder of 10 maps to 0. For 529982247 the
            // sum is 295, and 2950 % 11 = 2.
            fun check(n: Int) = (0 until n).sumOf { d[it] * (n + 1 - it) } * 10 % 11 % 10
            return check(9) == d[9] && check(10) == d[10]
        }
    }
}
