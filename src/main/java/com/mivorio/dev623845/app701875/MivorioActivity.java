package com.mivorio.dev623845.app701875;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: applies the theme, sets the content layout and loads ads when the screen
 * shows them.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Ad settings; an ad type of "none" never shows ads.
     */
    static class AppSettings {
        /**
         * The context is not used; only the ad type decides.
         */
        boolean check(Context context, String adType) {
            return !"none".equals(adType);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, which applies it to the window and action
        // bar.
        setTheme(getThemeResId());
        super.onCreate(savedInstanceState);
        // Subclasses inflate their layout here, after super.onCreate and before any ads are
        // loaded.
        setContentLayout();
        if (shouldShowAds()) {
            reloadAds();
        }
    }

    /**
     * Sets the title, and the Up arrow on every screen but the home one.
     */
    protected void initViews() {
        setTitle(getActivityTitle());
        ActionBar actionBar = getSupportActionBar();
        // The home screen has no Up arrow, because it has nowhere to go up to.
        if (actionBar != null && !isHomeActivity()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public int getThemeResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected abstract void setContentLayout();

    protected abstract String getActivityTitle();

    protected abstract String getActivityType();

    public abstract String[] getActivityClasses();

    protected boolean isHomeActivity() {
        return false;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean shouldShowAds() {
        return false;
    }

    public void reloadAds() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is handled first, and any other item goes to the framework.
        return CategoryIdResolver.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
}
