/*
 * Shows a dialog-styled screen with the profile of the user named in the intent. UserAboutFragment
 * supplies the content and an OK button closes the screen. The activity also acts as the
 * fragment's data provider, handing it the application's image loader and user info provider.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.os.Bundle;
import android.view.View;

import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.core.UserInfoProvider;
import com.draroza.zenfolio.moments.app.fragment.UserAboutFragment;

public class UserAboutActivity extends DialogActivity implements UserAboutFragment.UserAboutFragmentDataProvider
{
    public static final String USERNAME = "username";

    private String mUsername;
    private View mButtonOk;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_about);

        mUsername = getIntent().getStringExtra(USERNAME);

        // Using replace rather than add leaves at most one fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, UserAboutFragment.newInstance(mUsername)).commit();

        mButtonOk = findViewById(R.id.buttonOk);
        mButtonOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    /**
     * Looks up the loader from the application on every call instead of keeping a field.
     */
    @Override
    public ImageLoader getImageLoader()
    {
        return getMyApplication().getImageLoader();
    }

    @Override
    public UserInfoProvider getUserInfoProvider()
    {
        return getMyApplication().getUserInfoProvider();
    }
}
