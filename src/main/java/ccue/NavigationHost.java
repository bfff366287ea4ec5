package ccue;

public interface NavigationHost {
    /**
     * A screen of the drawer, given by its menu item id, is shown.
     */
    void onNavigationFragmentShown(Integer position);
}
