/*
 * Pages through a group's users in a ViewPager with a circle indicator and a fading page
 * transition. onCreateView builds the adapter on the child fragment manager and binds the pager
 * and indicator. onActivityCreated gives the adapter the host's group model, sets the action bar
 * title and subtitle, restores the saved page and enables the options menu. The current page index
 * is saved in onSaveInstanceState, and onUpdateView reloads the adapter.
 */
package com.draroza.zenfolio.moments.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.adapter.UserSelectionFragmentAdapter;
import com.draroza.zenfolio.moments.app.core.Constants;
import com.draroza.zenfolio.moments.app.core.GroupModel;
import com.draroza.zenfolio.utils.FormatUtils;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.viewpagerindicator.CirclePageIndicator;

public class UserSelectionFragment extends BaseMomentsFragment {

    private UserSelectionFragmentAdapter mAdapter;

    private ViewPager mViewPager;

    private CirclePageIndicator mIndicator;

    /**
     * Bundle key for the pager's current page index, written in onSaveInstanceState and read in
     * onActivityCreated.
     */
    private static final String PAGER_CURRENT_ITEM = "pagerCurrentItem";

    public interface UserSelectionFragmentDataProvider {
        GroupModel getGroupModel();
    }

    /**
     * Alpha is 1 - position², so the centered page (0) is opaque, a page half off-screen (±0.5)
     * has alpha 0.75, and a page fully off-screen (±1) has alpha 0.
     */
    class FadeInOutPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            view.setAlpha(1 - (position * position));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_user_selection, container, false);

        // The child fragment manager is passed so fragments the adapter adds are nested under this
        // fragment rather than the activity.
        mAdapter = new UserSelectionFragmentAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) view.findViewById(R.id.viewPagerContent);
        mViewPager.setAdapter(mAdapter);

        mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        // The adapter is set first because the indicator library rejects a ViewPager that has no
        // adapter when setViewPager is called.
        mIndicator.setViewPager(mViewPager);
        mViewPager.setPageTransformer(true, new FadeInOutPageTransformer());

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();

        // Only a host that implements the interface supplies the group model; its user count also
        // feeds the subtitle.
        if (activity instanceof UserSelectionFragmentDataProvider) {
            UserSelectionFragmentDataProvider dataProvider = (UserSelectionFragmentDataProvider) activity;

            GroupModel groupModel = dataProvider.getGroupModel();
            mAdapter.setGroupModel(groupModel);
            setActionBarTitle(R.string.photographers);

            setActionBarSubtitle(FormatUtils.formatPhotographers(groupModel.getUsersCount()));
        }

        // The saved page is restored after the adapter has received its group model.
        if (savedInstanceState != null) {
            int pagerCurrentItem = savedInstanceState.getInt(PAGER_CURRENT_ITEM);
            mViewPager.setCurrentItem(pagerCurrentItem);
        }

        // Without this call the framework would never call onCreateOptionsMenu or
        // onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    private void showShowcaseView(Activity activity) {

        // The showcase points at the pager. singleShot keys it on the showcase id's ordinal, so
        // the library shows it only once for that id.
        new ShowcaseView.Builder(activity)
                .setTarget(new ViewTarget(mViewPager))
                .setContentTitle(R.string.select_photographer)
                .setContentText(R.string.tap_on_photographer_name_to_view_photos)
                .setStyle(R.style.CustomShowCaseStyle)
                .hideOnTouchOutside()
                .singleShot(Constants.ShowCaseIds.USER_SELECTION_SHOWCASE_ID.ordinal())
                .build();
    }

    @Override
    public void onUpdateView() {
        mAdapter.reload();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The check covers a state save made before onCreateView has created the pager.
        if (mViewPager != null) {
            int pagerCurrentItem = mViewPager.getCurrentItem();
            outState.putInt(PAGER_CURRENT_ITEM, pagerCurrentItem);
        }
    }

    public static Fragment newInstance() {
        return new UserSelectionFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_user_selection, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu resource includes a remove item, but it is hidden every time the menu is
        // prepared.
        menu.findItem(R.id.menu_remove).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_remove) {
            onMenuRemove();
        }

        // False is returned even after handling remove, so the item is reported as not consumed.
        return false;
    }

    private void onMenuRemove() {
    }
}
