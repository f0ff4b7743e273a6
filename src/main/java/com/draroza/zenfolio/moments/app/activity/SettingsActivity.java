/*
 * Hosts the SettingsFragment under a toolbar with an up arrow, and routes activity results and
 * leaving through that fragment. Both the back key and the up arrow go through onBackPressed,
 * which finishes only when the fragment's checkDataDisplayInfo accepts the current settings.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.fragment.SettingsFragment;

/**
 * The settings screen. It is left only while the passcode settings are valid.
 */
public class SettingsActivity extends BaseMomentsActivity {

    /**
     * The fragment in R.id.container. It is set in onCreate both on first start and after a
     * recreate, and onActivityResult and onBackPressed rely on it being set before they run.
     */
    private SettingsFragment mSettingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbarAsActionBar(R.id.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(R.string.settings);

        if (savedInstanceState == null) {
            mSettingsFragment = new SettingsFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, mSettingsFragment).commit();
        } else {
            // After a recreate the fragment manager has already restored the fragment, so this
            // takes that instance instead of creating a new one.
            mSettingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    /**
     * Hands the music picker's result on to the preferences, which started it through this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mSettingsFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through the same check as the back key, so the up arrow cannot leave with
            // settings the fragment refuses.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When the check fails nothing is done here, and the activity stays open.
        if (mSettingsFragment.checkDataDisplayInfo()) {
            super.onBackPressed();
        }
    }
}
