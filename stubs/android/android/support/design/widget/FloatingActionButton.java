// Stand-in for the Design Library's android.support.design.widget.FloatingActionButton (an ImageButton; show/hide stay the app's View extensions).
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
