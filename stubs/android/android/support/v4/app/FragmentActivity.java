// Stand-in for the Support Library's FragmentActivity: an empty shell Glide 3 needs to link; no app activity extends it.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
