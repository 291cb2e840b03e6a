/*
 * The launcher screen, marked as home with its action bar shown and titled with the app name; its
 * entries come from activity_000_classes. The ad settings' check returns false for "none", so
 * neither content ads nor ads are shown, and the base onCreate never calls reloadAds.
 */
package com.mivorio.dev623845.app701875;

/**
 * The launcher screen: one tile for each gallery in activity_000_classes.
 */
public class Dashboard extends DashboardActivity {

    /**
     * Shared by every Dashboard instance; AppSettings holds no state, so sharing it changes
     * nothing between screens.
     */
    private static MivorioActivity.AppSettings adPolicy = new MivorioActivity.AppSettings();

    @Override
    protected boolean isHomeActivity() {
        // Returning true keeps the Up arrow off, since initViews adds it only to screens that are
        // not home.
        return true;
    }

    @Override
    protected boolean shouldHideActionBar() {
        return false;
    }

    @Override
    protected boolean shouldShowContentAd() {
        return adPolicy.check(this, "none");
    }

    @Override
    protected boolean shouldShowAds() {
        return adPolicy.check(this, "none");
    }

    @Override
    public String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityType() {
        return "Dashboard";
    }
}
