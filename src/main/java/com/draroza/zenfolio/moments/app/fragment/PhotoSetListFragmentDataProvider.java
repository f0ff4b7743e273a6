/*
 * Contract the host activity implements so PhotoSetListFragment can get a GroupProvider for a
 * username, Type and argument, plus the ImageLoader and Config.
 */
package com.draroza.zenfolio.moments.app.fragment;

import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.core.GroupProvider;
import com.draroza.zenfolio.moments.app.core.ImageLoader;

public interface PhotoSetListFragmentDataProvider {

	enum Type {
		RECENT_PHOTOSETS,
		FEATURED_PHOTOSETS
	}

	GroupProvider getGroupProvider(final String username, final Type type,
								   final String arg);

	ImageLoader getImageLoader();

	Config getConfig();

}
