/*
 * Stand-in (stubs/): the old support-library Fragment that Glide 3.7.0 names in its signatures.
 * The app uses androidx; this empty class only lets Glide link and take its android.app path.
 */
package android.support.v4.app;

/**
 * Empty, unlike the support library's Fragment, which has the full lifecycle and API.
 */
public abstract class Fragment {
}
