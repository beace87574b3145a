package com.telretor.foxinteraction.system.util;

import android.content.res.Resources;

import com.telretor.foxinteraction.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtils {

    /**
     * Wraps every case-insensitive match of search in a bold font tag of the given colour, for
     * Html.fromHtml. An empty search leaves the text unchanged; a null text gives "".
     */
    public static String highlightTextSearch(String search, String text, int color) {
        if (text == null)
            return "";

        if (search == null || search.isEmpty())
            return text;

        // Only the RGB bits are kept, so 0xFFFF0000 gives "#FF0000" and the alpha is dropped.
        String open = String.format("<b><font color=\"#%06X\">", 0xFFFFFF & color);
        // quote makes the search literal. UNICODE_CASE extends case folding past ASCII, so "ção"
        // also matches "ÇÃO".
        Matcher matcher = Pattern.compile(Pattern.quote(search), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text);
        StringBuffer result = new StringBuffer();

        while (matcher.find())
            matcher.appendReplacement(result, Matcher.quoteReplacement(open + matcher.group() + "</font></b>"));

        matcher.appendTail(result);
        return result.toString();
    }

    public static String highlightTextSearch(String search, String text, Resources res) {
        return highlightTextSearch(search, text, ColorUtils.getColor(res, R.color.default_highlight_text_search_color));
    }

    /**
     * Literal replacement of every target (no regex on either side). A null src gives "", a null
     * repl removes the target, and a null or empty target changes nothing.
     */
    public static String replaceAll(String src, String target, String repl) {
        if (src == null)
            return "";

        if (target == null || target.isEmpty())
            return src;

        // Works left to right without overlaps, so "aaa" with target "aa" and repl "b" gives "ba".
        return src.replace(target, repl == null ? "" : repl);
    }
}
