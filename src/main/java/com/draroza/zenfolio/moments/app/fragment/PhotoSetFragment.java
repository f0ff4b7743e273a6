/*
 * Shows the photos of one photo set in a grid and lets the user open, select, download, share or
 * favorite them. The host activity supplies a PhotoSetProvider, UserInfoProvider, ImageLoader and
 * Downloader in onActivityCreated, so onCreateView must already have built the views that
 * initialize wires up. PhotoSetProvider callbacks switch the progress, error and empty-folder
 * panels and refresh the grid and action bar. UserInfoProvider callbacks store the owner's site
 * options, which onPrepareOptionsMenu and the action modes read to decide which items show. Both
 * providers are registered in onResume and unregistered in onPause, and two contextual action
 * modes handle multi-photo selection.
 */
package com.draroza.zenfolio.moments.app.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.ShareActionProvider;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.UserWithOptions;
import com.draroza.zenfolio.model.dto.ZenfolioObject;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.activity.BaseMomentsActivity;
import com.draroza.zenfolio.moments.app.adapter.PhotoSetAdapter;
import com.draroza.zenfolio.moments.app.core.Constants;
import com.draroza.zenfolio.moments.app.core.DialogHelper;
import com.draroza.zenfolio.moments.app.core.Downloader;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.core.PhotoSetProvider;
import com.draroza.zenfolio.moments.app.core.UserInfoProvider;
import com.draroza.zenfolio.moments.app.util.ContentSharer;
import com.draroza.zenfolio.utils.FormatUtils;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressLint("NewApi")
public class PhotoSetFragment extends BaseMomentsFragment implements PhotoSetProvider.OnPhotoSetProviderListener, UserInfoProvider.OnUserInfoProviderListener {

	/**
	 * Bundle key under which newInstance stores the photo set id.
	 */
	public static final String PHOTOSET_ID = "id";
	public static final String USERNAME = "username";
	/**
	 * Tag handed to the adapter and to the image loader's pause and resume calls, so fling pausing
	 * applies to loads filed under this name.
	 */
	private static final String PHOTO_SET_FRAGMENT = "photoSetFragment";

	private GridView mGridViewPhotos;
	private View mEmptyView;
	private PhotoSetAdapter mGridViewAdapter;
	/**
	 * Source of photos, title, web link, owner name and the set object; null until initialize runs
	 * from onActivityCreated, so the host activity must implement PhotoSetFragmentDataProvider
	 * before onResume dereferences it.
	 */
	private PhotoSetProvider mDataProvider;
	private UserInfoProvider mUserInfoProvider;
	private ImageLoader mImageLoader;
	private Downloader mDownloader;
	private View mLinearLayoutProgress;
	private TextView mTextViewEmptyTitle;
	private View mTextViewFolderEmpty;
	private View mLinearLayoutError;
	private View mLinearLayoutTexts;

	private ShowcaseView mShowcaseView;
	private View mFabBuy;
	/**
	 * Owner account with site options; null until a user info callback for the set's owner
	 * arrives, and while null the sharing apps and downloads are treated as allowed.
	 */
	private UserWithOptions mUser;
	private ActionMode mActionMode;
	private SwipeRefreshLayout mSwipeRefreshView;
	private AbsListView.MultiChoiceModeListener mMultiChoiceListener;

	/**
	 * Stores the owner name and set id as arguments; putLong takes a primitive, so a null id
	 * throws NullPointerException on unboxing.
	 */
	public static PhotoSetFragment newInstance(String username, Long id) {
		PhotoSetFragment fragment = new PhotoSetFragment();
		Bundle arguments = new Bundle();
		arguments.putString(USERNAME, username);
		arguments.putLong(PHOTOSET_ID, id);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_photoset, container, false);

		mSwipeRefreshView = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshView);
		mGridViewPhotos = (GridView) rootView.findViewById(R.id.gridViewPhotos);
		mEmptyView = rootView.findViewById(android.R.id.empty);
		mTextViewEmptyTitle = (TextView) rootView.findViewById(R.id.textViewEmptyTitle);
		mTextViewFolderEmpty = rootView.findViewById(R.id.textViewFolderEmpty);
		mLinearLayoutProgress = rootView.findViewById(R.id.linearLayoutProgress);
		mLinearLayoutError = rootView.findViewById(R.id.linearLayoutError);
		mLinearLayoutTexts = rootView.findViewById(R.id.linearLayoutTexts);
		// The grid hides itself and shows the empty view whenever its adapter reports zero items.
		mGridViewPhotos.setEmptyView(mEmptyView);
		mFabBuy = rootView.findViewById(R.id.fabBuy);

		// The buy button opens the set's web link in the in-app web view, titled with the set
		// title; initialize decides whether the button is visible at all.
		mFabBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String url = mDataProvider.getWebLink();
				getBaseActivity().showWebViewActivity(Uri.parse(url), mDataProvider.getTitle());
			}
		});

		mSwipeRefreshView.setColorSchemeResources(R.color.swipe_view_blue, R.color.swipe_view_blue, R.color.swipe_view_white, R.color.swipe_view_grey);
		// The adapter cannot load images yet; initialize later hands it the loader, downloader and
		// provider.
		mGridViewAdapter = new PhotoSetAdapter(inflater, PHOTO_SET_FRAGMENT);
		mGridViewPhotos.setAdapter(mGridViewAdapter);
		mGridViewPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Outside selection mode a tap opens the viewer at that position, passing the
				// provider so the viewer can page through the whole set and the adapter's
				// transition view for the opening animation.
				if (!mGridViewAdapter.isAllowSelection()) {
					Photo item = mDataProvider.getItem(position);
					if (item != null) {
						View transitionView = mGridViewAdapter.getTransitionView(view);
						getBaseActivity().showPhoto(mDataProvider.getUsername(), null, mDataProvider, item, position, false, transitionView);
					}
				} else {
					// In selection mode the tap toggles the check state by hand: a checked item at
					// position 3 becomes unchecked, its view loses the selected flag, the grid
					// scrolls to it and the action mode is invalidated.
					boolean checked = !mGridViewPhotos.isItemChecked(position);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						mGridViewPhotos.setItemChecked(position, checked);
					}
					view.setSelected(checked);
					mGridViewPhotos.setSelection(position);
					mGridViewPhotos.setItemChecked(position, checked);
					if (mActionMode != null) {
						mActionMode.invalidate();
					}
				}
			}
		});
		mGridViewPhotos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Only acts while attached, since the dialog needs the activity; returning true
				// consumes the long press so no click follows it.
				if (isAdded()) {
					final Photo photo = (Photo) parent.getItemAtPosition(position);
					DialogHelper.showOptionsDialog(PhotoSetFragment.this.getActivity(), R.string.photo_options_label, R.array.photo_options_items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int option) {
							// Option indices follow the order of photo_options_items: 0 opens
							// info, 1 shares, 2 downloads; any other index does nothing.
							switch (option) {
							case 0:
								onPhotoInfo(photo);
								break;
							case 1:
								onPhotoShare(photo);
								break;
							case 2:
								onPhotoDownload(photo);
								break;
							}
						}
					});
					return true;
				}
				return false;
			}
		});
		// Modal multiple choice needs API 11, so on older devices the grid keeps no check state
		// and selection mode never starts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mGridViewPhotos.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
			mGridViewPhotos.setMultiChoiceModeListener(createSelectMultiChoiceModeListener());
		}
		// Pull-to-refresh forces a reload with true, unlike onUpdateView, which asks with false.
		mSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mDataProvider.refresh(true);
			}
		});
		// Interim listener; initialize replaces it with one wrapped by the image loader that keeps
		// this same enable rule.
		mGridViewPhotos.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is enabled only when the grid's first row is shown and its top is
				// at or below 0. For example, a top of -40 px disables it, so pulling down scrolls the
				// grid instead. An empty grid counts as 0 and stays enabled.
				int topRowVerticalPosition = (view == null || view.getChildCount() == 0) ? 0 : view.getChildAt(0).getTop();
				mSwipeRefreshView.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
			}
		});
		return rootView;
	}

	/**
	 * Each call returns a new listener with its own share provider field, so the one set in
	 * onCreateView and the one made by onMenuSelect keep separate state.
	 */
	private AbsListView.MultiChoiceModeListener createSelectMultiChoiceModeListener() {
		return new AbsListView.MultiChoiceModeListener() {

			private ShareActionProvider mShareActionProvider;

			// Called when the action mode is created; startActionMode() was
			// called
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {

				mode.setTitle(R.string.select_items_label);
				// Subtitle rule: a count of 1 uses the singular string, any other count, 0
				// included, is prefixed to the plural label, so 3 selected photos read as "3 "
				// plus that label.
				int selectedPhotosCount = getSelectedPhotosCount();
				if (selectedPhotosCount != 1) {
					mode.setSubtitle(selectedPhotosCount + " " + getString(R.string.n_items_selected_label));
				} else {
					mode.setSubtitle(R.string.one_item_selected_label);
				}
				// Inflate a menu resource providing context menu items
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.actionmode_photoset_select, menu);
				// Kept in the field so onItemCheckedStateChanged can point the share intent at the
				// photos checked at that moment.
				mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_share));

				MenuItem menuItemShare = menu.findItem(R.id.menu_share);
				MenuItem menuItemInfo = menu.findItem(R.id.menu_info);
				MenuItem menuItemDownload = menu.findItem(R.id.menu_download);
				// Share needs isSharingAllowed, which returns false, so it stays hidden; info
				// needs exactly one photo; download needs permission and at least one photo.
				menuItemShare.setVisible(isSharingAllowed() && selectedPhotosCount > 0);
				menuItemInfo.setVisible(selectedPhotosCount == 1);
				menuItemDownload.setVisible(isDownloadingAllowed() && selectedPhotosCount > 0);

				for (int i = 0; i < menu.size(); i++) {
					Drawable icon = menu.getItem(i).getIcon();
					if (icon != null) {
						// mutate gives this icon its own drawable state, so the theme tint and
						// alpha 224 of 255 do not spread to other uses of the same icon resource.
						icon.mutate();
						TypedValue tv = new TypedValue();
						getActivity().getTheme().resolveAttribute(R.attr.tint_color, tv, true);
						icon.setColorFilter(tv.data, PorterDuff.Mode.SRC_ATOP);
						icon.setAlpha(224);
					}
				}
				return true;
			}

			// Called each time the action mode is shown. Always called after
			// onCreateActionMode, but
			// may be called multiple times if the mode is invalidated.
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return true; // Return false if nothing is done
			}

			// Called when the user selects a contextual menu item
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				// Info and share close the mode at once; download hands the mode on so it closes
				// only after the user confirms.
				if (item.getItemId() == R.id.menu_info) {
					Photo photo = getSelectedItem();
					onPhotoInfo(photo);
					mode.finish(); // Action picked, so close the CAB
				} else if (item.getItemId() == R.id.menu_share) {
					List<Photo> selectedItems = getSelectedItems();
					onPhotosShare(selectedItems);
					mode.finish();
				} else if (item.getItemId() == R.id.menu_download) {
					List<Photo> selectedItems = getSelectedItems();
					onPhotoDownload(selectedItems, mode);
				}
				return true;
			}

			// Called when the user exits the action mode
			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// Clearing the adapter flag sends later taps back to opening photos instead of
				// toggling checks.
				mGridViewAdapter.setAllowSelection(false);
			}

			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
				// Reapplies the subtitle and visibility rules from onCreateActionMode after every
				// check change, then retargets the share provider; setSharingIntent does nothing
				// unless the provider exists and the set object is a PhotoSet.
				int selectedPhotosCount = getSelectedPhotosCount();
				if (selectedPhotosCount != 1) {
					mode.setSubtitle(selectedPhotosCount + " " + getString(R.string.n_items_selected_label));
				} else {
					mode.setSubtitle(R.string.one_item_selected_label);
				}
				Menu menu = mode.getMenu();
				MenuItem menuItemShare = menu.findItem(R.id.menu_share);
				MenuItem menuItemInfo = menu.findItem(R.id.menu_info);
				MenuItem menuItemDownload = menu.findItem(R.id.menu_download);
				menuItemShare.setVisible(isSharingAllowed() && selectedPhotosCount > 0);
				menuItemInfo.setVisible(selectedPhotosCount == 1);
				menuItemDownload.setVisible(isDownloadingAllowed() && selectedPhotosCount > 0);
				setSharingIntent(mShareActionProvider, mDataProvider.getZenfolioObject(), getSelectedItems());
			}
		};
	}

	/**
	 * Scans positions in order and returns the first checked photo, or null when none is checked;
	 * the info action is only visible when exactly one is checked.
	 */
	Photo getSelectedItem() {
		for (int i = 0; i < mGridViewPhotos.getCount(); i++) {
			if (mGridViewPhotos.isItemChecked(i)) {
				return (Photo) mGridViewPhotos.getItemAtPosition(i);
			}
		}
		return null;
	}

	/**
	 * Collects every checked photo in grid order; the list is empty when nothing is checked.
	 */
	List<Photo> getSelectedItems() {
		List<Photo> photos = new ArrayList<>();
		for (int i = 0; i < mGridViewPhotos.getCount(); i++) {
			if (mGridViewPhotos.isItemChecked(i)) {
				photos.add((Photo) mGridViewPhotos.getItemAtPosition(i));
			}
		}
		return photos;
	}

	/**
	 * Reads the grid's own check count, which stays 0 when no choice mode is set.
	 */
	private int getSelectedPhotosCount() {
		return mGridViewPhotos.getCheckedItemCount();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Options menu callbacks start here; initialize runs only when the activity implements
		// PhotoSetFragmentDataProvider, otherwise every provider field stays null.
		setHasOptionsMenu(true);

		FragmentActivity activity = getActivity();
		if (activity instanceof PhotoSetFragmentDataProvider) {
			PhotoSetFragmentDataProvider dataProvider = (PhotoSetFragmentDataProvider) activity;
			initialize(dataProvider.getPhotoSetProvider(), dataProvider.getUserInfoProvider(), dataProvider.getImageLoader(), dataProvider.getDownloader());
		}
	}

	private void showShowcaseForBuyButton() {
		// singleShot with the enum ordinal as id lets ShowcaseView show this hint at most once per
		// id across launches, so later calls build a view that does not appear again.
		ShowcaseView showcaseView = new ShowcaseView.Builder(getActivity()).setContentTitle(createCustomFontText(R.string.buy_photos)).setTarget(new ViewTarget(mFabBuy)).setStyle(R.style.CustomShowCaseStyle).setContentText(createCustomFontText(R.string.tap_to_select_photos_to_buy_or_buy_all)).hideOnTouchOutside().singleShot(Constants.ShowCaseIds.PHOTOSET_SHOWCASE_BUY_PHOTOS.ordinal()).build();
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		float displayDensity = getResources().getDisplayMetrics().density;
		// Converts 12 dp to pixels and truncates, e.g. density 2.0 gives 24 px and density 1.5
		// gives 18 px on every side of the showcase button.
		int margins = Float.valueOf(12 * displayDensity).intValue();
		lps.setMargins(margins, margins, margins, margins);
		showcaseView.setButtonPosition(lps);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops provider callbacks while paused and cancels image downloads for the cells
		// currently on screen, the only children the grid holds.
		mDataProvider.unregisterOnUpdateListener(this);
		mUserInfoProvider.unregisterOnUpdateListener(this);
		for (int i = 0; i < mGridViewPhotos.getChildCount(); i++) {
			View view = mGridViewPhotos.getChildAt(i);
			mGridViewAdapter.cancelDownload(view);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-registers both listeners and asks for a non-forced refresh, so returning to the
		// screen picks up any changes made while paused.
		mDataProvider.registerOnUpdateListener(this);
		mUserInfoProvider.registerOnUpdateListener(this);
		onUpdateView();
	}

	@Override
	public void onPhotoSetUpdateProgress(long id) {

	}

	@Override
	public void onPhotoSetUpdateStarted(long id) {
		// Load started: spinner and progress panel shown, empty-folder text, error panel and texts
		// panel hidden until the load ends.
		setRefreshing(true);
		mLinearLayoutProgress.setVisibility(View.VISIBLE);
		mTextViewFolderEmpty.setVisibility(View.GONE);
		mLinearLayoutError.setVisibility(View.GONE);
		mLinearLayoutTexts.setVisibility(View.GONE);
	}

	@Override
	public void onPhotoSetUpdateSuccess(long id, boolean changed) {
		// The grid is rebound only when the provider reports changed data; title and item count in
		// the action bar are refreshed either way.
		if (changed) {
			mGridViewAdapter.notifyDataSetChanged();
		}
		setRefreshing(false);
		mLinearLayoutProgress.setVisibility(View.GONE);
		mTextViewFolderEmpty.setVisibility(View.VISIBLE);
		mLinearLayoutError.setVisibility(View.GONE);
		mLinearLayoutTexts.setVisibility(View.VISIBLE);
		updateActionBar();
	}

	/**
	 * The callback can arrive after the fragment detaches, so the title and the item count
	 * formatted from the adapter count are set only while attached.
	 */
	private void updateActionBar() {
		if (isAdded()) {
			setActionBarTitle(mDataProvider.getTitle());
			setActionBarSubtitle(FormatUtils.formatItems(mGridViewAdapter.getCount()));
		}
	}

	@Override
	public void onPhotoSetUpdateError(long id, ErrorCode error) {
		// On failure the progress and empty-folder views hide and the error panel shows; the toast
		// needs the activity, so it appears only while attached.
		setRefreshing(false);
		mLinearLayoutProgress.setVisibility(View.GONE);
		mTextViewFolderEmpty.setVisibility(View.GONE);
		mLinearLayoutError.setVisibility(View.VISIBLE);
		mLinearLayoutTexts.setVisibility(View.VISIBLE);
		if (isAdded()) {
			showToast(getActivity(), R.string.loading_error_label, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Wires the fragment to the shared objects: the adapter first, then the scroll listener, empty
	 * title, owner lookup and buy button, all of which read the provider stored here.
	 */
	private void initialize(PhotoSetProvider dataProvider, UserInfoProvider userInfoProvider, ImageLoader imageLoader, Downloader downloader) {
		mDataProvider = dataProvider;
		mUserInfoProvider = userInfoProvider;
		mImageLoader = imageLoader;
		mDownloader = downloader;

		mGridViewAdapter.initialize(mImageLoader, mDownloader, mDataProvider);
		// The image loader wraps this listener; fling pauses tagged loads, and idle or touch
		// scrolling resumes them.
		mGridViewPhotos.setOnScrollListener(mImageLoader.createOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mImageLoader.pauseLoad(PHOTO_SET_FRAGMENT);
				} else {
					mImageLoader.resumeLoad(PHOTO_SET_FRAGMENT);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int topRowVerticalPosition = (view == null || view.getChildCount() == 0) ? 0 : view.getChildAt(0).getTop();
				mSwipeRefreshView.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
			}
		}));

		// Inserts the set object's display name into the gallery_collection_is_empty template for
		// the empty view title.
		mTextViewEmptyTitle.setText(String.format(getString(R.string.gallery_collection_is_empty), FormatUtils.getZenfolioObjectName(mTextViewEmptyTitle.getContext(), mDataProvider.getZenfolioObject())));

		mUserInfoProvider.registerOnUpdateListener(this);
		// Registers for owner info and requests it without forcing only when no owner is stored
		// yet.
		if (mUser == null) {
			mUserInfoProvider.getUserInfo(mDataProvider.getUsername(), false);
		}

		boolean isBuyApplicable = false;
		// Only a PhotoSet object can be bought; any other object, or none, hides the buy button
		// and skips the showcase.
		if (mDataProvider.getZenfolioObject() != null && mDataProvider.getZenfolioObject() instanceof PhotoSet) {
			isBuyApplicable = canBuyPhotoSet((PhotoSet) mDataProvider.getZenfolioObject());
		}
		mFabBuy.setVisibility(isBuyApplicable ? View.VISIBLE : View.GONE);
		if (isBuyApplicable) {
			showShowcaseForBuyButton();
		}
	}

	/**
	 * A set without a pricing key, null or 0, counts as buyable; with a key it is buyable only if
	 * some photo has its own non-zero key, e.g. photo keys 0, null, 7 give true at the third,
	 * while 0, null or a null list give false.
	 */
	private boolean canBuyPhotoSet(PhotoSet photoSet) {
		if (photoSet.getPricingKey() != null && photoSet.getPricingKey() != 0) {
			if (photoSet.getPhotos() != null) {
				for (Photo photo : photoSet.getPhotos()) {
					if (photo.getPricingKey() != null && photo.getPricingKey() != 0) {
						return true;
					}
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Shares the whole object; only GroupElement objects qualify, otherwise the provider keeps
	 * whatever intent it had.
	 */
	private void setSharingIntent(ShareActionProvider provider, ZenfolioObject object) {
		if (provider != null && mDataProvider != null && object != null && object instanceof GroupElement) {
			provider.setShareIntent(ContentSharer.getSharingIntent((GroupElement) object, getActivity()));
		}
	}

	/**
	 * Shares the checked photos; requires the set object to be a PhotoSet.
	 */
	private void setSharingIntent(ShareActionProvider provider, ZenfolioObject object, List<Photo> photos) {
		if (provider != null && mDataProvider != null && object != null && object instanceof PhotoSet) {
			provider.setShareIntent(ContentSharer.getSharingIntent(photos, (PhotoSet) object, getActivity()));
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The add-to-moments item is hidden as soon as the menu is inflated.
		inflater.inflate(R.menu.fragment_photoset, menu);
		menu.findItem(R.id.menu_add_to_moments).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is invalidated, including after the owner info callbacks, so
		// visibility follows the latest site options and photo count.
		MenuItem menuItemShare = menu.findItem(R.id.menu_share);
		MenuItem menuItemDownload = menu.findItem(R.id.menu_download);
		MenuItem menuItemPlay = menu.findItem(R.id.menu_play);
		MenuItem menuItemSelect = menu.findItem(R.id.menu_select);
		MenuItem menuItemSelectFavorites = menu.findItem(R.id.menu_select_favorites);
		ShareActionProvider shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItemShare);
		if (mDataProvider != null) {
			setSharingIntent(shareProvider, mDataProvider.getZenfolioObject());
		}
		int count = mDataProvider.getCount();
		boolean downloadingAllowed = true;
		boolean facebookShareAllowed = true;
		boolean instagramShareAllowed = true;
		boolean twitterShareAllowed = true;
		boolean pinterestShareAllowed = true;
		boolean facebookShareInstalled = false;
		boolean instagramShareInstalled = false;
		boolean twitterShareInstalled = false;
		boolean pinterestShareInstalled = false;

		MenuItem menuItemShareFacebook = menu.findItem(R.id.menu_share_facebook);
		MenuItem menuItemShareInstagram = menu.findItem(R.id.menu_share_instagram);
		MenuItem menuItemSharePinterest = menu.findItem(R.id.menu_share_pinterest);
		MenuItem menuItemShareTwitter = menu.findItem(R.id.menu_share_twitter);

		// Downloads start allowed only with at least one photo; the disable-downloads option turns
		// them off when its value equals the true constant, and each app option turns its app off
		// only when its value equals the false constant, so a missing option leaves that app
		// allowed.
		downloadingAllowed = (count > 0);
		if (mUser != null && mUser.getSiteOptions() != null) {
			UserWithOptions.SiteOption[] siteOptions = mUser.getSiteOptions();
			for (UserWithOptions.SiteOption siteOption : siteOptions) {
				if ((Constants.SITE_OPTIONS_CLIENT_APP_FACEBOOK.equals(siteOption.getName()))) {
					if (Constants.SITE_OPTIONS_FALSE.equals(siteOption.getValue())) {
						facebookShareAllowed = false;
					}
				} else if ((Constants.SITE_OPTIONS_CLIENT_APP_TWITTER.equals(siteOption.getName()))) {
					if (Constants.SITE_OPTIONS_FALSE.equals(siteOption.getValue())) {
						twitterShareAllowed = false;
					}
				} else if ((Constants.SITE_OPTIONS_CLIENT_APP_INSTAGRAM.equals(siteOption.getName()))) {
					if (Constants.SITE_OPTIONS_FALSE.equals(siteOption.getValue())) {
						instagramShareAllowed = false;
					}
				} else if ((Constants.SITE_OPTIONS_CLIENT_APP_PINTEREST.equals(siteOption.getName()))) {
					if (Constants.SITE_OPTIONS_FALSE.equals(siteOption.getValue())) {
						pinterestShareAllowed = false;
					}
				} else if ((Constants.SITE_OPTIONS_CLIENT_APP_DISABLE_DOWNLOADS.equals(siteOption.getName()))) {
					if (Constants.SITE_OPTIONS_TRUE.equals(siteOption.getValue())) {
						downloadingAllowed = false;
					}
				}
			}
		}

		// Finds the installed apps that accept the set's share intent and marks each of the four
		// by package name; a null intent leaves all four marked as not installed.
		Intent shareIntent = ContentSharer.getSharingIntent(mDataProvider.getZenfolioObject(), getActivity());
		if (shareIntent != null) {
			List<ResolveInfo> activityList = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
			for (ResolveInfo app : activityList) {
				if (Constants.PACKAGE_NAME_FACEBOOK.equals(app.activityInfo.packageName)) {
					facebookShareInstalled = true;
				} else if (Constants.PACKAGE_NAME_TWITTER.equals(app.activityInfo.packageName)) {
					twitterShareInstalled = true;
				} else if (Constants.PACKAGE_NAME_PINTEREST.equals(app.activityInfo.packageName)) {
					pinterestShareInstalled = true;
				} else if (Constants.PACKAGE_NAME_INSTAGRAM.equals(app.activityInfo.packageName)) {
					instagramShareInstalled = true;
				}
			}
		}

		// Each app item needs both an installed app and permission, e.g. an installed app whose
		// option is set to false stays hidden.
		menuItemDownload.setVisible(downloadingAllowed);
		menuItemShareFacebook.setVisible(facebookShareInstalled && facebookShareAllowed);
		menuItemShareInstagram.setVisible(instagramShareInstalled && instagramShareAllowed);
		menuItemSharePinterest.setVisible(pinterestShareInstalled && pinterestShareAllowed);
		menuItemShareTwitter.setVisible(twitterShareInstalled && twitterShareAllowed);

		// Play and both select modes need at least one photo.
		menuItemPlay.setVisible(count > 0);
		menuItemSelect.setVisible(count > 0);
		menuItemSelectFavorites.setVisible(count > 0);
	}

	/**
	 * The first disable-downloads option decides: downloads are off only when its value equals the
	 * true constant; no owner, no option list or no such option means allowed.
	 */
	private boolean isDownloadingAllowed() {
		if (mUser != null && mUser.getSiteOptions() != null) {
			UserWithOptions.SiteOption[] siteOptions = mUser.getSiteOptions();
			for (UserWithOptions.SiteOption siteOption : siteOptions) {
				if ((Constants.SITE_OPTIONS_CLIENT_APP_DISABLE_DOWNLOADS.equals(siteOption.getName()))) {
					return !Constants.SITE_OPTIONS_TRUE.equals(siteOption.getValue());
				}
			}
			return true;
		}
		return true;
	}

	private boolean isSharingAllowed() {
		// Returns false in every case, so the share items in both action modes stay hidden
		// whatever the selection.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each known id runs its handler and consumes the event; unknown ids return false so the
		// activity or other fragments can handle them.
		if (item.getItemId() == R.id.menu_select) {
			onMenuSelect();
			return true;
		} else if (item.getItemId() == R.id.menu_select_favorites) {
			onMenuSelectFavorites();
			return true;
		} else if (item.getItemId() == R.id.menu_favorites) {
			onMenuFavorites();
			return true;
		} else if (item.getItemId() == R.id.menu_info) {
			onMenuInfo();
			return true;
		} else if (item.getItemId() == R.id.menu_play) {
			onMenuPlay();
			return true;
		} else if (item.getItemId() == R.id.menu_add_to_moments) {
			onMenuAddToMoments();
			return true;
		} else if (item.getItemId() == R.id.menu_download) {
			onMenuDownload();
			return true;
		} else if (item.getItemId() == R.id.menu_share2) {
			onMenuShare();
			return true;
		} else if (item.getItemId() == R.id.menu_share_email) {
			onMenuShareEmail();
			return true;
		} else if (item.getItemId() == R.id.menu_share_facebook) {
			onMenuShareFacebook();
			return true;
		} else if (item.getItemId() == R.id.menu_share_twitter) {
			onMenuShareTwitter();
			return true;
		} else if (item.getItemId() == R.id.menu_share_pinterest) {
			onMenuSharePinterest();
			return true;
		} else if (item.getItemId() == R.id.menu_share_instagram) {
			onMenuShareInstagram();
			return true;
		}
		return false;
	}

	private void onMenuFavorites() {
		showFavoritesActivity();
	}

	private void onMenuShare() {
	}

	/**
	 * Pins the set's share intent to one app's package and starts it only if something resolves
	 * it, which avoids ActivityNotFoundException when the app is missing; the next three handlers
	 * differ only in the package constant.
	 */
	private void onMenuShareInstagram() {
		Intent shareIntent = ContentSharer.getSharingIntent(mDataProvider.getZenfolioObject(), getActivity());
		shareIntent.setPackage(Constants.PACKAGE_NAME_INSTAGRAM);
		if (shareIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivity(shareIntent);
		}
	}

	private void onMenuSharePinterest() {
		Intent shareIntent = ContentSharer.getSharingIntent(mDataProvider.getZenfolioObject(), getActivity());
		shareIntent.setPackage(Constants.PACKAGE_NAME_PINTEREST);
		if (shareIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivity(shareIntent);
		}
	}

	private void onMenuShareTwitter() {
		Intent shareIntent = ContentSharer.getSharingIntent(mDataProvider.getZenfolioObject(), getActivity());
		shareIntent.setPackage(Constants.PACKAGE_NAME_TWITTER);
		if (shareIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivity(shareIntent);
		}
	}

	private void onMenuShareFacebook() {
		Intent shareIntent = ContentSharer.getSharingIntent(mDataProvider.getZenfolioObject(), getActivity());
		shareIntent.setPackage(Constants.PACKAGE_NAME_FACEBOOK);
		if (shareIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivity(shareIntent);
		}
	}

	private void onMenuShareEmail() {
		// Sends the set's title and web link by email through ContentSharer.
		ContentSharer.sendEmail(getActivity(), null, mDataProvider.getTitle(), mDataProvider.getWebLink(), null);
	}

	private void onMenuInfo() {
		getBaseActivity().showPhotoSetInfoActivity(mDataProvider.getId());
	}

	private void onMenuPlay() {
		// Starts the viewer at photo 0 with the flag set to true and no transition view; the play
		// item is only visible when the set has photos.
		getBaseActivity().showPhoto(mDataProvider.getUsername(), null, mDataProvider, mDataProvider.getItem(0), 0, true, null);
	}

	private void onMenuSelect() {
		// The check mode picks how selected cells are marked, CHECK here and HEART for favorites;
		// the new listener is installed on the grid before the mode starts so check changes reach
		// it.
		mGridViewAdapter.setAllowSelection(true);
		mGridViewAdapter.setCheckMode(PhotoSetAdapter.CheckMode.CHECK);
		startActionMode(createSelectMultiChoiceModeListener());
	}

	private void onMenuSelectFavorites() {
		mGridViewAdapter.setAllowSelection(true);
		mGridViewAdapter.setCheckMode(PhotoSetAdapter.CheckMode.HEART);
		startActionMode(createSelectForFavoritesMultiChoiceModeListener());
	}

	private void onMenuAddToMoments() {
		getBaseActivity().addAskToMoments(mDataProvider.getId(), BaseMomentsActivity.GroupType.PHOTOSET);
	}

	private void onMenuDownload() {
		// Copies every provider item into one array; the confirm and cancel callbacks do nothing,
		// as no action mode is open to close.
		List<Photo> photoList = new ArrayList<Photo>();
		for (int i = 0; i < mDataProvider.getCount(); i++) {
			photoList.add(mDataProvider.getItem(i));
		}
		getBaseActivity().checkACThenAskAndDownloadPhotos(mDataProvider.getAccessDescriptor(), mDataProvider.getZenfolioObject(), new BaseMomentsActivity.OnDownloadPhotosConfirmListener() {

			@Override
			public void onDownloadPhotosConfirmed() {
			}

			@Override
			public void onDownloadPhotosCancelled() {
			}
		}, photoList.toArray(new Photo[0]));
	}

	private void setRefreshing(final boolean value) {
		// Posting defers the change to the view's message queue, so the refresh indicator is
		// always updated on the UI thread.
		mSwipeRefreshView.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshView.setRefreshing(value);
			}
		});
	}

	@SuppressLint("NewApi")
	private void startActionMode(AbsListView.MultiChoiceModeListener multiChoiceListener) {
		// Below API 11 nothing happens, so both select items have no effect on those devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mGridViewPhotos.setMultiChoiceModeListener(multiChoiceListener);
			mGridViewPhotos.startActionMode(multiChoiceListener);
		}
	}

	private void stopActionMode() {
		if (mActionMode != null) {
			mActionMode = null;
		}
		mGridViewAdapter.setAllowSelection(false);
	}

	private void onPhotoInfo(Photo photo) {
		// Needs the activity to open the info screen; the photo must be non-null, which the info
		// item's exactly-one visibility rule provides in action mode.
		if (isAdded()) {
			getBaseActivity().showPhotoInfoActivity(photo.getId());
		}
	}

	private void onPhotoDownload(Photo photo) {
		// A single photo is checked against its own access descriptor, while the bulk paths use
		// the set's descriptor.
		getBaseActivity().checkACThenAskAndDownloadPhotos(photo.getAccessDescriptor(), mDataProvider.getZenfolioObject(), new BaseMomentsActivity.OnDownloadPhotosConfirmListener() {

			@Override
			public void onDownloadPhotosConfirmed() {
			}

			@Override
			public void onDownloadPhotosCancelled() {
			}
		}, photo);
	}

	private void onPhotoDownload(Collection<Photo> photos, final ActionMode actionMode) {
		// The action mode closes only when the user confirms, so cancelling keeps the selection
		// for another try.
		getBaseActivity().checkACThenAskAndDownloadPhotos(mDataProvider.getAccessDescriptor(), mDataProvider.getZenfolioObject(), new BaseMomentsActivity.OnDownloadPhotosConfirmListener() {

			@Override
			public void onDownloadPhotosConfirmed() {
				actionMode.finish();
			}

			@Override
			public void onDownloadPhotosCancelled() {
			}
		}, photos.toArray(new Photo[0]));
	}

	private void onPhotoSetFavorites(List<Photo> photos, final ActionMode actionMode) {
		// Marks the photos as favorites through the base class with a null second argument, then
		// closes the mode at once.
		super.setFavoritePhotos(photos, null);
		actionMode.finish();
	}

	private void onPhotoShare(Photo photo) {
		getBaseActivity().photoShare(photo);
	}

	private void onPhotosShare(List<Photo> photos) {
		// Shares the chosen photos along with the set only while attached and only when the set
		// object is a PhotoSet.
		if (isAdded()) {
			ZenfolioObject object = mDataProvider.getZenfolioObject();
			if (object != null && object instanceof PhotoSet) {
				getBaseActivity().sharePhotos(photos, (PhotoSet) object);
			}
		}
	}

	@Override
	public void onUpdateView() {
		// Non-forced refresh; the null check covers any call before initialize has run.
		if (mDataProvider != null) {
			mDataProvider.refresh(false);
		}
	}

	@Override
	public void onUserInfoProviderStarted(String username) {
	}

	@Override
	public void onUserInfoProviderProgress(UserWithOptions user) {
		// Accepts the user only when the login name matches the set owner ignoring case, e.g.
		// "Alice" matches "alice", then invalidates the menu so onPrepareOptionsMenu applies the
		// new site options.
		if (mDataProvider.getUsername().equalsIgnoreCase(user.getLoginName())) {
			mUser = user;
			if (isAdded()) {
				getActivity().supportInvalidateOptionsMenu();
			}
		}
	}

	@Override
	public void onUserInfoProviderSuccess(UserWithOptions user) {
		// Same rule as the progress callback, so whichever arrives first for the owner already
		// updates the menu.
		if (mDataProvider.getUsername().equalsIgnoreCase(user.getLoginName())) {
			mUser = user;
			if (isAdded()) {
				getActivity().supportInvalidateOptionsMenu();
			}
		}
	}

	@Override
	public void onUserInfoProviderError(String username) {
	}

	@SuppressLint("NewApi")
	private AbsListView.MultiChoiceModeListener createSelectForFavoritesMultiChoiceModeListener() {
		// Favorites selection uses its own menu resource, adds a favorite item shown for one or
		// more checked photos, and has no share action in onActionItemClicked.
		return new AbsListView.MultiChoiceModeListener() {

			private ShareActionProvider mShareActionProvider;

			// Called when the action mode is created; startActionMode() was
			// called
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				mode.setTitle(R.string.select_items_label);
				int selectedPhotosCount = getSelectedPhotosCount();
				if (selectedPhotosCount != 1) {
					mode.setSubtitle(selectedPhotosCount + " " + getString(R.string.n_items_selected_label));
				} else {
					mode.setSubtitle(R.string.one_item_selected_label);
				}
				// Inflate a menu resource providing context menu items
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.actionmode_photoset_select_favorites, menu);
				mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_share));

				MenuItem menuItemShare = menu.findItem(R.id.menu_share);
				MenuItem menuItemInfo = menu.findItem(R.id.menu_info);
				MenuItem menuItemDownload = menu.findItem(R.id.menu_download);
				MenuItem menuItemFavorite = menu.findItem(R.id.menu_favorite);
				// Same visibility rules as the plain selection mode, plus the favorite item
				// whenever at least one photo is checked.
				menuItemShare.setVisible(isSharingAllowed() && selectedPhotosCount > 0);
				menuItemInfo.setVisible(selectedPhotosCount == 1);
				menuItemDownload.setVisible(isDownloadingAllowed() && selectedPhotosCount > 0);
				menuItemFavorite.setVisible(selectedPhotosCount > 0);

				for (int i = 0; i < menu.size(); i++) {
					Drawable icon = menu.getItem(i).getIcon();
					if (icon != null) {
						icon.mutate();
						TypedValue tv = new TypedValue();
						getActivity().getTheme().resolveAttribute(R.attr.tint_color, tv, true);
						icon.setColorFilter(tv.data, PorterDuff.Mode.SRC_ATOP);
						icon.setAlpha(224);
					}
				}
				return true;
			}

			// Called each time the action mode is shown. Always called after
			// onCreateActionMode, but
			// may be called multiple times if the mode is invalidated.
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return true; // Return false if nothing is done
			}

			// Called when the user selects a contextual menu item
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				// Info closes the mode at once, download waits for confirmation, and favorite
				// marks the checked photos and then closes it.
				if (item.getItemId() == R.id.menu_info) {
					Photo photo = getSelectedItem();
					onPhotoInfo(photo);
					mode.finish(); // Action picked, so close the CAB
				} else if (item.getItemId() == R.id.menu_download) {
					List<Photo> selectedItems = getSelectedItems();
					onPhotoDownload(selectedItems, mode);
				} else if (item.getItemId() == R.id.menu_favorite) {
					List<Photo> selectedItems = getSelectedItems();
					onPhotoSetFavorites(selectedItems, mode);
				}
				return true;
			}

			// Called when the user exits the action mode
			@Override
			public void onDestroyActionMode(ActionMode mode) {
				mGridViewAdapter.setAllowSelection(false);
			}

			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
				// Reapplies the subtitle and visibility rules on every check change and retargets
				// the share provider to the checked photos.
				int selectedPhotosCount = getSelectedPhotosCount();
				if (selectedPhotosCount != 1) {
					mode.setSubtitle(selectedPhotosCount + " " + getString(R.string.n_items_selected_label));
				} else {
					mode.setSubtitle(R.string.one_item_selected_label);
				}
				Menu menu = mode.getMenu();
				MenuItem menuItemShare = menu.findItem(R.id.menu_share);
				MenuItem menuItemInfo = menu.findItem(R.id.menu_info);
				MenuItem menuItemDownload = menu.findItem(R.id.menu_download);
				MenuItem menuItemFavorite = menu.findItem(R.id.menu_favorite);
				menuItemShare.setVisible(isSharingAllowed() && selectedPhotosCount > 0);
				menuItemInfo.setVisible(selectedPhotosCount == 1);
				menuItemDownload.setVisible(isDownloadingAllowed() && selectedPhotosCount > 0);
				menuItemFavorite.setVisible(selectedPhotosCount > 0);
				setSharingIntent(mShareActionProvider, mDataProvider.getZenfolioObject(), getSelectedItems());
			}
		};
	}

}
