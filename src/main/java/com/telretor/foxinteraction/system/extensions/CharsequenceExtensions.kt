package com.telretor.foxinteraction.system.extensions

import android.os.Build
import android.text.Html
import android.text.Spanned

/**
 * Pinta el texto de un color y negrita
 * @param hexColor String Color en hex (#2125fc)
 */
fun CharSequence.highlightText(hexColor: String): String {
    // The whole text is wrapped; e.g. "Hi" with #2125fc gives <b><font
    // color=#2125fc>Hi</font></b>.
    return this.toString().replace(this.toString(), "<b><font color=$hexColor>$this</font></b>")
}

/**
 * Convertidor a HTML
 */
fun CharSequence.fromHtml(): Spanned {
    // FROM_HTML_MODE_LEGACY needs API 24 (N); older devices use the deprecated overload.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(this.toString(), Html.FROM_HTML_MODE_LEGACY)
    } else {
        @Suppress("DEPRECATION")
        Html.fromHtml(this.toString())
    }
}
