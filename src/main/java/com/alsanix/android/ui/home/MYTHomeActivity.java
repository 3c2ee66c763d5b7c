/*
 * Builds the home screen: onCreate fills the action bar with four tabs, each with its own
 * listener, and those listeners decide what the container shows. onSaveInstanceState stores the
 * selected tab index, and onCreate reads it back, so all tabs must be added before that index is
 * restored. The options menu holds one item, which opens the settings screen.
 */
package com.alsanix.android.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.alsanix.android.R;
import com.alsanix.android.ui.MYTSettingsActivity;

/**
 * Home screen: four action bar tabs (tours, collections, information, events) over one container,
 * and a Settings menu item.
 */
public class MYTHomeActivity extends ActionBarActivity {

    private static final String SELECTED_TAB_EXTRA = "SELECTED_TAB_EXTRA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // A screen whose smaller side is at least 600 dp gets the tablet listeners, so a 360 dp
        // phone gets PhoneTabListener and a 600 dp tablet gets TabletTabListener.
        boolean tablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        for (int nameId : new int[]{R.string.tours, R.string.collections, R.string.information, R.string.events}) {
            String name = getString(nameId);
            ActionBar.TabListener listener = tablet ? new MYTTabListeners.TabletTabListener<>(name, this) : new MYTTabListeners.PhoneTabListener<>(name, this);
            actionBar.addTab(actionBar.newTab().setText(name).setTabListener(listener));
        }

        // The fragment manager restores the tab fragments, so the tab that was showing is selected again.
        if (savedInstanceState != null) {
            actionBar.setSelectedNavigationItem(savedInstanceState.getInt(SELECTED_TAB_EXTRA));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the position in the tab order above, so the events tab is saved as 3.
        outState.putInt(SELECTED_TAB_EXTRA, getSupportActionBar().getSelectedNavigationIndex());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.settings, Menu.NONE, R.string.settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.settings) {
            startActivity(new Intent(this, MYTSettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
