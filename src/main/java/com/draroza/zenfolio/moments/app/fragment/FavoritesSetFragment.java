/*
 * Shows the photos of one client favorites set in a grid. The user can pull to refresh, tap a
 * photo to open it, long-press for a per-photo options dialog, or use a multi-select action mode
 * to get info on, share, download or remove photos. The host activity must implement
 * FavoritesSetFragmentDataProvider; onActivityCreated pulls the providers, image loader and
 * downloader from it and wires them into the grid adapter, after onCreateView has built the grid.
 * Loading is driven by the photo set callbacks (started, progress, success, error), which toggle
 * the progress, error and empty views and refresh the action bar and options menu. User site
 * options from the user info provider decide whether downloading is offered, and a successful
 * change to the favorites photo collection reloads the set.
 */
package com.draroza.zenfolio.moments.app.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;
import android.widget.Toast;

import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.model.dto.FavoritesSet;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoKey;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.UserWithOptions;
import com.draroza.zenfolio.model.dto.ZenfolioObject;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.activity.BaseMomentsActivity;
import com.draroza.zenfolio.moments.app.adapter.PhotoSetAdapter;
import com.draroza.zenfolio.moments.app.core.AuthProvider;
import com.draroza.zenfolio.moments.app.core.Constants;
import com.draroza.zenfolio.moments.app.core.DialogHelper;
import com.draroza.zenfolio.moments.app.core.Downloader;
import com.draroza.zenfolio.moments.app.core.FavoritesProvider;
import com.draroza.zenfolio.moments.app.core.FavoritesSetProvider;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.core.PhotoSetProvider;
import com.draroza.zenfolio.moments.app.core.UserInfoProvider;
import com.draroza.zenfolio.moments.app.util.ContentSharer;
import com.draroza.zenfolio.utils.FormatUtils;
import com.github.amlcurran.showcaseview.ShowcaseView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lint's NewApi check is silenced for the whole class; several calls that need Honeycomb are
 * wrapped in explicit SDK_INT checks instead.
 */
@SuppressLint("NewApi")
public class FavoritesSetFragment extends BaseMomentsFragment implements PhotoSetProvider.OnPhotoSetProviderListener, UserInfoProvider.OnUserInfoProviderListener, FavoritesProvider.OnFavoriteProviderListener {

	/**
	 * Tag handed to the grid adapter when it is created and used again in onDestroyView to cancel
	 * image loads queued under this name.
	 */
	private static final String FAVORITES_SET_FRAGMENT = "favoritesSetFragment";

	/**
	 * Source of the set's photos, title, caption, count and set object; null until
	 * onActivityCreated finds a host implementing FavoritesSetFragmentDataProvider.
	 */
	private FavoritesSetProvider mDataProvider;
	/**
	 * Used to remove photos from the set; its success callback reloads the set through refresh().
	 */
	private FavoritesProvider mFavoriteProvider;

	private AuthProvider mAuthProvider;
	/**
	 * Set only when a loaded user's login matches mDataProvider.getUsername(), ignoring case; its
	 * site options decide whether downloading is offered.
	 */
	private UserWithOptions mUser;

	private ImageLoader mImageLoader;
	private Downloader mDownloader;

	/**
	 * Both values are read from the host in onActivityCreated and passed on to the photo viewer
	 * and the share activities.
	 */
	private String mPhotographerLogin;
	private String mClientEmail;

	/**
	 * Share provider of the options menu's share item, read again in every onPrepareOptionsMenu.
	 */
	private ShareActionProvider mShareActionProvider;
	private ActionMode mActionMode;
    /**
     * Created only on Honeycomb and later; startActionMode passes it back to the grid when the
     * user picks Select or Remove from the options menu.
     */
    private AbsListView.MultiChoiceModeListener mMultiChoiceListener;

    private GridView mGridViewPhotos;
	private PhotoSetAdapter mGridViewAdapter;
	/**
	 * Empty-state views toggled by the photo set callbacks: progress while loading, error after a
	 * failure, and texts plus the folder-empty label once loading ends.
	 */
	private View mEmptyView;
	private TextView mTextViewEmptyTitle;
	private View mTextViewFolderEmpty;
	private View mLinearLayoutProgress;
	private View mLinearLayoutError;
	private View mLinearLayoutTexts;

	private UserInfoProvider mUserInfoProvider;
	private SwipeRefreshLayout mSwipeRefreshView;

	private ShowcaseView mShowcaseView;

	/**
	 * Multi choice listener for grid view - allows user select items
	 * via entering action mode and changing checkbox states
	 */
	private AbsListView.MultiChoiceModeListener createMultiChoiceModeListener() {
		// Each listener instance keeps its own share provider: it is captured in
		// onCreateActionMode and given a new intent for the checked photos on every check change.
		return new AbsListView.MultiChoiceModeListener() {

            // Share provider of the action mode menu; null until onCreateActionMode runs.
            private ShareActionProvider shareActionProvider;

            @Override
			public void onDestroyActionMode(ActionMode mode) {
				// However the mode ends (Back, a handler calling finish, or a confirmed download),
				// selection is turned off in the adapter, so taps open photos again.
				mGridViewAdapter.setAllowSelection(false);
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				// Inflate a menu resource providing context menu items
                mode.setTitle(R.string.select_items_label);

				// Opening from the Select menu item gives 0. A count of 1 uses the singular label;
				// any other count, including 0, uses the "N items" label, for example "3 items
				// selected".
				int count = mGridViewPhotos.getCheckedItemCount();
				if (count != 1)
					mode.setSubtitle(count + " " + getString(R.string.n_items_selected_label));
				else
					mode.setSubtitle(R.string.one_item_selected_label);

				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.actionmode_favorites_set, menu);

                // Kept in the listener field so onItemCheckedStateChanged can update the share
                // intent later.
                shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_share));

                MenuItem shareItem = menu.findItem(R.id.menu_share);
                MenuItem infoItem = menu.findItem(R.id.menu_info);
                MenuItem downloadItem = menu.findItem(R.id.menu_download);
                MenuItem removeItem = menu.findItem(R.id.menu_remove);

                // Info needs exactly one checked photo. Share, download and remove need at least
                // one, and share and download also need their permission checks to pass. With 0
                // checked, all four items start hidden.
                shareItem.setVisible(isSharingAllowed() && count > 0);
                infoItem.setVisible(count == 1);
                downloadItem.setVisible(isDownloadingAllowed() && count > 0);
                removeItem.setVisible(count > 0);

                //icons need to be tinted manually
                for (int i = 0; i < menu.size(); i++) {
                    Drawable icon = menu.getItem(i).getIcon();
                    if (icon != null) {
                        // mutate gives this icon its own drawable state, so the tint and alpha do
                        // not leak to other users of the same drawable.
                        icon.mutate();
                        TypedValue typedValue = new TypedValue();
                        // The tint colour comes from the tint_color attribute of the activity's
                        // theme.
                        getActivity().getTheme().resolveAttribute(R.attr.tint_color, typedValue, true);
                        icon.setColorFilter(typedValue.data, PorterDuff.Mode.SRC_ATOP);
                        // 0.88 * 255 = 224.4, which the cast truncates to 224.
                        icon.setAlpha((int) (.88f * 255.0f)); //88% alpha value
                    }
                }

                return true;
			}

			/**
			 * Catch clicks on action items
			 */
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				// Info and share close the mode at once. Download closes it only when the user
				// confirms, and remove only after Yes in its dialog.
				if (item.getItemId() == R.id.menu_info) {
					Photo photo = getSelectedItem();
                    onPhotoInfo(photo);
					mode.finish();
                } else if (item.getItemId() == R.id.menu_share) {
					List<Photo> photos = getSelectedItems();
					onPhotosShare(photos);
					mode.finish();
                } else if (item.getItemId() == R.id.menu_download) {
					List<Photo> photos = getSelectedItems();
					onPhotoDownload(photos, mode);
				} else if (item.getItemId() == R.id.menu_remove) {
                    List<Photo> photos = getSelectedItems();
                    onPhotoRemoveFromFavorites(photos, mode);
                }

				return true;
			}

			/**
			 * Called when item is checked or unchecked
			 */
			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
				//update subtitle, menu items and sharing intent for the new selection
				int count = mGridViewPhotos.getCheckedItemCount();

				if (count != 1)
					mode.setSubtitle(count + " " + getString(R.string.n_items_selected_label));
				else
					mode.setSubtitle(R.string.one_item_selected_label);

                Menu menu = mode.getMenu();

                MenuItem shareItem = menu.findItem(R.id.menu_share);
                MenuItem infoItem = menu.findItem(R.id.menu_info);
                MenuItem downloadItem = menu.findItem(R.id.menu_download);
                MenuItem removeItem = menu.findItem(R.id.menu_remove);

                shareItem.setVisible(isSharingAllowed() && count > 0);
                infoItem.setVisible(count == 1);
                downloadItem.setVisible(isDownloadingAllowed() && count > 0);
                removeItem.setVisible(count > 0);

                // Rebuilds the share intent for the new selection; the intent is set only when the
                // set object is a PhotoSet.
                setSharingIntent(shareActionProvider, mDataProvider.getZenfolioObject(), getSelectedItems());
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// Menu visibility is set directly in onCreateActionMode and
				// onItemCheckedStateChanged, so nothing is prepared here.
				return true;
			}
		};
	}

	/**
	 * Called when the Fragment is created, inflates fragment view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching; the returned view is added to the container by the fragment
		// framework.
		View layout = inflater.inflate(R.layout.fragment_favorites_set, container, false);

		this.mSwipeRefreshView = (SwipeRefreshLayout) layout.findViewById(R.id.swipeRefreshView);

		this.mGridViewPhotos = (GridView) layout.findViewById(R.id.gridViewPhotos);
		this.mEmptyView = layout.findViewById(android.R.id.empty);
		this.mTextViewEmptyTitle = (TextView) layout.findViewById(R.id.textViewEmptyTitle);
		this.mTextViewFolderEmpty = layout.findViewById(R.id.textViewFolderEmpty);
		this.mLinearLayoutProgress = layout.findViewById(R.id.linearLayoutProgress);
		this.mLinearLayoutError = layout.findViewById(R.id.linearLayoutError);
		this.mLinearLayoutTexts = layout.findViewById(R.id.linearLayoutTexts);

		// The grid hides itself and shows mEmptyView while the adapter has no items.
		this.mGridViewPhotos.setEmptyView(mEmptyView);

		this.mSwipeRefreshView.setColorSchemeResources(R.color.swipe_view_blue, R.color.swipe_view_blue, R.color.swipe_view_white, R.color.swipe_view_grey);

		// initialize later sets a different listener, which the image loader builds from one with
		// identical logic; this one covers the time before the providers arrive.
		this.mGridViewPhotos.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is allowed only when the grid's first row is shown and its top is
				// at or below the grid's top edge. For example, a top of -40 after scrolling down
				// disables it, and an empty grid counts as 0, so it stays enabled.
				int topRowVerticalPosition = (view == null || view.getChildCount() == 0) ? 0 : view.getChildAt(0).getTop();
				FavoritesSetFragment.this.mSwipeRefreshView.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
			}
		});

		this.mGridViewAdapter = new PhotoSetAdapter(LayoutInflater.from(getContext()), FAVORITES_SET_FRAGMENT);
		// The adapter shows check boxes in CHECK mode, but selection is switched on only through
		// onMenuSelect and off when the action mode ends.
		this.mGridViewAdapter.setCheckMode(PhotoSetAdapter.CheckMode.CHECK);
		this.mGridViewPhotos.setAdapter(mGridViewAdapter);

		/**
		 * Photo item click listener
		 */
		this.mGridViewPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Outside selection, a tap opens the viewer at this position. The provider is
				// passed so the viewer can page through the set, with the boolean false;
				// onMenuPlay passes true.
				if (!mGridViewAdapter.isAllowSelection()) {
					Photo photo = mDataProvider.getItem(position);

					if (photo != null)
						getBaseActivity().showPhoto(mPhotographerLogin, mClientEmail, mDataProvider, photo, position, false, view);
				} else {
					// In selection, a tap flips the item's current check state.
					boolean checked = !mGridViewPhotos.isItemChecked(position);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						mGridViewPhotos.setItemChecked(position, checked);

					// Mirrors the new check state on the item view itself.
					view.setSelected(checked);

					mGridViewPhotos.setSelection(position);
					mGridViewPhotos.setItemChecked(position, checked);

					if (mActionMode != null)
						mActionMode.invalidate();
				}
			}
		});

		/**
		 * Photo item long click listener
		 */
		this.mGridViewPhotos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Runs only while attached, since the dialog needs the activity; returning false
				// otherwise leaves the long press unhandled.
				if (isAdded()) {
					final Photo photo = (Photo) parent.getItemAtPosition(position);

					DialogHelper.showOptionsDialog(
							FavoritesSetFragment.this.getActivity(), 
							R.string.photo_options_label, 
							R.array.photo_options_items, 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// which is the tapped index in photo_options_items: 0 opens
									// info, 1 shares, 2 downloads, and any other index does
									// nothing.
									switch (which) {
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

		// Below Honeycomb the grid keeps its default choice mode and mMultiChoiceListener stays
		// null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.mGridViewPhotos.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            this.mMultiChoiceListener = createMultiChoiceModeListener();
            this.mGridViewPhotos.setMultiChoiceModeListener(this.mMultiChoiceListener);
		}

		this.mSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Passes true, while refresh() passes false for onStart and after a removal.
				mDataProvider.refresh(true);
			}
		});

		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels image loads queued under this fragment's tag, since their target views are going
		// away.
		this.mImageLoader.cancelLoad(FAVORITES_SET_FRAGMENT);
		// Pairs with the registrations of onActivityCreated, which runs again for a new view.
		this.mDataProvider.unregisterOnUpdateListener(this);
		this.mUserInfoProvider.unregisterOnUpdateListener(this);
		this.mFavoriteProvider.unregisterOnUpdateListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start: without a login the user is sent to authentication; otherwise the
		// set reloads each time the fragment starts.
		if (!mAuthProvider.isLoggedIn(mPhotographerLogin)) {
			getBaseActivity().showAuthActivity(mPhotographerLogin, null);
		} else {
			getBaseActivity().setAuthentication(mPhotographerLogin);
		    refresh();
		}
	}

	/**
	 * Returns the first checked photo in the grid, or null if none is checked
	 */
	Photo getSelectedItem() {
        // Loop over photos to find client selected one
        for (int i = 0; i < mGridViewPhotos.getCount(); i++) {
            if (mGridViewPhotos.isItemChecked(i)) {
                // The cast relies on the adapter returning Photo objects for grid positions.
                return (Photo) mGridViewPhotos.getItemAtPosition(i);
            }
        }

		return null;
	}

	/**
	 * Returns all checked photos in the grid
	 */
	List<Photo> getSelectedItems() {
		// Photos are listed in grid order; the list is empty when nothing is checked.
		List<Photo> photos = new ArrayList<Photo>();

		// Loop over photos to find client selected ones
		for (int i = 0; i < mGridViewPhotos.getCount(); i++) {
			if (mGridViewPhotos.isItemChecked(i)) {
				photos.add((Photo) mGridViewPhotos.getItemAtPosition(i));
			}
		}

		return photos;
	}

	private int getSelectedPhotosCount() {
		return mGridViewPhotos.getCheckedItemCount();
	}

	/**
	 * The argument bundle stays empty; everything the fragment needs comes from the host activity
	 * in onActivityCreated.
	 */
	public static FavoritesSetFragment newInstance() {
		FavoritesSetFragment fragment = new FavoritesSetFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Makes the fragment take part in onCreateOptionsMenu and onPrepareOptionsMenu.
		setHasOptionsMenu(true);

		FragmentActivity activity = getActivity();

		// The host must implement this interface. Otherwise no provider is set, and onStart, which
		// reads mAuthProvider, would throw.
		if (activity instanceof FavoritesSetFragmentDataProvider) {
			FavoritesSetFragmentDataProvider dataProvider = (FavoritesSetFragmentDataProvider) activity;
			initialize(
					dataProvider.getFavoriteSetProvider(),
					dataProvider.getUserInfoProvider(),
					dataProvider.getFavoriteProvider(),
					dataProvider.getAuthProvider(),
					dataProvider.getImageLoader(),
					dataProvider.getDownloader());
			this.mPhotographerLogin = dataProvider.getPhotographerLogin();
			this.mClientEmail = dataProvider.getClientEmail();
			this.mDataProvider.registerOnUpdateListener(this);
			this.mUserInfoProvider.registerOnUpdateListener(this);

			// The first title uses getTitle and the provider's count. updateActionBar later
			// switches to getCaption and the adapter's count as loading reports in.
			setActionBarTitle(mDataProvider.getTitle());
			setActionBarSubtitle(FormatUtils.formatItems(mDataProvider.getCount()));
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Only item views currently attached to the grid are visited; each has its pending image
		// download cancelled when the fragment leaves the foreground.
		for (int i = 0; i < mGridViewPhotos.getChildCount(); i++) {
			View item = mGridViewPhotos.getChildAt(i);
			mGridViewAdapter.cancelDownload(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// onUpdateView has an empty body here, so resuming changes nothing further.
		onUpdateView();
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)  {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.fragment_favorite_set, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItemShare = menu.findItem(R.id.menu_share);
		// Read again on every preparation, since invalidating the menu runs onCreateOptionsMenu
		// again and the share item may be a new object.
		this.mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItemShare);

		if (mDataProvider != null)
			setSharingIntent(mShareActionProvider, mDataProvider.getZenfolioObject());

		MenuItem menuItemDownload = menu.findItem(R.id.menu_download);
		MenuItem menuItemPlay = menu.findItem(R.id.menu_play);
		MenuItem menuItemSelect = menu.findItem(R.id.menu_select);
		MenuItem menuItemShareToPhotographer = menu.findItem(R.id.menu_share_to_photographer);

		// Play, download and select appear only when the set holds photos; sharing to the
		// photographer is offered only while isShared is false.
		int photosCount = mDataProvider.getCount();

		menuItemShare.setVisible(mDataProvider.getZenfolioObject() != null);

		menuItemDownload.setVisible(photosCount > 0);
		menuItemPlay.setVisible(photosCount > 0);
		menuItemSelect.setVisible(photosCount > 0);
		menuItemShareToPhotographer.setVisible(!mDataProvider.isShared());
	}

	private boolean isDownloadingAllowed() {
		// The first site option named as the disable-downloads option decides: its value equal to
		// the true constant blocks downloads, and any other value allows them. With no user
		// loaded, or no options, downloading is allowed.
		if (mUser != null && mUser.getSiteOptions() != null)
			for (UserWithOptions.SiteOption option : mUser.getSiteOptions())
				if (Constants.SITE_OPTIONS_CLIENT_APP_DISABLE_DOWNLOADS.equals(option.getName()))
					return !Constants.SITE_OPTIONS_TRUE.equals(option.getValue());

		return true;
	}

    private boolean isSharingAllowed() {
        // Always false, so the action mode's share item is never shown.
        return false;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each known item returns true to mark the click handled; any other id returns false so it
		// can be handled elsewhere.
		if (item.getItemId() == R.id.menu_select) {
			onMenuSelect();
			return true;
		} else if (item.getItemId() == R.id.menu_info) {
			onMenuInfo();
			return true;
		} else if (item.getItemId() == R.id.menu_play) {
			onMenuPlay();
			return true;
		} else if (item.getItemId() == R.id.menu_download) {
			onMenuDownload();
			return true;
		} else if (item.getItemId() == R.id.menu_remove) {
			onMenuRemove();
			return true;
		} else if (item.getItemId() == R.id.menu_share_to_photographer) {
			onMenuShareToPhotographer();
			return true;
		} else if (item.getItemId() == R.id.menu_share_to_friend) {
			onMenuShareToFriend();
			return true;
		}

		return false;
	}

	private void onMenuInfo() {
		// Opens the set's info screen by set id.
		getBaseActivity().showPhotoSetInfoActivity(mDataProvider.getId());
	}

	private void onMenuPlay() {
		// Starts the viewer at the first photo with the boolean true; for an empty set nothing
		// happens.
		if (mDataProvider.getCount() > 0)
			getBaseActivity().showPhoto(mPhotographerLogin, mClientEmail, mDataProvider, mDataProvider.getItem(0), 0, true, null);
	}

	private void onMenuSelect() {
		mGridViewAdapter.setAllowSelection(true);
		// Opens the action mode with nothing checked, so all its action items start hidden until
		// the user checks a photo.
		startActionMode();
	}

	private void onMenuDownload() {
		// Copies every photo the provider currently holds, by index, into the array handed over
		// for download. The confirm and cancel callbacks do nothing, since no action mode is open.
		List<Photo> photos = new ArrayList<Photo>();

		for (int i = 0; i < mDataProvider.getCount(); i++)
			photos.add(mDataProvider.getItem(i));

		getBaseActivity().checkACThenAskAndDownloadPhotos(mDataProvider.getAccessDescriptor(), mDataProvider.getZenfolioObject(), new BaseMomentsActivity.OnDownloadPhotosConfirmListener() {
			@Override
			public void onDownloadPhotosConfirmed() {
			}

			@Override
			public void onDownloadPhotosCancelled() {
			}
		}, photos.toArray(new Photo[0]));
	}

	/**
	 * Removal goes through selection: the user checks photos, then confirms with the Remove action
	 * item.
	 */
	private void onMenuRemove() {
		onMenuSelect();
	}

	private void onMenuShareToPhotographer() {
		// Uses the photographer's display name once user info has loaded, and the login otherwise.
		super.showShareFavoritesToPhotographerActivity(mClientEmail, mPhotographerLogin, mUser != null ? mUser.getDisplayName() : mPhotographerLogin, mDataProvider.getId());
	}

	private void onMenuShareToFriend() {
		super.showShareFavoritesToFriendActivity(mClientEmail, mPhotographerLogin, mDataProvider.getId());
	}

	private void setRefreshing(boolean isRefreshing) {
		this.mSwipeRefreshView.setRefreshing(isRefreshing);
	}

	/**
	 * Called when then updating of photos set started
	 */
	@Override
	public void onPhotoSetUpdateStarted(long id) {
        // Shows only the progress layout while loading; the empty label, error and texts are
        // hidden.
        setRefreshing(true);
        mLinearLayoutProgress.setVisibility(View.VISIBLE);
        mTextViewFolderEmpty.setVisibility(View.GONE);
        mLinearLayoutError.setVisibility(View.GONE);
        mLinearLayoutTexts.setVisibility(View.GONE);
	}

	/**
	 * Called when the photo set is being reloaded each page
	 */
	@Override
	public void onPhotoSetUpdateProgress(long id) {
		// Runs as each page arrives, so the grid, the subtitle's item count and the menu's
		// visibility follow the photos loaded so far.
		mGridViewAdapter.notifyDataSetChanged();
		updateActionBar();
		if (isAdded())
			getActivity().supportInvalidateOptionsMenu();
	}

	/**
	 * Photo set has been reloaded - finished
	 */
	@Override
	public void onPhotoSetUpdateSuccess(long id, boolean dataUpdated) {
		// The adapter is notified only when data changed, but the views are reset either way.
		if (dataUpdated)
			mGridViewAdapter.notifyDataSetChanged();

		setRefreshing(false);
		mLinearLayoutProgress.setVisibility(View.GONE);
		mTextViewFolderEmpty.setVisibility(View.VISIBLE);
		mLinearLayoutError.setVisibility(View.GONE);
		mLinearLayoutTexts.setVisibility(View.VISIBLE);

		updateActionBar();
		if (isAdded())
			getActivity().supportInvalidateOptionsMenu();
	}

	/**
	 * Updates current action bar
	 */
	private void updateActionBar() {
		// Skipped while detached or hidden, so another screen's action bar text is not
		// overwritten; the subtitle is the formatted count of the adapter's items.
		if (isAdded() && isVisible()) {
			setActionBarTitle(mDataProvider.getCaption());
			setActionBarSubtitle(FormatUtils.formatItems(mGridViewAdapter.getCount()));
		}
	}

	/**
	 * Photo set has been reloaded - error
	 */
	@Override
	public void onPhotoSetUpdateError(long id, ErrorCode errorCode) {
		// Photos already shown stay in place; the error layout appears and, while attached, a
		// short toast.
		setRefreshing(false);
		mLinearLayoutProgress.setVisibility(View.GONE);
		mTextViewFolderEmpty.setVisibility(View.VISIBLE);
		mLinearLayoutError.setVisibility(View.VISIBLE);
		mLinearLayoutTexts.setVisibility(View.VISIBLE);

		if (this.isAdded())
			showToast(getActivity(), R.string.loading_error_label, Toast.LENGTH_SHORT);
	}

	/**
	 * Stores the providers and wires them to the grid view
	 */
	private void initialize(FavoritesSetProvider dataProvider, UserInfoProvider userInfoProvider, FavoritesProvider favoriteProvider, AuthProvider authProvider, ImageLoader imageLoader, Downloader downloader) {
		this.mDataProvider = dataProvider;
		this.mUserInfoProvider = userInfoProvider;
		this.mFavoriteProvider = favoriteProvider;
		this.mAuthProvider = authProvider;
		this.mImageLoader = imageLoader;
		this.mDownloader = downloader;

		// The adapter gets its loader, downloader and data source here, so it can show photos only
		// after this call.
		this.mGridViewAdapter.initialize(this.mImageLoader, this.mDownloader, this.mDataProvider);

		AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int topRowVerticalPosition = (view == null || view.getChildCount() == 0) ? 0 : view.getChildAt(0).getTop();
				FavoritesSetFragment.this.mSwipeRefreshView.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
			}
		};

		// Replaces the listener set in onCreateView with the one the image loader builds around
		// this listener.
		this.mGridViewPhotos.setOnScrollListener(this.mImageLoader.createOnScrollListener(onScrollListener));

		// Registers for user info and for favorites changes, so removal results come back to this
		// fragment.
		this.mUserInfoProvider.registerOnUpdateListener(this);
		this.mFavoriteProvider.registerOnUpdateListener(this);

		// mUser survives view recreation, so once a matching user has arrived, later calls skip
		// the request.
		if (this.mUser == null)
			this.mUserInfoProvider.getUserInfo(this.mDataProvider.getUsername(), false);
	}

	/**
	 * Sets sharing intent to action provider
	 * @param shareActionProvider
	 * @param zenfolioObject
	 */
	private void setSharingIntent(ShareActionProvider shareActionProvider, ZenfolioObject zenfolioObject) {
		// Only a GroupElement produces a share intent; for anything else the provider keeps its
		// previous intent.
		if (shareActionProvider != null && mDataProvider != null && zenfolioObject != null && zenfolioObject instanceof GroupElement)
			shareActionProvider.setShareIntent(ContentSharer.getSharingIntent((GroupElement) zenfolioObject, getActivity()));
	}

	/**
	 * Sets sharing intent to action provider
	 * @param shareActionProvider
	 * @param zenfolioObject
	 * @param photos
	 */
	private void setSharingIntent(ShareActionProvider shareActionProvider, ZenfolioObject zenfolioObject, List<Photo> photos) {
		// The per-photo overload requires the set object to be a PhotoSet; the intent covers the
		// given photos with the set as context.
		if (shareActionProvider != null && mDataProvider != null && zenfolioObject != null && zenfolioObject instanceof PhotoSet)
			shareActionProvider.setShareIntent(ContentSharer.getSharingIntent(photos, (PhotoSet) zenfolioObject, getActivity()));
	}

	/**
	 * Starts select photos actionmode
	 */
	private void startActionMode() {
		// Below Honeycomb no action mode starts, while the adapter's selection flag set by
		// onMenuSelect still decides what a tap does.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			this.mGridViewPhotos.startActionMode(this.mMultiChoiceListener);
	}

	/**
	 * Stops select photos actionMode by setting null to reference
	 */
	private void stopActionMode() {
		if (mActionMode != null)
			mActionMode = null;

		this.mGridViewAdapter.setAllowSelection(false);
	}

	/**
	 * Info option handler
	 * @param photo
	 */
	private void onPhotoInfo(Photo photo) {
		// photo must not be null. getSelectedItem returns null when nothing is checked, but the
		// info item is visible only with exactly one check.
		if (this.isAdded())
			getBaseActivity().showPhotoInfoActivity(photo.getId());
	}

	/**
	 * Context menu on single photo click - Download option handler
	 * @param photo
	 */
	private void onPhotoDownload(Photo photo) {
		// Uses the photo's own access descriptor, while the multi-photo overload and
		// onMenuDownload use the set's descriptor.
		getBaseActivity().checkACThenAskAndDownloadPhotos(photo.getAccessDescriptor(), mDataProvider.getZenfolioObject(), new BaseMomentsActivity.OnDownloadPhotosConfirmListener() {
			@Override
			public void onDownloadPhotosConfirmed() {
			}

			@Override
			public void onDownloadPhotosCancelled() {
			}
		}, photo);
	}

	/**
	 * Action mode - Download option handler
	 * @param photos
	 * @param mode
	 */
	private void onPhotoDownload(Collection<Photo> photos, final ActionMode mode) {
		getBaseActivity().checkACThenAskAndDownloadPhotos(mDataProvider.getAccessDescriptor(), mDataProvider.getZenfolioObject(), new BaseMomentsActivity.OnDownloadPhotosConfirmListener() {
			@Override
			public void onDownloadPhotosConfirmed() {
				// Finishing on confirm ends selection through onDestroyActionMode; on cancel the
				// mode stays open so the user can change the selection.
				mode.finish();
			}

			@Override
			public void onDownloadPhotosCancelled() {
			}
		}, photos.toArray(new Photo[0]));
	}

	/**
	 * Action mode - Remove from favorites set option handler
	 * @param photos
	 * @param mode
     */
	private void onPhotoRemoveFromFavorites(final List<Photo> photos, final ActionMode mode) {
		DialogHelper.showCustomQuestionDialog(getActivity(), getString(R.string.do_you_want_to_remove_photo_s_from_favorites_set_), getString(R.string.yes_label), getString(R.string.no_label), getBaseActivity().getTypefaceSpan(), new DialogHelper.OnDialogClickListener() {
			@Override
			public void onYesClicked() {
				// Each photo becomes a key of its id and background id. The keys go as the third
				// argument with null as the second, and the mode closes at once without waiting
				// for the result.
				ArrayList<PhotoKey> photoKeys = new ArrayList<PhotoKey>();

				for (Photo photo : photos) {
					photoKeys.add(new PhotoKey(photo.getId(), photo.getBackgroundId()));
				}

				mFavoriteProvider.changeClientFavoritesPhotoCollection(mDataProvider.getId(), null, photoKeys);
				mode.finish();
			}

			@Override
			public void onNoClicked() {
			}

			@Override
			public void onNeutralClicked() {
			}
		});
	}

	/**
	 * Context menu on single photo click - Share option handler
	 * @param photo
	 */
	private void onPhotoShare(Photo photo) {
		// Hands the single photo to the activity's share flow.
		getBaseActivity().photoShare(photo);
	}

	private void onPhotosShare(List<Photo> photos) {
		if (isAdded()) {
			ZenfolioObject zenfolioObject = mDataProvider.getZenfolioObject();
			// Sharing several photos needs the set object as a PhotoSet; for any other object
			// nothing happens.
			if (zenfolioObject != null && zenfolioObject instanceof PhotoSet)
				getBaseActivity().sharePhotos(photos, (PhotoSet) zenfolioObject);
		}
	}

	/**
	 * Called to update views if there are any changes made
	 */
	@Override
	public void onUpdateView() {
	}

	public void refresh() {
		// Called from onStart and after a successful removal, with false where pull-to-refresh
		// passes true.
		mDataProvider.refresh(false);
	}

	/**
	 * Event fires when loading UserWithOptions is under way
	 */
	@Override
	public void onUserInfoProviderStarted(String loginName) {
	}

	/**
	 * Called each load function returned
	 */
	@Override
	public void onUserInfoProviderProgress(UserWithOptions data) {
		// A user is kept only if its login matches the set owner's, ignoring case; other users are
		// ignored. isDownloadingAllowed reads the new mUser the next time the action mode menu is
		// built.
		String currentLoginName = mDataProvider.getUsername();

		if (currentLoginName != null && currentLoginName.equalsIgnoreCase(data.getLoginName())) {
			mUser = data;

            if (isAdded())
			    getActivity().supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Called each successful load function call
	 */
	@Override
	public void onUserInfoProviderSuccess(UserWithOptions data) {
		// Same matching rule as onUserInfoProviderProgress.
		String currentLoginName = mDataProvider.getUsername();

		if (currentLoginName != null && currentLoginName.equalsIgnoreCase(data.getLoginName())) {
			this.mUser = data;

            if (isAdded())
			    getActivity().supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Event fires when loading UserWithOptions fails
	 */
	@Override
	public void onUserInfoProviderError(String loginName) {
	}

	@Override
	public void onLoadClientFavoritesSetsStarted() {
	}

	@Override
	public void onLoadClientFavoritesSetsSuccess(FavoritesSet[] result) {
		// Redraws the grid when favorites sets reload; the options menu is rebuilt only while the
		// fragment is visible.
		mGridViewAdapter.notifyDataSetChanged();
		if (isVisible())
			getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onLoadClientFavoritesSetsError(ErrorCode errorCode) {
	}

	@Override
	public void onCreateFavoritesSetStarted() {
	}

	@Override
	public void onCreateFavoritesSetSuccess(long id) {
	}

	@Override
	public void onCreateFavoritesSetError(ErrorCode errorCode) {
	}

	@Override
	public void onChangeClientFavoritesPhotoCollectionStarted(long id) {
	}

	@Override
	public void onChangeClientFavoritesPhotoCollectionSuccess(long id) {
		// A successful change reloads the set, which then updates the grid through the photo set
		// callbacks.
		refresh();
		if (isVisible())
			getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onChangeClientFavoritesPhotoCollectionError(long id, ErrorCode errorCode) {
	}

	@Override
	public void onShareFavoritesSetStarted(long id) {
	}

	@Override
	public void onShareFavoritesSetSuccess(long id) {
	}

	@Override
	public void onShareFavoritesSetError(long id, ErrorCode errorCode) {
	}

	@Override
	public void onCreateClientShareToFriendUrlStarted(long id) {
	}

	@Override
	public void onCreateClientShareToFriendUrlSuccess(long id, String url) {
	}

	@Override
	public void onCreateClientShareToFriendUrlError(long id, ErrorCode errorCode) {
	}

	/**
	 * Implemented by the host activity; onActivityCreated reads every member and keeps the results
	 * in the fragment's fields.
	 */
	public interface FavoritesSetFragmentDataProvider {
		FavoritesSetProvider getFavoriteSetProvider();
		UserInfoProvider getUserInfoProvider();
		FavoritesProvider getFavoriteProvider();
		AuthProvider getAuthProvider();
		ImageLoader getImageLoader();
		Downloader getDownloader();

		String getPhotographerLogin();
		String getClientEmail();
	}

}
