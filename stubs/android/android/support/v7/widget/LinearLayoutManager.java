// Stand-in for the Support Library's android.support.v7.widget.LinearLayoutManager (vertical only).
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Empty; the list stays vertical regardless.
     */
    public LinearLayoutManager(Context context) {
    }
}
