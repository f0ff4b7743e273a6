/*
 * Shows the About screen, with a toolbar Up button and a button that clears the shared image
 * loader's cache.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.draroza.zenfolio.moments.app.R;

public class AboutActivity extends BaseMomentsActivity {

    private Button mClearCacheButton;
    private ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupToolbarAsActionBar(R.id.toolbar);
        mClearCacheButton = (Button) findViewById(R.id.buttonClearCache);
        mClearCacheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loader belongs to the Application, so clearing it affects images for every
                // screen, not only this one.
                getMyApplication().getImageLoader().clearCache();
            }
        });
        mActionBar = getSupportActionBar();
        // A tap on the Up arrow arrives in onOptionsItemSelected as android.R.id.home.
        mActionBar.setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(R.string.about);
    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onMenuHome();
                // Returning true marks the Up tap as handled; other items go to the base class.
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
