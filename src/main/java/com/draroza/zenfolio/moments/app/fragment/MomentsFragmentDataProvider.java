/*
 * Lets a host activity give MomentsFragment a per-user moments provider, the config and an image
 * loader.
 */
package com.draroza.zenfolio.moments.app.fragment;

import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.core.MomentsProvider;

public interface MomentsFragmentDataProvider {
    public MomentsProvider getMomentsProvider(String userName);

    public Config getConfig();

    public ImageLoader getImageLoader();
}
