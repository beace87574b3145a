package com.telretor.foxinteraction.system.extensions

import android.os.Build
import android.text.Html
import android.text.Spanned

/**
 * Convierte una cadena con , por .
 */
fun String.replaceCommaToDot() = this.replace("[,]".toRegex(), ".")


/**
 * Pinta el texto de un color y negrita
 * @param hexColor String Color en hex (#2125fc)
 */
fun String.highlightText(hexColor: String): String {
    // e.g. "5" with #2125fc gives <b><font color=#2125fc>5</font></b>.
    return this.replace(this, "<b><font color=$hexColor>$this</font></b>")
}

/**
 * Convertidor a HTML
 */
fun String.fromHtml(): Spanned {
    // API 24+ takes the legacy mode flag; below that only the one-argument overload exists.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    } else {
        @Suppress("DEPRECATION")
        Html.fromHtml(this)
    }
}


/**
 * Obtiene el valor hexadecimal del color de un color hex en android (#2125fc)
 */
fun String.hexColor() : String{
    // Remover los caracteres FF o Transparencia del color
    return this.replaceRange(1,3,"")
}
