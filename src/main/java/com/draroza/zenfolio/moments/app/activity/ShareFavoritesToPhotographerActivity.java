/*
 * Lets the user send a favorites set to a photographer with a typed message. onCreate reads the
 * set id, email and photographer name from the launching intent and wires the share button to the
 * base activity's favorite provider. When the share succeeds, onShareFavoritesSetSuccess shows an
 * info dialog naming the photographer and closes the screen once it is dismissed. The app-wide
 * auth provider is registered with in onCreate and released in onDestroy.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.core.AuthProvider;
import com.draroza.zenfolio.moments.app.core.Constants;
import com.draroza.zenfolio.moments.app.core.DialogHelper;

public class ShareFavoritesToPhotographerActivity extends BaseMomentsActivity implements AuthProvider.OnAuthProviderListener
{
    /**
     * Intent extra keys that callers use to pass the share target and the set to share.
     */
    public static final String EMAIL = "email";
    public static final String PHOTOGRAPHER_LOGIN = "photographerLogin";
    public static final String PHOTOGRAPHER_NAME = "photographerName";
    public static final String FAVORITES_SET_ID = "favoritesSetId";

    private AuthProvider mAuthProvider;
    private Button mButtonShare;
    private EditText mEditTextMessage;
    private long mFavoritesSetId;
    private String mEmail;
    private String mPhotographerName;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_favorites_to_photographer);

        mButtonShare = (Button) findViewById(R.id.buttonShare);
        mEditTextMessage = (EditText) findViewById(R.id.editTextMessage);

        mAuthProvider = getMyApplication().getAuthProvider();
        // Paired with the unregister call in onDestroy so the shared provider holds no reference
        // to a destroyed activity.
        mAuthProvider.registerOnUpdateListener(this);

        // A missing extra yields -1, which is passed to the share call unchanged.
        mFavoritesSetId = getIntent().getLongExtra(FAVORITES_SET_ID, -1);
        mEmail = getIntent().getStringExtra(EMAIL);
        mPhotographerName = getIntent().getStringExtra(PHOTOGRAPHER_NAME);

        mButtonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String message = mEditTextMessage.getText().toString();
                mFavoriteProvider.shareFavoritesSet(mFavoritesSetId, Constants.FAVORITE_SET_DEFAULT_NAME, mEmail, mEmail, message);
            }
        });
    }

    @Override
    public void onShareFavoritesSetSuccess(long setId)
    {
        super.onShareFavoritesSetSuccess(setId);

        // String.format fills the localized template with the photographer name read in onCreate.
        String message = String.format(getString(R.string.favorite_set_shared_with_s_any_changes_made_to_favorites_will_be_updated_automatically_), mPhotographerName);
        DialogHelper.showInfoDialog(this, getString(R.string.app_name), message, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The screen closes only from the dialog button, so the confirmation stays visible
                // until the user acknowledges it.
                finish();
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        mAuthProvider.unregisterOnUpdateListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }
}
