// Stand-in for the Design Library's android.support.design.widget.TextInputLayout: a vertical LinearLayout showing its hint as a label above the EditText child.
package android.support.design.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextInputLayout extends LinearLayout {

    private final TextView label;
    private CharSequence hint;

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setVisibility(GONE);
        addView(label);
    }

    /** An EditText child hands its own hint over to the label. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Once hint is set, another EditText keeps its own; the real class throws instead.
        if (child instanceof EditText && hint == null) {
            CharSequence childHint = ((EditText) child).getHint();
            ((EditText) child).setHint(null);
            setHint(childHint);
        }
    }

    public CharSequence getHint() {
        return hint;
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        label.setText(hint);
        label.setVisibility(TextUtils.isEmpty(hint) ? GONE : VISIBLE);
    }
}
