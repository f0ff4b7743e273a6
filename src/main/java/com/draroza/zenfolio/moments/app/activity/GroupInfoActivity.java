/*
 * Shows a dialog holding a GroupInfoFragment for the group whose id comes in the starting intent's
 * GROUP_ID extra. The fragment gets its data back from this activity through the
 * GroupInfoFragmentDataProvider interface, which looks up the group's info provider and the shared
 * image loader on the application. The OK button finishes the activity.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.os.Bundle;
import android.view.View;

import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.core.GroupInfoProvider;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.fragment.GroupInfoFragment;

/**
 * Dialog showing the details of a folder or gallery. The OK button closes it.
 */
public class GroupInfoActivity extends DialogActivity implements GroupInfoFragment.GroupInfoFragmentDataProvider {

    /**
     * Intent extra key for the group id as a long; getGroupInfoProvider reads it with 0 as the
     * value when the extra is absent.
     */
    public static final String GROUP_ID = "groupId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);

        // Only on first creation: after a recreate the fragment manager restores the fragment
        // itself, and a second replace would swap it for a fresh one without its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new GroupInfoFragment()).commit();
        }
        findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public GroupInfoProvider getGroupInfoProvider() {
        // Looked up on each call, from the id in the intent that started this dialog.
        return getMyApplication().getGroupInfoProvider(getIntent().getLongExtra(GROUP_ID, 0));
    }

    @Override
    public ImageLoader getImageLoader() {
        return getMyApplication().getImageLoader();
    }
}
