// Stands in for the support library's Fragment, which Glide 3.7.0 names (with(...),
// SupportRequestManagerFragment); the app has no support fragments, so only the type is needed.
package android.support.v4.app;

public class Fragment {
}
