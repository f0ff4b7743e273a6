package com.draroza.zenfolio.moments.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draroza.zenfolio.moments.app.adapter.DrawerMenuAdapter;
import com.draroza.zenfolio.moments.app.core.Downloader;
import com.draroza.zenfolio.moments.app.core.UserInfoProvider;

/**
 * The drawer of the home screen: Home, Downloads and Favorites. The host learns the chosen entry;
 * once set up, the drawer selects the current entry (Home at first start).
 */
public class NavigationDrawerFragment extends Fragment {

    private static final String STATE_SELECTED_POSITION = "selectedPosition";

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    public interface NavigationDrawerFragmentDataProvider {
        Downloader getDownloader();

        UserInfoProvider getUserInfoProvider();
    }

    /**
     * Shows the list the count of the last change notice: a sync in the background may change the
     * live count at any time, and the list must not see it change between two notices.
     */
    private static class MenuAdapter extends DrawerMenuAdapter {
        private int mCount;

        MenuAdapter(Downloader downloader, UserInfoProvider provider) {
            super(downloader, provider);
            mCount = super.getCount();
        }

        boolean isCountChanged() {
            return mCount != super.getCount();
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public void notifyDataSetChanged() {
            mCount = super.getCount();
            super.notifyDataSetChanged();
        }
    }

    private MenuAdapter mAdapter;
    private int mCurrentSelectedPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NavigationDrawerFragmentDataProvider dataProvider = (NavigationDrawerFragmentDataProvider) getActivity();
        mAdapter = new MenuAdapter(dataProvider.getDownloader(), dataProvider.getUserInfoProvider());
        ListView listView = new ListView(getActivity()) {
            @Override
            protected void layoutChildren() {
                // The Favorites entry appears once photographers are known, which a sync in the
                // background may bring at any time.
                if (mAdapter.isCountChanged()) {
                    mAdapter.notifyDataSetChanged();
                }
                super.layoutChildren();
            }
        };
        TypedValue background = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        listView.setBackgroundColor(background.data);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return listView;
    }

    /**
     * Called by the host once its drawer layout is ready.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        selectItem(mCurrentSelectedPosition);
    }

    private void selectItem(int position) {
        mCurrentSelectedPosition = position;
        mAdapter.setSelectedItem(position);
        mAdapter.notifyDataSetChanged();
        ((NavigationDrawerCallbacks) getActivity()).onNavigationDrawerItemSelected(position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }
}
