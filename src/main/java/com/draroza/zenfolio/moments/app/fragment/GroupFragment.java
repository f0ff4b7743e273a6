/*
 * Shows the contents of one group in a list with swipe-to-refresh, fed by a GroupProvider that the
 * host activity supplies through GroupFragmentDataProvider. newInstance stores the username and
 * group id as arguments, and onCreate reads them back. onActivityCreated then calls onUpdateView,
 * which gets the provider for those values, registers this fragment as its listener, wires the
 * adapter and starts a refresh. The provider reports started, progress, success and error events.
 * Each event is filtered by group id and switches the progress, error and text panels and the
 * swipe spinner. Taps open a group element; long taps and the adapter's options button show group
 * options; the menu offers info, sort and share.
 */
package com.draroza.zenfolio.moments.app.fragment;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.Toast;

import com.draroza.zenfolio.core.GroupHierarchy;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.adapter.GroupAdapter;
import com.draroza.zenfolio.moments.app.core.DialogHelper;
import com.draroza.zenfolio.moments.app.core.GroupProvider;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.util.ContentSharer;

public class GroupFragment extends BaseMomentsFragment implements
		GroupProvider.OnGroupProviderListener {
	
	/**
	 * Argument keys that newInstance writes and onCreate reads back.
	 */
	private static final String USERNAME = "username";
	private static final String GROUP_ID = "groupId";
	
	private String mUsername;
	private long mGroupId;
	/**
	 * Assigned in onUpdateView from the host activity. It stays null when the activity does not
	 * implement GroupFragmentDataProvider or returns null, which is why setSharingIntent, onPause
	 * and onResume check it first.
	 */
	private GroupProvider mDataProvider;
	private ImageLoader mImageLoader;
	private Config mConfig;
	
	private SwipeRefreshLayout mSwipeRefreshView;
	
	private ListView mViewGroups;
	private View mEmptyView;
	private View mLinearLayoutError;
	private View mLinearLayoutProgress;
	private View mLinearLayoutTexts;
	
	private GroupAdapter mGroupAdapter;

	private MenuItem mMenuItemAdd;
	private ShareActionProvider mShareActionProvider;
	/**
	 * Set to true by the started and progress callbacks, and to false by the success and error
	 * callbacks.
	 */
	private boolean mIsRefreshing = false;
	
	/**
	 * Username and group id travel in the argument bundle, so they are still there when the
	 * framework re-creates the fragment.
	 */
	public static GroupFragment newInstance(String username, long groupId) {
		GroupFragment f = new GroupFragment();

		Bundle args = new Bundle();
		args.putString(USERNAME, username);
		args.putLong(GROUP_ID, groupId);
		f.setArguments(args);

		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_group, container, false);
		
		mSwipeRefreshView = (SwipeRefreshLayout)v.findViewById(R.id.swipeRefreshView);
		
		mViewGroups = (ListView)v.findViewById(R.id.viewGroups);
		mEmptyView = v.findViewById(android.R.id.empty);
		mLinearLayoutError = v.findViewById(R.id.linearLayoutError);
		mLinearLayoutProgress = v.findViewById(R.id.linearLayoutProgress);
		mLinearLayoutTexts = v.findViewById(R.id.linearLayoutTexts);
		
		// With an empty view set, the list view shows mEmptyView on its own whenever the adapter
		// has no rows.
		mViewGroups.setEmptyView(mEmptyView);
		
		// The adapter's options button goes through showGroupOptions, the same path as a long
		// press on a row.
		mGroupAdapter = new GroupAdapter(inflater, new GroupAdapter.OnGroupAdapterListener() {
			
			@Override
			public void onGroupOptionsClicked(GroupElement group) {
				GroupFragment.this.showGroupOptions(group);
			}
		});
		mViewGroups.setAdapter(mGroupAdapter);
		
		// set colors for swipe refresh layout
		mSwipeRefreshView.setColorSchemeResources(R.color.swipe_view_blue, R.color.swipe_view_blue,
				R.color.swipe_view_white, R.color.swipe_view_grey);

		// correctly enable swipe refresh layout for list view
		mViewGroups.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Takes the top edge of the first visible child. It falls back to 0 when there are
				// no children, so an empty list can still be pulled to refresh.
				int topRowVerticalPosition = (view == null || view.getChildCount() == 0) ? 0 : view.getChildAt(0).getTop();

				// Refresh is enabled only when the first row is fully in view. For example, first
				// item 0 with a top of -12 means the list is partly scrolled, so refresh is
				// disabled and the upward scroll is not taken as a pull; a top of 0 enables it.
				mSwipeRefreshView.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
			}
		});
		
		mViewGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Rows may be GroupHierarchy wrappers or bare GroupElement objects. Both are
				// reduced to a GroupElement, and any other item type is ignored.
				Object object = parent.getItemAtPosition(position);
				
				if (object instanceof GroupHierarchy) {
					GroupHierarchy group = ((GroupHierarchy)object);
					GroupElement groupElement = group.getGroupElement();
					
					GroupFragment.this.onGroupItemClicked(groupElement);
				} else if (object instanceof GroupElement) {
					GroupElement groupElement = (GroupElement)object;
					GroupFragment.this.onGroupItemClicked(groupElement);
				}
			}
		});
		mViewGroups.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				Object object = parent.getItemAtPosition(position);
				
				if (object instanceof GroupElement) {
					GroupElement group = ((GroupElement)object);
					
					GroupFragment.this.showGroupOptions(group);
				} else if (object instanceof GroupHierarchy) {
					GroupHierarchy groupHierarchy = ((GroupHierarchy)object);
					GroupFragment.this.showGroupOptions(groupHierarchy.getGroupElement());
				}
				
				
				// Returning true consumes the long press, so no normal item click follows it.
				return true;
			}
		});
		mSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pulling down runs the same provider refresh; its outcome comes back through the
				// update callbacks below.
				GroupFragment.this.onMenuRefresh();
			}
		});
		
		return v;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Arguments are read without a null check, so the fragment must be created through
		// newInstance.
		mUsername = getArguments().getString(USERNAME);
		mGroupId = getArguments().getLong(GROUP_ID);
	}
	
	/**
	 * Stores the collaborators used by the adapter and menus, and registers for updates only when
	 * a provider exists.
	 */
	private void initialize(GroupProvider dataProvider, ImageLoader imageLoader, Config config) {
		this.mDataProvider = dataProvider;
		this.mImageLoader = imageLoader;
		mConfig = config;
		
		if (mDataProvider != null) {
			mDataProvider.registerOnUpdateListener(this);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// update view
		onUpdateView();
		
		// setSharingIntent does nothing until both the share provider and the data provider exist,
		// so it is called again after every successful update.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Stops provider callbacks while paused; onResume registers the fragment again.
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
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		inflater.inflate(R.menu.fragment_group, menu);
		
		MenuItem item = menu.findItem(R.id.menu_share);
		// The share provider is kept so that the share intent can be rebuilt once group data has
		// loaded.
		mShareActionProvider = (ShareActionProvider)MenuItemCompat.getActionProvider(item);
		
		setSharingIntent();
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		
		updateRefreshMenuItem();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Only info and sort are handled here. Other items return false so that other handlers can
		// act on them.
		if (item.getItemId() == R.id.menu_info) {
			this.onMenuInfo();
			
			return true;
		} else if (item.getItemId() == R.id.menu_sort) {
			this.onMenuSort();
			
			return true;
		}
		
		return false;
	}
	
	private void setSharingIntent() {
		
		// Called both from menu creation and from update success, whichever comes with both
		// objects in place.
		if ((mShareActionProvider != null) && (mDataProvider != null)) {
			GroupElement groupElement = mDataProvider.getGroupElement();
			
			mShareActionProvider.setShareIntent(ContentSharer.getSharingIntent(groupElement, getActivity()));
		}
	}
	
	/**
	 * Assumes mDataProvider is non-null when the user pulls to refresh.
	 */
	private void onMenuRefresh() {
		
		// refresh group provider content
		mDataProvider.refresh();
	}
	
	private void onMenuInfo() {
		
		// Opens the info screen for the id of the provider's current group element.
		this.getBaseActivity().showGroupInfoActivity(mDataProvider.getGroupElement().getId());
	}
	
	private void onMenuSort() {
		
		// Requires the fragment to be attached, because the dialog needs the activity and its
		// typeface span.
		if (this.isAdded()) {
			DialogHelper.showCustomMultipleChoiceDialog(getActivity(),
					R.string.order_by, R.array.group_sort_options, getBaseActivity().getTypefaceSpan(), new DialogHelper.OnDialogMultipleChoiceClickListener() {
	
						@Override
						public void onChoice(int choice) {
							
							// Any choice outside 0 to 3 leaves the order as NONE.
							Config.GroupSortOrder sortOrder = Config.GroupSortOrder.NONE;
							
							// The index follows the group_sort_options array: 0 newest first, 1
							// oldest first, 2 name ascending, 3 name descending. For example,
							// choice 2 stores NAME_ASC. The order is written to Config, then the
							// provider is reloaded, then the adapter is told to redraw.
							switch (choice) {
							case 0:
								sortOrder = Config.GroupSortOrder.NEWEST_FIRST;
								break;
							case 1:
								sortOrder = Config.GroupSortOrder.OLDEST_FIRST;
								break;
							case 2:
								sortOrder = Config.GroupSortOrder.NAME_ASC;
								break;
							case 3:
								sortOrder = Config.GroupSortOrder.NAME_DESC;
								break;
							}
							
							// save config
							mConfig.setGroupSortOrder(sortOrder);
							
							// reload data provider
							mDataProvider.reload();
							
							// notify adapter
							mGroupAdapter.notifyDataSetChanged();
						}
	
						@Override
						public void onCancelClicked() {
							// nothing to do
						}
					});
		}
	}
	
	private void updateRefreshMenuItem() {
	}
	
	/**
	 * The change is posted to the view's queue, so the spinner is set on the UI thread after any
	 * pending work on the view.
	 */
	private void setRefreshing(final boolean refreshing) {
		
		mSwipeRefreshView.post(new Runnable() {

			@Override
			public void run() {
				mSwipeRefreshView.setRefreshing(refreshing);
			}
			
		});
	}
	
	@Override
	public void onGroupUpdateStarted(long groupId) {
		
		// Events whose id differs from the provider's id are ignored. Only the progress panel
		// stays visible while loading.
		if (groupId == mDataProvider.getId()) {

			mLinearLayoutProgress.setVisibility(View.VISIBLE);
			mLinearLayoutError.setVisibility(View.GONE);
			mLinearLayoutTexts.setVisibility(View.GONE);
			
			mIsRefreshing = true;
			updateRefreshMenuItem();
			setRefreshing(true);
		}
	}

	@Override
	public void onGroupUpdateSuccess(long groupId) {
		
		if (groupId == mDataProvider.getId()) {

			mLinearLayoutProgress.setVisibility(View.GONE);
			mLinearLayoutError.setVisibility(View.GONE);
			mLinearLayoutTexts.setVisibility(View.VISIBLE);
			
			// On success the list is redrawn and the share intent is rebuilt for the loaded group.
			mGroupAdapter.notifyDataSetChanged();
			
			mIsRefreshing = false;
			updateRefreshMenuItem();
			setRefreshing(false);
			
			// set sharing intent for sharing
			setSharingIntent();
		}
	}
	
	@Override
	public void onGroupUpdateProgress(long groupId) {
		
		if (groupId == mDataProvider.getId()) {

			// Partial data is drawn while the spinner keeps running; the panel visibility is left
			// unchanged.
			mGroupAdapter.notifyDataSetChanged();
			
			mIsRefreshing = true;
			updateRefreshMenuItem();
			setRefreshing(true);
		}
	}

	@Override
	public void onGroupUpdateError(long groupId) {
		
		if (groupId == mDataProvider.getId()) {

			// On error both the error panel and the text panel are shown.
			mLinearLayoutProgress.setVisibility(View.GONE);
			mLinearLayoutError.setVisibility(View.VISIBLE);
			mLinearLayoutTexts.setVisibility(View.VISIBLE);
			
			mIsRefreshing = false;
			updateRefreshMenuItem();
			setRefreshing(false);
			
			// show toast with loading error
			if (this.isAdded()) {
				// Shown only while attached, since the toast needs the activity.
				this.showToast(getActivity(), R.string.loading_error_label, Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void onUpdateView() {
		
		FragmentActivity activity = getActivity();
		
		// Nothing is wired unless the host implements the interface.
		if (activity instanceof GroupFragmentDataProvider) {
			GroupFragmentDataProvider provider = (GroupFragmentDataProvider)activity;
			GroupProvider groupProvider = provider.getGroupProvider(mUsername, mGroupId);
			
			// set correct group provider
			mDataProvider = groupProvider;
			
			if (groupProvider != null) {
				groupProvider.registerOnUpdateListener(this);
			}
			
			this.initialize(groupProvider, provider.getImageLoader(), provider.getConfig());
			
			// The adapter gets the same provider and loader, even when the provider is null.
			mGroupAdapter.initialize(mDataProvider, mImageLoader);
			
			if (groupProvider != null) {
				
				// Starts loading; the results arrive through the four update callbacks.
				groupProvider.refresh();
			}
		}
	}
	
	private void onGroupItemClicked(GroupElement group) {

		// Opens the element through the base activity with authentication, and passes a callback
		// that clears the adapter's cached photo for this group.
		getBaseActivity().showGroupElementWithAuthentication(group, () ->
				mGroupAdapter.invalidatePhotoCacheForItem(getContext(), group));
	}
}
