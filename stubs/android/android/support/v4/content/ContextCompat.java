// Stand-in for the Support Library's ContextCompat: colour and drawable look-ups through the framework Resources.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    private ContextCompat() {
    }

    /**
     * Needs API 23; library falls back.
     */
    public static int getColor(Context context, int id) {
        return context.getResources().getColor(id, context.getTheme());
    }

    /** Also accepts a colour resource id, which gives a ColorDrawable. */
    public static Drawable getDrawable(Context context, int id) {
        return context.getResources().getDrawable(id, context.getTheme());
    }
}
