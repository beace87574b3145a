// Stand-in for the Support Library's Fragment: an empty shell Glide 3 needs to link; the app uses android.app.Fragment.
package android.support.v4.app;

/**
 * Unlike the library's Fragment, this extends the framework one.
 */
public class Fragment extends android.app.Fragment {
}
