/*
 * Stand-in (stubs/): the old support-library FragmentActivity that Glide 3.7.0 names in its
 * signatures. The app uses androidx; this empty class only lets Glide link.
 */
package android.support.v4.app;

/**
 * Adds nothing to Activity, unlike the support library's, which manages support Fragments.
 */
public class FragmentActivity extends android.app.Activity {
}
