/*
 * Lets a host activity supply a fragment with its downloader, image loader, photo set provider and
 * user info provider.
 */
package com.draroza.zenfolio.moments.app.fragment;

import com.draroza.zenfolio.moments.app.core.Downloader;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.core.PhotoSetProvider;
import com.draroza.zenfolio.moments.app.core.UserInfoProvider;

public interface PhotoSetFragmentDataProvider {
    public Downloader getDownloader();
    public ImageLoader getImageLoader();

    public PhotoSetProvider getPhotoSetProvider();
    public UserInfoProvider getUserInfoProvider();
}
