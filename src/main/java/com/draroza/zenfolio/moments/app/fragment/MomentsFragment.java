/*
 * Shows one user's moments in a list with swipe-to-refresh, plus options dialogs for each moment
 * and each user row. The username comes in through the arguments bundle in onCreate. onCreateView
 * builds the views and the adapter. onActivityCreated then takes the moments provider, image
 * loader and config from the host activity and hands them to that adapter, so it relies on the
 * usual lifecycle order. While resumed, the fragment listens to the provider. Its refresh
 * callbacks drive the spinner, the list redraw and the options menu.
 */
package com.draroza.zenfolio.moments.app.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.draroza.zenfolio.core.DataProvider;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.User;
import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.adapter.MomentsAdapter;
import com.draroza.zenfolio.moments.app.core.Constants;
import com.draroza.zenfolio.moments.app.core.DialogHelper;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.core.MomentsProvider;
import com.draroza.zenfolio.utils.FormatUtils;

public class MomentsFragment extends BaseMomentsFragment implements MomentsProvider.OnMomentsProviderListener {

    /* Constants */
    private static final String USERNAME = "username";

    /* Instantiation */
    public static MomentsFragment newInstance(String username) {
        MomentsFragment momentsFragment = new MomentsFragment();

        /* Supply input parameters as arguments. */
        Bundle arguments = new Bundle();
        arguments.putString(USERNAME, username);

        momentsFragment.setArguments(arguments);

        return momentsFragment;
    }

    /**
     * Together with mDataProvider and mConfig, stays null until onActivityCreated finds a host
     * that implements MomentsFragmentDataProvider.
     */
    private ImageLoader mImageLoader;
    /* User moments data provider. */
    private MomentsProvider mDataProvider;
    private MomentsAdapter mMomentsAdapter;
    private SwipeRefreshLayout mSwipeRefreshView;
    private ListView mMomentsListView;
    /**
     * Set true by the refresh-started callback and back to false by the success and error
     * callbacks.
     */
    private boolean mIsRefreshing = false;
    private String mUsername;
    private ShareActionProvider mShareActionProvider;
    private MenuItem mMenuItemAdd;
    private View mEmptyView;
    private Button mButtonOpenSampleGallery;
    private Config mConfig;

    /* Lifecycle events. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here (false) because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_moments, container, false);

        mSwipeRefreshView = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshView);

        mMomentsListView = (ListView)view.findViewById(R.id.viewAuthorGroups);
        mEmptyView = view.findViewById(android.R.id.empty);
        // While the adapter reports no items, the list hides itself and shows mEmptyView instead.
        mMomentsListView.setEmptyView(mEmptyView);
        mButtonOpenSampleGallery = (Button) view.findViewById(R.id.buttonOpenSampleGallery);

        mButtonOpenSampleGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The info dialog's positive action opens the sample gallery address in the host
                // activity.
                DialogHelper.showCustomInfoDialog(view.getContext(),
                    getBaseActivity().getString(R.string.how_to_delete_the_sample_gallery),
                        getBaseActivity().getString(R.string.once_you_re_familiar_with_the_app),
                        getBaseActivity().getString(R.string.load_sample_gallery),
                        getBaseActivity().getTypefaceSpan(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                getBaseActivity().showUrl(Constants.SAMPLE_GALLERY_URL);
                            }
                        });
            }
        });

        // The per-row option buttons lead to the same dialogs that a long click opens.
        mMomentsAdapter = new MomentsAdapter(inflater, new MomentsAdapter.OnMomentsAdapterListener() {
            @Override
            public void onMomentOptionsClicked(final MomentsProvider.MomentObject momentObject) {
                onMomentOptions(momentObject);
            }

            @Override
            public void onUserOptionsClicked(final User user) {
                onUserOptions(user);
            }
        });

        mMomentsListView.setAdapter(mMomentsAdapter);

        /* Set colors for swipe view. */
        mSwipeRefreshView.setColorSchemeResources(R.color.swipe_view_blue, R.color.swipe_view_blue, R.color.swipe_view_white, R.color.swipe_view_grey);

        /* Set listener for listview. */
        mMomentsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The top of the first visible child is 0 when the list has no children, so an
                // empty list still allows a pull to refresh. If a first row is pushed 20 pixels
                // up, it gives -20.
                int topRowVerticalPosition =
                        (absListView == null || absListView.getChildCount() == 0) ? 0 : absListView.getChildAt(0).getTop();

                // Swipe-to-refresh is enabled only while the list's first row is shown and not
                // pushed above the top. Otherwise a downward drag scrolls the list instead of
                // starting a refresh.
                mSwipeRefreshView.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });

        mMomentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows hold either User or MomentObject items. A moment row opens its group, and
                // any other item type is ignored.
                Object item = adapterView.getItemAtPosition(i);

                if(item instanceof User) {
                    User user = (User)item;
                    onUserItemClicked(user);
                } else if(item instanceof MomentsProvider.MomentObject) {
                    MomentsProvider.MomentObject momentObject = (MomentsProvider.MomentObject)item;
                    GroupElement group = momentObject.getGroup();
                    onGroupItemClicked(group);
                }
            }
        });

        /* Long click dialog. */
        mMomentsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                /* Only act while attached to an activity. */
                if(isAdded()) {
                    // A long click on a moment or user opens the same options dialog as the row's
                    // option button.
                    final Object item = adapterView.getItemAtPosition(i);

                    if (item instanceof MomentsProvider.MomentObject) {

                        MomentsProvider.MomentObject momentObject = (MomentsProvider.MomentObject) item;

                        onMomentOptions(momentObject);
                    } else if (item instanceof User) {
                        User user = (User) item;

                        onUserOptions(user);
                    }
                }

                /* Stop the event here. */
                return true;
            }
        });

        mSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull asks the provider to refresh. The spinner is then driven by the started,
                // success and error callbacks.
                onMenuRefresh();
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Retrieve the username. */
        Bundle arguments = getArguments();
        // Assumes the fragment was made through newInstance. Otherwise getArguments returns null
        // and this line throws.
        mUsername = arguments.getString(USERNAME);
    }

    /**
     * Must run after onCreateView, because it initializes the adapter created there with the
     * provider and image loader.
     */
    private void initialize(final MomentsProvider dataProvider, final ImageLoader imageLoader, final Config config) {
        mDataProvider = dataProvider;
        mImageLoader = imageLoader;
        mConfig = config;

        mMomentsAdapter.initialize(mDataProvider, mImageLoader);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /* Get the data provider, image loader and config from the activity. */
        FragmentActivity myActivity = getActivity();

        // If the host does not implement the interface, the fields stay null. The null checks in
        // onPause, onResume and onUpdateView allow for that.
        if(myActivity instanceof MomentsFragmentDataProvider) {

            MomentsFragmentDataProvider dataProvider = (MomentsFragmentDataProvider) myActivity;

            mDataProvider = dataProvider.getMomentsProvider(mUsername);

            initialize(mDataProvider, dataProvider.getImageLoader(), dataProvider.getConfig());
        }

        // Without this, the framework never calls onCreateOptionsMenu, onPrepareOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onPause() {
        super.onPause();

        if(mDataProvider != null) {
            // Undoes the registration made in onResume, so the fragment hears provider updates
            // only between resume and pause.
            mDataProvider.unregisterOnUpdateListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(mDataProvider != null) {
            mDataProvider.registerOnUpdateListener(this);
        }

        // Each resume requests a provider refresh and resets the action bar title and subtitle.
        onUpdateView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_moments, menu);

        MenuItem shareItem = menu.findItem(R.id.menu_share);

        // The support ShareActionProvider has to be fetched through MenuItemCompat rather than
        // straight from the item.
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);

        setSharingIntent();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Sort and favorites are shown only when at least one moment is listed. For example, a
        // count of 0 hides both. The success and error callbacks invalidate the menu so that this
        // runs again with the new count.
        final int momentsCount = mMomentsAdapter.getMomentsCount();

        menu.findItem(R.id.menu_sort).setVisible(momentsCount > 0);
        menu.findItem(R.id.menu_favorites).setVisible(momentsCount > 0);

        updateRefreshMenuItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only favorites reports the item as handled with true. After sort, the method falls
        // through to return false, as it does for any other id.
        switch(item.getItemId()) {
            case R.id.menu_sort:
                onMenuSort();
                break;
            case R.id.menu_favorites:
                onMenuFavorites();
                return true;
        }

        return false;
    }

    private void updateRefreshMenuItem() {
    }

    private void setSharingIntent() {
        if (mShareActionProvider != null) {
        }
    }

    private void onMenuSort() {
        /* Only act while attached to an activity. */
        if(isAdded()) {
            DialogHelper.showCustomMultipleChoiceDialog(getActivity(), R.string.order_by, R.array.moments_sort_options, getBaseActivity().getTypefaceSpan(), new DialogHelper.OnDialogMultipleChoiceClickListener() {
                @Override
                public void onChoice(int choice) {
                    // Choice 0 maps to newest first and 1 to oldest first. Any other index, for
                    // example 2, keeps NONE.
                    DataProvider.MomentsSortOrder sortOrder = DataProvider.MomentsSortOrder.NONE;

                    switch (choice) {
                        case 0:
                            sortOrder = DataProvider.MomentsSortOrder.NEWEST_FIRST;
                            break;
                        case 1:
                            sortOrder = DataProvider.MomentsSortOrder.OLDEST_FIRST;
                            break;
                    }

                    // Stores the chosen order in the config, then reloads the provider and redraws
                    // the list.
                    mConfig.setMomentsSortOrder(sortOrder);
                    mDataProvider.reload();
                    mMomentsAdapter.notifyDataSetChanged();
                }

                @Override
                public void onCancelClicked() {

                }
            });
        }
    }

    private void onMenuFavorites() {
        super.showFavoritesActivity();
    }

    private void onMenuRefresh() {
        // Reached from the swipe listener. Unlike onUpdateView, it does not check mDataProvider
        // for null.
        mDataProvider.refresh();
    }

    @Override
    public void onMomentsProviderRefreshStarted() {
        // Turns on the swipe spinner, covering refreshes started by a pull, a resume or a single
        // moment.
        mIsRefreshing = true;

        updateRefreshMenuItem();

        mSwipeRefreshView.setRefreshing(true);
    }

    @Override
    public void onMomentsProviderRefreshSuccess() {
        // Redraws the list with the new data, stops the spinner and invalidates the menu so sort
        // and favorites visibility follows the new count.
        mMomentsAdapter.notifyDataSetChanged();

        mIsRefreshing = false;

        updateRefreshMenuItem();

        mSwipeRefreshView.setRefreshing(false);

        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onMomentsProviderRefreshProgress(final long percentage) {
        // The percentage is not used. Each progress report only redraws the list so partial
        // results appear.
        mMomentsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMomentsProviderRefreshError() {
        mIsRefreshing = false;

        updateRefreshMenuItem();

        mSwipeRefreshView.setRefreshing(false);

        /* Update options menu since all menu items should be refreshed. */
        getActivity().supportInvalidateOptionsMenu();

        /* Only act while attached to an activity. */
        if(isAdded()) {
            // The toast is shown only while the fragment is attached.
            showToast(getActivity(), R.string.loading_error_label, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onUpdateView() {
        /* Sanity check. */
        if(mDataProvider != null) {
            // The subtitle is formatted from the count the adapter holds now, before the requested
            // refresh reports back.
            mDataProvider.refresh();

            final int momentsCount = mMomentsAdapter.getMomentsCount();

            setActionBarTitle(R.string.moments);
            setActionBarSubtitle(FormatUtils.formatItems(momentsCount));
        }
    }

    private void onGroupItemClicked(GroupElement group) {
        // Opens the group through the activity's authentication step. The callback then drops the
        // adapter's cached photos for that group so they load again.
        getBaseActivity().showGroupElementWithAuthentication(group, () -> mMomentsAdapter.invalidatePhotoCacheForItem(getContext(), group));
    }

    private void onMomentDelete(MomentsProvider.MomentObject momentObject) {
        askAndDeleteMoment(momentObject);
    }

    private void onMomentInfo(MomentsProvider.MomentObject momentObject) {
        getBaseActivity().showGroupInfoActivity(momentObject.getGroup().getId());
    }

    private void onMomentRefresh(MomentsProvider.MomentObject momentObject) {
        getBaseActivity().refreshMoment(momentObject);
    }

    private void onUserDeleteMoments(User user) {
        /* Ask for and delete the moments associated with the selected user. */
        askAndDeleteMoments(getBaseActivity().getMyApplication().getGroupModel().getUserMoments(user.getLoginName().toLowerCase()));
    }

    private void onUserInfo(final User user) {
        getBaseActivity().showUserInfoActivity(user.getLoginName().toLowerCase());
    }

    private void onUserAbout(final User user) {
        getBaseActivity().showUserAboutActivity(user.getLoginName().toLowerCase());
    }

    private void onUserEmail(final User user) {
        String address = getBaseActivity().getUserEmailAddress(user);

        // Opens an email to the user's address with an empty subject and body.
        getBaseActivity().sendEmail(address, "", "");
    }

    private void onMomentOptions(final MomentsProvider.MomentObject momentObject) {
        // The dialog title fills the moment-options format string with the group's display name.
        String title = String.format(getString(R.string.moment_options_label), FormatUtils.getZenfolioObjectName(getActivity(), momentObject.getGroup()));

        DialogHelper.showCustomMultipleChoiceDialog(getActivity(), title, R.array.moment_options_items, getBaseActivity().getTypefaceSpan(), new DialogHelper.OnDialogMultipleChoiceClickListener() {
            @Override
            public void onChoice(int choice) {
                // Indexes follow the order of R.array.moment_options_items: 0 is info, 1 is
                // refresh and 2 is delete. Any other index does nothing.
                switch (choice) {
                    case 0:
                        onMomentInfo(momentObject);
                        break;
                    case 1:
                        onMomentRefresh(momentObject);
                        break;
                    case 2:
                        onMomentDelete(momentObject);
                        break;
                }
            }

            @Override
            public void onCancelClicked() {

            }
        });
    }

    private void onUserOptions(final User user) {
        DialogHelper.showCustomMultipleChoiceDialog(getActivity(), R.string.user_options_label, R.array.user_options_items, getBaseActivity().getTypefaceSpan(), new DialogHelper.OnDialogMultipleChoiceClickListener() {
            @Override
            public void onChoice(int choice) {
                // Indexes follow R.array.user_options_items: 0 is about, 1 is email and 2 deletes
                // that user's moments. Any other index does nothing.
                switch (choice) {
                    case 0:
                        onUserAbout(user);
                        break;
                    case 1:
                        onUserEmail(user);
                        break;
                    case 2:
                        onUserDeleteMoments(user);
                        break;
                }
            }

            @Override
            public void onCancelClicked() {

            }
        });
    }

    private void onUserItemClicked(final User user) {

    }
}
