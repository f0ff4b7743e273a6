/*
 * Shares a favorites set with a friend, either read-only or editable. Each button asks the
 * inherited favorites provider to create a share URL for the set id taken from the intent. The
 * success callback then opens an email carrying that URL and closes the activity, with the
 * username extra in the subject.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Button;

import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.core.AuthProvider;
import com.draroza.zenfolio.moments.app.util.ContentSharer;

public class ShareFavoritesToFriendActivity extends BaseMomentsActivity implements AuthProvider.OnAuthProviderListener {

    public static final String FAVORITE_SET_ID = "favoriteSetId";
    public static final String PHOTOGRAPHER_LOGIN_NAME = "photographerLoginName";
    public static final String USERNAME = "username";
    private Button mButtonShareReadOnlySet;
    private Button mButtonShareEditableSet;
    private long mFavoriteSetId;
    private String mPhotographerLoginName;
    private String mUsername;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_favorites_to_friend);
        mButtonShareReadOnlySet = (Button) findViewById(R.id.buttonShareReadOnlySet);
        mButtonShareEditableSet = (Button) findViewById(R.id.buttonShareEditableSet);

        mPhotographerLoginName = getIntent().getStringExtra(PHOTOGRAPHER_LOGIN_NAME);
        mUsername = getIntent().getStringExtra(USERNAME);
        // A missing set id becomes 0.
        mFavoriteSetId = getIntent().getLongExtra(FAVORITE_SET_ID, 0);

        mButtonShareReadOnlySet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The read-only button passes true here and the editable button passes false.
                mFavoriteProvider.createClientShareToFriendUrl(mFavoriteSetId, true);
            }
        });

        mButtonShareEditableSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFavoriteProvider.createClientShareToFriendUrl(mFavoriteSetId, false);
            }
        });
    }


    @Override
    public void onCreateClientShareToFriendUrlSuccess(long favoritesSetId, final String sharedUrl) {
        // Runs once the share URL has been created.
        super.onCreateClientShareToFriendUrlSuccess(favoritesSetId, sharedUrl);
        // Recipient and last argument are passed as null, the subject names mUsername, and the
        // body is the shared URL.
        ContentSharer.sendEmail(this, null, "Shared favorites from " + mUsername, sharedUrl, null);
        finish();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Shows a long snackbar anchored on the container view.
     */
    protected void showSnackBar(CharSequence text) {
        Snackbar.make(findViewById(R.id.container), text, Snackbar.LENGTH_LONG).show();
    }
}
