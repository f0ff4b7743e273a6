/*
 * Hosts the user selection screen: it inflates the layout, installs the toolbar as the action bar,
 * and serves as the data provider for the two fragment interfaces it implements by returning the
 * application's image loader, user info provider and group model.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.os.Bundle;

import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.core.GroupModel;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.core.UserInfoProvider;
import com.draroza.zenfolio.moments.app.fragment.UserInfoViewFragment2;
import com.draroza.zenfolio.moments.app.fragment.UserSelectionFragment;

public class UserSelectionActivity extends BaseMomentsActivity implements
		UserInfoViewFragment2.UserInfoViewFragment2DataProvider,
		UserSelectionFragment.UserSelectionFragmentDataProvider
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_selection);

		setupToolbarAsActionBar(R.id.toolbar);
	}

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

	@Override
	public void onUserSelectionFragmentClicked(String username)
	{

	}

	/**
	 * Fetches the model from the application on each call rather than caching a reference.
	 */
	@Override
	public GroupModel getGroupModel()
	{
		return getMyApplication().getGroupModel();
	}

}
