// Stands in for the support library's FragmentActivity, which Glide 3.7.0 names (with(...),
// RequestManagerRetriever); the app's screens are androidx ones, so only the type is needed.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
