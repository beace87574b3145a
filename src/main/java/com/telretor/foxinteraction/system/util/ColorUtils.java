package com.telretor.foxinteraction.system.util;

import android.content.res.Resources;
import android.os.Build;

public class ColorUtils {

    /**
     * Reads a colour resource with the theme-less call of each API level.
     */
    @SuppressWarnings("deprecation")
    public static int getColor(Resources res, int id) {
        // From API 23 the call takes a theme; null resolves the colour without one, as the older
        // call did.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return res.getColor(id, null);

        return res.getColor(id);
    }
}
