/*
 * Supplies ViewPager pages, one PhotoViewFragment per photo position in a PhotoSetProvider, with
 * fragment state kept and restored by FragmentStatePagerAdapter. Each fragment gets only its
 * position and the photo-details flag.
 */
package com.draroza.zenfolio.moments.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.core.PhotoSetProvider;
import com.draroza.zenfolio.moments.app.core.UserInfoProvider;
import com.draroza.zenfolio.moments.app.fragment.PhotoViewFragment;

public class PhotoSetPagerAdapter extends FragmentStatePagerAdapter {

	private final ImageLoader mImageLoader;
	private boolean mIsPhotoDetailsVisible;
	private final PhotoSetProvider mDataProvider;
	private UserInfoProvider mUserInfoProvider;

	public PhotoSetPagerAdapter(FragmentManager fragmentManager, ImageLoader imageLoader,
			                    PhotoSetProvider dataProvider, UserInfoProvider userInfoProvider)
	{
		super(fragmentManager);
		
		mImageLoader = imageLoader;
		mDataProvider = dataProvider;
		mUserInfoProvider = userInfoProvider;
	}
	
	@Override
	public Fragment getItem(int position) {
		// The details flag is captured when the fragment is created, so setPhotoDetailsVisible
		// affects only pages created after the call.
		return PhotoViewFragment
				.newInstance(position, mIsPhotoDetailsVisible);
	}

	@Override
	public int getCount() {
		// The provider is required at construction; this count has no null check.
		return mDataProvider.getCount();
	}

	public void setPhotoDetailsVisible(boolean visible) {
		mIsPhotoDetailsVisible = visible;
	}
}
