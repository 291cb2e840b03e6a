/*
 * Base screen for dashboard-style activities. Subclasses decide whether the action bar is hidden
 * and whether a content ad is shown, and onCreate applies both before refreshing the banner. When
 * the action bar stays visible, the activity looks up its own position in the configured activity
 * list. The options menu adds an always-visible share action. Item selection tries share first,
 * then the category resolver, then the superclass.
 */
package com.mivorio.dev623845.app701875;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity extends MivorioRecyclerActivity {

    /**
     * Position of this activity in getActivityClasses(), or -1 when it isn't listed or the action
     * bar is hidden, since the lookup runs only when the action bar is visible.
     */
    int classIndex = -1;

    private ImageView imageView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (shouldHideActionBar()) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
        else{
            // The lookup runs only while the index is unset. Entries are class names relative to
            // the package: with package com.example and entries {"Main", "Detail"}, the class
            // com.example.Detail gets index 1.
            if (classIndex == -1){
                /**
                 * Find the position of this activity among the configured activity names,
                 * otherwise keep it as -1
                 */
                String[] activityClasses = getActivityClasses();
                String currentActivityName = this.getClass().getName();
                String packageName = getPackageName() + ".";
                for (int i = 0, len = activityClasses.length; i < len; ++i) {
                    if (currentActivityName.equals(packageName + activityClasses[i])) {
                        classIndex = i;
                        break;
                    }
                }

            }
        }

        // findViewById finds contentAdLayout only if a content view with that id has been set by
        // this point; the banner is refreshed whether or not one was added here.
        if (shouldShowContentAd()) {
            AdBanner.addToLayout(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        }

        AdBanner.refresh();
    }

    protected abstract boolean shouldHideActionBar();

    protected abstract boolean shouldShowContentAd();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        if (menuInflater != null) {
            menuInflater.inflate(
                    R.menu.dashboard_options_menu,
                    menu);
        }
        // The share item is added in code after the menu resource is inflated and is always shown
        // as an action with its icon; onOptionsItemSelected matches it by R.id.share.
        MenuItem menuItem = menu.add(
                0,
                R.id.share,
                0,
                R.string.options_menu_share);
        if (menuItem != null) {
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem.setIcon(R.drawable.ic_share_black_24dp);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageView != null) {
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
            imageView = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.share) {
            startActivity(DeviceCheck.createShareIntent(this));
            return true;
        } else {
            // Items other than share go first to the category resolver, then to the superclass;
            // false is returned only when neither handles the item.
            if (CategoryIdResolver.handleOptionsItem(this, item)) {
                return true;
            } else if (super.onOptionsItemSelected(item)) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
