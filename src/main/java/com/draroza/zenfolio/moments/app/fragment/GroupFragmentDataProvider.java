/*
 * Contract a host activity implements to give GroupFragment a group provider for a username and
 * group id, an image loader and a config.
 */
package com.draroza.zenfolio.moments.app.fragment;

import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.core.GroupProvider;
import com.draroza.zenfolio.moments.app.core.ImageLoader;

public interface GroupFragmentDataProvider {

	public GroupProvider getGroupProvider(String username, long groupId);
	public ImageLoader getImageLoader();
	public Config getConfig();
}
