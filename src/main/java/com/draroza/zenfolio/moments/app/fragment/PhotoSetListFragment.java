/*
 * Shows a list of photo-set groups taken from a GroupProvider that the host activity supplies, and
 * keeps the list, the progress, error and text panels, and the swipe-refresh spinner in step with
 * the provider's callbacks. newInstance stores the arguments, onCreate reads them back, and
 * onCreateView builds the list, the adapter and the listeners. onActivityCreated then calls
 * onUpdateView, which gets the provider, registers this fragment as its listener, hands the
 * provider to the adapter and starts a refresh. Results come back through the onGroupUpdate
 * callbacks. The listener is removed in onPause and added again in onResume.
 */
package com.draroza.zenfolio.moments.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.draroza.zenfolio.core.GroupHierarchy;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.Config.GroupSortOrder;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.adapter.GroupAdapter;
import com.draroza.zenfolio.moments.app.adapter.GroupAdapter.OnGroupAdapterListener;
import com.draroza.zenfolio.moments.app.core.DialogHelper;
import com.draroza.zenfolio.moments.app.core.DialogHelper.OnDialogMultipleChoiceClickListener;
import com.draroza.zenfolio.moments.app.core.GroupProvider;
import com.draroza.zenfolio.moments.app.core.GroupProvider.OnGroupProviderListener;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.fragment.PhotoSetListFragmentDataProvider.Type;
import com.draroza.zenfolio.moments.app.util.ContentSharer;

/**
 * @apiviz.has com.draroza.zenfolio.moments.app.fragment.PhotoSetListFragmentDataProvider.Type
 * @apiviz.uses com.draroza.zenfolio.moments.app.fragment.PhotoSetListFragmentDataProvider
 * @apiviz.has com.draroza.zenfolio.moments.app.adapter.GroupAdapter.OnGroupAdapterListener
 */
public class PhotoSetListFragment extends BaseMomentsFragment
	implements
		OnGroupProviderListener {

	/**
	 * Keys for the argument Bundle that newInstance writes and onCreate reads.
	 */
	private static final String USERNAME = "username";
	private static final String TYPE = "type";
	private static final String ARG = "arg";
	private static final String GROUP_ID = "groupId";

	private String mUsername;
	private Type mType;
	private String mArg;

	private GroupProvider mDataProvider;
	private ImageLoader mImageLoader;
	private Config mConfig;

	private SwipeRefreshLayout mSwipeRefreshView;
	private ListView mViewGroups;

	private GroupAdapter mGroupAdapter;
	private MenuItem mMenuItemAdd;

	private View mEmptyView;

	private View mLinearLayoutError;
	private View mLinearLayoutProgress;
	private View mLinearLayoutTexts;

	private ShareActionProvider mShareActionProvider;

	/**
	 * Set true by the start and progress callbacks and false by the success and error callbacks,
	 * then passed to the swipe view through setRefreshing.
	 */
	private boolean mIsRefreshing = false;

	/**
	 * type is stored by its name so that onCreate can parse it back with Type.valueOf, so type
	 * must not be null. arg is cast to String, so any non-String object throws ClassCastException,
	 * while null is stored as is.
	 */
	public static PhotoSetListFragment newInstance(final String username,
												   final Type type, final Object arg) {
		PhotoSetListFragment fragment = new PhotoSetListFragment();
		Bundle args = new Bundle();
		args.putString(USERNAME, username);
		args.putString(TYPE, type.toString());
		args.putString(ARG, (String) arg);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_photoset_list,
			container, false);

		mSwipeRefreshView = rootView.findViewById(R.id.swipeRefreshView);
		mViewGroups = rootView.findViewById(R.id.viewGroups);
		mEmptyView = rootView.findViewById(android.R.id.empty);
		mLinearLayoutError = rootView.findViewById(R.id.linearLayoutError);
		mLinearLayoutProgress = rootView
			.findViewById(R.id.linearLayoutProgress);
		mLinearLayoutTexts = rootView.findViewById(R.id.linearLayoutTexts);

		// The ListView shows mEmptyView in place of its rows whenever the adapter has no items.
		mViewGroups.setEmptyView(mEmptyView);

		mGroupAdapter = new GroupAdapter(inflater,
			new OnGroupAdapterListener() {
				@Override
				public void onGroupOptionsClicked(GroupElement groupElement) {
					// Keeps the options dialog from opening when the fragment is no longer
					// attached to an activity.
					if (isAdded()) {
						showGroupOptions(groupElement);
					}
				}
			});
		mViewGroups.setAdapter(mGroupAdapter);

		mSwipeRefreshView.setColorSchemeResources(R.color.swipe_view_blue,
			R.color.swipe_view_blue, R.color.swipe_view_white,
			R.color.swipe_view_grey);
		mViewGroups.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// Swipe-to-refresh is enabled only when the list sits at its very top. For
				// example, scrolled 10px down, the first child's top is -10, so swiping is
				// disabled and the gesture scrolls the list instead. An empty list counts as top
				// 0, so swiping stays enabled.
				int topRowVerticalPosition = (view == null || view
					.getChildCount() == 0) ? 0 : view.getChildAt(0).getTop();
				mSwipeRefreshView.setEnabled((firstVisibleItem == 0 && topRowVerticalPosition >= 0));
			}
		});
		mViewGroups.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// A row may hold a GroupHierarchy, whose GroupElement is unwrapped, or a plain
				// GroupElement. Any other item is ignored.
				Object object = parent.getItemAtPosition(position);
				if (object instanceof GroupHierarchy) {
					onGroupItemClicked(((GroupHierarchy) object)
						.getGroupElement());
				} else if (object instanceof GroupElement) {
					onGroupItemClicked((GroupElement) object);
				}
			}
		});
		mViewGroups.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				Object object = parent.getItemAtPosition(position);
				if (object instanceof GroupElement) {
					showGroupOptions((GroupElement) object);
				} else if (object instanceof GroupHierarchy) {
					showGroupOptions(((GroupHierarchy) object)
						.getGroupElement());
				}
				// Returns true so the long press is consumed even when the item matched neither
				// type.
				return true;
			}
		});
		mSwipeRefreshView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The result does not come back here; it arrives later through the onGroupUpdate
				// callbacks.
				onMenuRefresh();
			}
		});

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		mUsername = (args != null) ? args.getString(USERNAME) : null;
		// A missing TYPE key passes null to valueOf, which throws NullPointerException, so
		// arguments must come from newInstance.
		mType = (args != null) ? Type.valueOf(args.getString(TYPE)) : null;
		mArg = (args != null) ? args.getString(ARG) : null;
	}

	private void initialize(GroupProvider dataProvider,
							ImageLoader imageLoader, Config config) {
		mDataProvider = dataProvider;
		mImageLoader = imageLoader;
		mConfig = config;
		// A null provider is allowed; the fragment then receives no update callbacks.
		if (mDataProvider != null) {
			mDataProvider.registerOnUpdateListener(this);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs here because onUpdateView needs both the host activity and the adapter created in
		// onCreateView.
		onUpdateView();
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Update callbacks stop while paused; onResume registers the listener again.
		if (mDataProvider != null) {
			mDataProvider.unregisterOnUpdateListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mDataProvider != null) {
			mDataProvider.registerOnUpdateListener(this);
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu,
									final MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_photoset_list, menu);

		MenuItem menuItemShare = menu.findItem(R.id.menu_share);

		// The share provider is kept so setSharingIntent can run again once the group data has
		// loaded.
		mShareActionProvider = (ShareActionProvider) MenuItemCompat
			.getActionProvider(menuItemShare);

		setSharingIntent();

		super.onCreateOptionsMenu(menu, inflater);
	}

	// Called each time the menu is about to be shown.
	@Override
	public void onPrepareOptionsMenu(final Menu menu) {
		updateRefreshMenuItem();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_info) {
			onMenuInfo();
			return true;
		} else if (item.getItemId() == R.id.menu_sort) {
			onMenuSort();
			return true;
		}
		return false;
	}

	/**
	 * Sets sharing intent.
	 */
	private void setSharingIntent() {
		// Either object may still be missing, since the menu and the provider are set up
		// independently. The intent is set by whichever comes second, onCreateOptionsMenu or
		// onGroupUpdateSuccess.
		if (mShareActionProvider != null && mDataProvider != null) {
			Intent shareIntent = ContentSharer.getSharingIntent(
				mDataProvider.getGroupElement(), getActivity());
			mShareActionProvider.setShareIntent(shareIntent);
		}
	}

	private void onMenuRefresh() {
		// Requires mDataProvider to have been set by onUpdateView.
		mDataProvider.refresh();
	}

	private void onMenuInfo() {
		getBaseActivity().showGroupInfoActivity(
			mDataProvider.getGroupElement().getId());
	}

	private void onMenuSort() {
		if (isAdded()) {
			DialogHelper.showCustomMultipleChoiceDialog(getActivity(),
				R.string.order_by, R.array.group_sort_options,
				getBaseActivity().getTypefaceSpan(),
				new OnDialogMultipleChoiceClickListener() {
					@Override
					public void onChoice(int which) {

						// The dialog index follows the order of R.array.group_sort_options, so
						// which = 2 gives NAME_ASC. Any index outside 0 to 3 leaves NONE.
						GroupSortOrder sortOrder = GroupSortOrder.NONE;
						switch (which) {
						case 0:
							sortOrder = GroupSortOrder.NEWEST_FIRST;
							break;
						case 1:
							sortOrder = GroupSortOrder.OLDEST_FIRST;
							break;
						case 2:
							sortOrder = GroupSortOrder.NAME_ASC;
							break;
						case 3:
							sortOrder = GroupSortOrder.NAME_DESC;
							break;
						}

						// The order is saved to the config first, then the provider reloads and
						// the adapter redraws so the list shows the new order.
						mConfig.setGroupSortOrder(sortOrder);
						mDataProvider.reload();
						mGroupAdapter.notifyDataSetChanged();
					}

					@Override
					public void onCancelClicked() {}
				});
		}
	}

	private void setRefreshing(final boolean refreshing) {
		// Posted to the view's message queue, so the change runs on the UI thread after the
		// current work finishes.
		mSwipeRefreshView.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshView.setRefreshing(refreshing);
			}
		});
	}

	@Override
	public void onGroupUpdateStarted(long groupId) {
		// The provider can report on other groups, so only callbacks whose id matches this
		// fragment's provider change the UI.
		if (groupId == mDataProvider.getId()) {
			// Panel states: on start only progress is shown, on success only the texts, on error
			// the error and texts panels, and progress callbacks leave the panels unchanged.
			mLinearLayoutProgress.setVisibility(View.VISIBLE);
			mLinearLayoutError.setVisibility(View.GONE);
			mLinearLayoutTexts.setVisibility(View.GONE);

			mIsRefreshing = true;
			updateRefreshMenuItem();
			setRefreshing(mIsRefreshing);
		}
	}

	@Override
	public void onGroupUpdateSuccess(long groupId) {
		if (groupId == mDataProvider.getId()) {
			mLinearLayoutProgress.setVisibility(View.GONE);
			mLinearLayoutError.setVisibility(View.GONE);
			mLinearLayoutTexts.setVisibility(View.VISIBLE);

			// Redraws the rows now that the provider holds the loaded elements.
			mGroupAdapter.notifyDataSetChanged();

			mIsRefreshing = false;
			updateRefreshMenuItem();
			setRefreshing(mIsRefreshing);

			// The group element has now loaded, so the share intent can be built from it.
			setSharingIntent();
		}
	}

	@Override
	public void onGroupUpdateProgress(long groupId) {
		if (groupId == mDataProvider.getId()) {
			// Partial results are drawn as they arrive while the spinner keeps running.
			mGroupAdapter.notifyDataSetChanged();

			mIsRefreshing = true;
			updateRefreshMenuItem();
			setRefreshing(mIsRefreshing);
		}
	}

	@Override
	public void onGroupUpdateError(long groupId) {
		if (groupId == mDataProvider.getId()) {
			mLinearLayoutProgress.setVisibility(View.GONE);
			mLinearLayoutError.setVisibility(View.VISIBLE);
			mLinearLayoutTexts.setVisibility(View.VISIBLE);

			mIsRefreshing = false;
			updateRefreshMenuItem();
			setRefreshing(mIsRefreshing);

			// The toast needs an attached activity, because getActivity returns null otherwise.
			if (isAdded()) {
				showToast(getActivity(), R.string.loading_error_label,
					Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void onUpdateView() {
		FragmentActivity activity = getActivity();

		// If the host activity does not implement PhotoSetListFragmentDataProvider, nothing is set
		// up and mDataProvider stays null.
		if (activity instanceof PhotoSetListFragmentDataProvider) {
			PhotoSetListFragmentDataProvider photoSetListFragmentDataProvider = (PhotoSetListFragmentDataProvider) activity;
			// The provider is chosen by the username, Type and argument read in onCreate.
			mDataProvider = photoSetListFragmentDataProvider.getGroupProvider(
				mUsername, mType, mArg);
			if (mDataProvider != null) {
				mDataProvider.registerOnUpdateListener(this);
			}
			initialize(mDataProvider,
				photoSetListFragmentDataProvider.getImageLoader(),
				photoSetListFragmentDataProvider.getConfig());
			// The adapter gets the provider and image loader even when the provider is null.
			mGroupAdapter.initialize(mDataProvider, mImageLoader);

			if (mDataProvider != null) {
				mDataProvider.refresh();
			}
		}
	}

	private void onGroupItemClicked(final GroupElement groupElement) {
		// Passes a callback with an empty body, so nothing extra happens after the group element
		// is shown.
		getBaseActivity().showGroupElementWithAuthentication(groupElement,
			() -> {});
	}

	private void updateRefreshMenuItem() {
	}
}
