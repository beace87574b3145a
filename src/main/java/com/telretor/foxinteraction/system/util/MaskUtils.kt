package com.telretor.foxinteraction.system.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat

object MaskUtils {

    /**
     * Strips mask punctuation and spaces. A currency text keeps its symbol and decimal comma.
     */
    fun unmask(s: String): String = s.replace(Regex("[.\\-/()\\s\u00A0\u202F]"), "")

    fun mask(pattern: String, et: EditText): TextWatcher = mask(pattern, et, false)

    /**
     * Each '#' of pattern takes one typed digit (or letter too, with allowLetters); other pattern
     * characters are inserted as typed characters reach them.
     */
    fun mask(pattern: String, et: EditText, allowLetters: Boolean): TextWatcher = object : AfterTextWatcher(et) {
        override fun format(s: String): String {
            // Everything else is dropped first, so pasted or already masked text is masked again
            // from scratch, which keeps format idempotent.
            val typed = s.filter { if (allowLetters) it.isLetterOrDigit() else it.isDigit() }
            val out = StringBuilder()
            var i = 0
            for (c in pattern) {
                // Stops after the last typed character, so a literal appears only once a character
                // follows it. Pattern "##/##" gives "12" for 12 and "12/3" for 123, and characters
                // past the pattern are dropped.
                if (i == typed.length) break
                out.append(if (c == '#') typed[i++] else c)
            }
            return out.toString()
        }
    }

    /**
     * Typed digits fill the amount from the cents up, formatted by format with symbols.
     */
    class CurrencyFormatWatcher(et: EditText, private val numberFormat: NumberFormat, symbols: DecimalFormatSymbols) : AfterTextWatcher(et) {
        init {
            (numberFormat as? DecimalFormat)?.decimalFormatSymbols = symbols
        }

        override fun format(s: String): String {
            val digits = s.filter { it.isDigit() }
            // With two fraction digits, "1234" becomes 12.34 before formatting. An empty field
            // stays empty.
            return if (digits.isEmpty()) "" else numberFormat.format(BigDecimal(digits).movePointLeft(numberFormat.maximumFractionDigits))
        }
    }

    /**
     * Typed digits fill a number with a fixed count of decimals from the right; a leading '-' is
     * kept.
     */
    class DecimalFormatWatcher(et: EditText, symbols: DecimalFormatSymbols, private val decimals: Int) : AfterTextWatcher(et) {
        /**
         * Decimals 2 gives the pattern "0.00", so the digit 5 formats as 0.05.
         */
        private val decimalFormat = DecimalFormat("0." + "0".repeat(decimals), symbols)

        override fun format(s: String): String {
            val digits = s.filter { it.isDigit() }
            // The '-' is checked on the raw text, because the digit filter drops it. A lone "-"
            // stays as typed.
            val sign = if (s.startsWith("-")) "-" else ""
            return sign + if (digits.isEmpty()) "" else decimalFormat.format(BigDecimal(digits).movePointLeft(decimals))
        }
    }

    /**
     * Replaces the text by format(text) when they differ, with the cursor at the end. format must
     * be idempotent, which ends the re-entrant call. The field's filters are left out of the
     * replace (a numeric key listener would strip the mask's punctuation again, endlessly).
     */
    abstract class AfterTextWatcher(private val et: EditText) : TextWatcher {
        abstract fun format(s: String): String

        override fun afterTextChanged(s: Editable?) {
            if (s == null) return
            val formatted = format(s.toString())
            if (formatted != s.toString()) {
                val filters = s.filters
                // Filters are detached only for this replace and restored right after.
                s.filters = arrayOf()
                // This replace fires afterTextChanged again. That pass finds the text already
                // formatted and stops.
                s.replace(0, s.length, formatted)
                s.filters = filters
                // The cursor goes to the end because inserted punctuation shifts every position.
                et.setSelection(et.text.length)
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }
}
