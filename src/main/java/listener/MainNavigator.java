package listener;

/**
 * What the drawer menu (CustomMenu) asks of the main screen.
 */
public interface MainNavigator {
    void onLoginRequested();

    void onMenuRefresh();

    void onTabBarItemClick(int position);
}
