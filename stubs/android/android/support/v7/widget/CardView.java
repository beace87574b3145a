// Stand-in for the Support Library's android.support.v7.widget.CardView (a FrameLayout on a rounded card).
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {

    /**
     * Card attributes such as corner radius and elevation are ignored here.
     */
    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) setCardBackgroundColor(Color.WHITE);
    }

    public void setCardBackgroundColor(int color) {
        GradientDrawable card = new GradientDrawable();
        card.setCornerRadius(2 * getResources().getDisplayMetrics().density);
        card.setColor(color);
        setBackground(card);
    }
}
