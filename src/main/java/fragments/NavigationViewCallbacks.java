package fragments;

/**
 * Implemented by the activity that hosts NavigationViewFragment; receives the id of the tapped
 * drawer item.
 */
public interface NavigationViewCallbacks {
    void onNavigationViewItemSelected(int id);
}
