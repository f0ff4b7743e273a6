/*
 * Lets a host activity supply a group provider chosen by context name and category index, along
 * with config and an image loader.
 */
package com.draroza.zenfolio.moments.app.fragment;

import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.core.GroupProvider;
import com.draroza.zenfolio.moments.app.core.ImageLoader;

public interface PhotoListFragmentDataProvider {
    public GroupProvider getGroupProvider(final String contextName, final long categoryIndex);

    public Config getConfig();

    public ImageLoader getImageLoader();
}
