/*
 * Supplies a three-page pager for one user's content: an info page, a list of recent photo sets
 * and a list of featured photo sets. getItem and getPageTitle switch on the same position numbers,
 * so pages and titles stay matched only while both switches list positions 0 to 2 in the same
 * order. Every page fragment gets the username passed to the constructor.
 */
package com.draroza.zenfolio.moments.app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.fragment.BaseMomentsFragment;
import com.draroza.zenfolio.moments.app.fragment.PhotoSetListFragment;
import com.draroza.zenfolio.moments.app.fragment.PhotoSetListFragmentDataProvider;
import com.draroza.zenfolio.moments.app.fragment.UserInfoViewFragment;

public class UserContentAdapter extends FragmentStatePagerAdapter {
    private final Context mContext;
    private final String mUsername;

    public UserContentAdapter(Context context, FragmentManager fm, String username) {
        super (fm);
        mContext = context;
        mUsername = username;
    }

    @Override
    public int getCount() {
        // The page count is fixed, so the pager asks getItem and getPageTitle only for positions
        // 0, 1 and 2. Adding a page means changing this count and both switches.
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        BaseMomentsFragment fragment = null;

        switch (position) {
            case 0: {
                fragment = UserInfoViewFragment.newInstance(mUsername);
                break;
            }
            case 1: {
                fragment = PhotoSetListFragment.newInstance(mUsername,
                        PhotoSetListFragmentDataProvider.Type.RECENT_PHOTOSETS, null);
                break;
            }
            case 2: {
                fragment = PhotoSetListFragment.newInstance(mUsername,
                        PhotoSetListFragmentDataProvider.Type.FEATURED_PHOTOSETS, null);
                break;
            }
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0: {
                return mContext.getString(R.string.info);
            }
            case 1: {
                return mContext.getString(R.string.recent_sets);
            }
            case 2: {
                return mContext.getString(R.string.featured_sets);
            }
        }

        // Reached only for a position outside 0 to 2, which the fixed count of three keeps the
        // pager from requesting.
        return null;
    }
}
