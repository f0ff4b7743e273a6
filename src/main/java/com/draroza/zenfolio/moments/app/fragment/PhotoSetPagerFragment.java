/*
 * Shows the photos of one photo set as swipeable pages and can run a timed slideshow with
 * background music. If the host activity implements PhotoSetPagerFragmentDataProvider,
 * onActivityCreated takes the provider, loader and config from it and calls initialize;
 * onCreateView must already have built the pager by then. Provider update callbacks refresh the
 * adapter. onPageSelected sets the "n/total" subtitle, asks for authentication on locked photos
 * and forwards the photo to an OnPageListener host. The slideshow ticks and the deferred detail
 * hiding share mHandler, and onDestroy clears whatever is still pending on it.
 */
package com.draroza.zenfolio.moments.app.fragment;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.draroza.zenfolio.model.dto.AccessType;
import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.ZenfolioObject;
import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.activity.BaseMomentsActivity;
import com.draroza.zenfolio.moments.app.adapter.PhotoSetPagerAdapter;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.core.PhotoSetProvider;
import com.draroza.zenfolio.moments.app.core.UserInfoProvider;
import com.draroza.zenfolio.moments.app.util.TextUtils;
import com.draroza.zenfolio.moments.app.view.HackyViewPager;

import java.util.List;
import java.util.Random;

public class PhotoSetPagerFragment extends BaseMomentsFragment implements PhotoSetProvider.OnPhotoSetProviderListener, ViewPager.OnPageChangeListener {

	/**
	 * The host activity implements this to feed initialize. A host without it never gets an
	 * adapter set, so onPageSelected returns early. A null getPhotoPosition starts at page 0, and
	 * the two flags start the slideshow and hide the photo details right away.
	 */
	public interface PhotoSetPagerFragmentDataProvider {
		PhotoSetProvider getPhotoSetProvider();

		UserInfoProvider getUserInfoProvider();

		ImageLoader getImageLoader();

		Config getConfig();

		Integer getPhotoPosition();

		boolean getIsSlideShow();
		
		boolean getIsFullscreen();
	}

	/**
	 * Created with the fragment, so it posts to the looper of that thread. It carries the
	 * slideshow ticks and the fullscreen hide, and onDestroy removes both.
	 */
	private final Handler mHandler = new Handler();
	private Runnable mSwitchPageRunnable;
	private ImageLoader mImageLoader;
	private PhotoSetProvider mDataProvider;

	private HackyViewPager mViewPagerPhotos;
	private PhotoSetPagerAdapter mViewPagerAdapter;

	private MediaPlayer mMediaPlayer;

	/**
	 * True from a play until the next pause in onMenuPlay. It picks the play or pause icon and
	 * decides whether onSingleTap pauses.
	 */
	private boolean mIsPlaying;
	private ActionBar mActionBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_photoset_pager, container, false);
		mViewPagerPhotos = (HackyViewPager) view.findViewById(R.id.viewPagerPhotos);
		mViewPagerPhotos.addOnPageChangeListener(this);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending slideshow ticks and the fullscreen hide so none of them run against a
		// destroyed fragment.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mActionBar = getBaseActivity().getSupportActionBar();

		FragmentActivity activity = getActivity();
		if (activity instanceof PhotoSetPagerFragmentDataProvider) {
			PhotoSetPagerFragmentDataProvider dataProvider = (PhotoSetPagerFragmentDataProvider) activity;
			mImageLoader = dataProvider.getImageLoader();
			initialize(dataProvider.getPhotoSetProvider(), dataProvider.getUserInfoProvider(), mImageLoader, dataProvider.getConfig(), dataProvider.getPhotoPosition(), dataProvider.getIsSlideShow(), dataProvider.getIsFullscreen());
		}

		setHasOptionsMenu(true);
	}

	/**
	 * The pager view must already exist, so this runs after onCreateView. The listener is
	 * registered and a refresh requested before the adapter is attached. For position 3,
	 * setCurrentItem(3) changes the page and so delivers onPageSelected, while null or 0 needs the
	 * manual call below. Slideshow speed, order and repeat are fixed here for the lifetime of the
	 * runnable.
	 */
	void initialize(PhotoSetProvider dataProvider, UserInfoProvider userInfoProvider, ImageLoader imageLoader, Config config, Integer position, boolean isSlideShow, final boolean isFullscreen) {
		mDataProvider = dataProvider;
		mDataProvider.registerOnUpdateListener(this);
		mSwitchPageRunnable = new SwitchPageRunnable(config.getSlideshowSpeed(), config.getSlideshowRandomOrder(), config.getSlideshowRepeat());
		mViewPagerAdapter = new PhotoSetPagerAdapter(getChildFragmentManager(), imageLoader, mDataProvider, userInfoProvider);
		mViewPagerAdapter.setPhotoDetailsVisible(true);
		dataProvider.refresh(false);
		mViewPagerPhotos.setAdapter(mViewPagerAdapter);

		if (position != null) {
			mViewPagerPhotos.setCurrentItem(position);
		} else {
			position = 0;
		}

		// call page selected event to make sure it will be called for the first page if mViewPagerPhotos.setCurrentItem doesn't changes the page
		if (position == null || position == 0) {
			FragmentActivity activity = getActivity();
			if (isAdded() && activity != null && activity instanceof OnPageListener) {
				onPageSelected(position);
			}
		}

		setActionBarTitle(mDataProvider.getTitle());

		// Starting through onMenuPlay also shows the toast, starts any music and updates the menu
		// icon.
		if (isSlideShow) {
			onMenuPlay();
		}
		if (isFullscreen) {
			// hide the details after the pending page change has been handled
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					hidePhotoDetails();
				}
			});
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registers again after onStop; the first start finds it registered by initialize already.
		if (mDataProvider != null) {
			mDataProvider.registerOnUpdateListener(this);
		}
	}

	/**
	 * Stops update callbacks and releases the music player while the fragment is not visible;
	 * onStart registers again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (mDataProvider != null) {
			mDataProvider.unregisterOnUpdateListener(this);
		}
		stopPlayingSound();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_photoset_pager, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem menuItemPlay = menu.findItem(R.id.menu_play);
		// onMenuPlay invalidates the menu after each toggle, so this runs again and the icon
		// follows mIsPlaying.
		menuItemPlay.setIcon(mIsPlaying ? R.drawable.ic_media_pause : R.drawable.ic_media_play);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_play) {
			onMenuPlay();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Toggles the slideshow. Playing posts the runnable at once, so the first page move comes on
	 * the next handler turn, not after one timeout. Music plays only when enabled with a non-empty
	 * URI, read from the application config rather than the one given to initialize. Pausing
	 * removes the pending tick, which ends the chain because the runnable reposts itself.
	 */
	private void onMenuPlay() {
		if (!mIsPlaying) {
			mViewPagerPhotos.setPageTransformer(true, new FadeInOutPageTransformer());

			Config config = getBaseActivity().getMyApplication().getConfig();

			mHandler.post(mSwitchPageRunnable);
			mIsPlaying = true;
			showToast(getActivity(), R.string.slideshow_started_label, Toast.LENGTH_SHORT);

			if (config.getSlideshowPlayMusic()) {
				Uri fileUri = config.getSlideshowPlayMusicFile();
				if (fileUri != null && !TextUtils.isEmpty(fileUri.toString())) {
					playSound(fileUri, config.getSlideshowRepeatMusic());
				}
			}
		} else {
			mHandler.removeCallbacks(mSwitchPageRunnable);
			mIsPlaying = false;
			showToast(getActivity(), R.string.slideshow_paused_label, Toast.LENGTH_SHORT);
			stopPlayingSound();
		}

		getActivity().supportInvalidateOptionsMenu();
	}

	/**
	 * With repeat set the track loops. A failure while setting the source, preparing or starting
	 * only shows a toast, and the slideshow goes on without music.
	 */
	private void playSound(Uri fileUri, boolean repeat) {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		} else {
			mMediaPlayer.stop();
		}
		try {
			mMediaPlayer.setDataSource(getActivity(), fileUri);
			mMediaPlayer.prepare();
			mMediaPlayer.setLooping(repeat);
			mMediaPlayer.start();
		} catch (Exception e) {
			showToast(getActivity(), R.string.there_was_an_error_while_playing_song_, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Releasing the player and clearing the field makes the next playSound build a new player.
	 */
	private void stopPlayingSound() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Moves one page, then reposts itself after mTimeout milliseconds. In order with 5 pages, a
	 * tick on page 4 goes to 0 when repeating. Without repeat it stops reposting, but mIsPlaying
	 * stays true. Random mode may pick the current page again; while the set has no pages yet it
	 * stays on page 0.
	 */
	class SwitchPageRunnable implements Runnable {

		private final int mTimeout;
		private final boolean mRandom;
		private final boolean mRepeat;

		public SwitchPageRunnable(int timeout, boolean random, boolean repeat) {
			mTimeout = timeout;
			mRandom = random;
			mRepeat = repeat;
		}

		@Override
		public void run() {
			int pagesCount = mViewPagerAdapter.getCount();

			boolean stop = false;

			int newPosition = 0;
			if (mRandom) {
				newPosition = pagesCount > 0 ? new Random().nextInt(pagesCount) : 0;
			} else {
				newPosition = mViewPagerPhotos.getCurrentItem();
				if (newPosition == pagesCount - 1) {
					if (!mRepeat) {
						stop = true;
					} else {
						newPosition = 0;
					}
				} else {
					newPosition++;
				}
			}

			if (!stop) {
				mViewPagerPhotos.setCurrentItem(newPosition, true);
				// Because the same instance is reposted, removeCallbacks(mSwitchPageRunnable) in
				// onMenuPlay can cancel the loop.
				mHandler.postDelayed(this, mTimeout);
			}
		}
	}

	@Override
	public void onPhotoSetUpdateStarted(long photoSetId) {
	}

	/**
	 * Every progress step redraws the pages so photos show up while the set is still loading.
	 */
	@Override
	public void onPhotoSetUpdateProgress(long photoSetId) {
		if (mViewPagerAdapter != null) {
			mViewPagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Redraws only when the finished update actually changed the data.
	 */
	@Override
	public void onPhotoSetUpdateSuccess(long photoSetId, boolean modified) {
		if (mViewPagerAdapter != null && modified) {
			mViewPagerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPhotoSetUpdateError(long photoSetId, ErrorCode errorCode) {
	}

	/**
	 * Installed when the slideshow starts and left in place after a pause, so later manual swipes
	 * fade as well.
	 */
	@SuppressLint("NewApi")
	class FadeInOutPageTransformer implements ViewPager.PageTransformer {
		@Override
		public void transformPage(View view, float position) {
			// The settled page (position 0) is opaque. A neighbour halfway in (0.5 or -0.5) has
			// alpha 0.5, and a page one full width to either side (1 or -1) is invisible.
			view.setAlpha(1.0f - Math.abs(position));
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * A host that implements this receives each selected photo; initialize makes its manual
	 * onPageSelected call only for such a host.
	 */
	public static interface OnPageListener {
		void onPageSelected(Photo photo, int position);

		void onPageSingleTap(float x, float y);
	}

	@Override
	public void onUpdateView() {
	}

	/**
	 * Only pauses; a tap never starts the slideshow.
	 */
	public void onSingleTap() {
		//stop on tap
		if ( mIsPlaying) {
			onMenuPlay();
		}
	}

	/**
	 * Sets the adapter flag first so pages created later follow it, then animates the details in
	 * on the child photo fragments that already exist.
	 */
	public void showAnimatePhotoDetails() {
		mViewPagerAdapter.setPhotoDetailsVisible(true);
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if (fragments != null && !fragments.isEmpty()) {
			for (Fragment fragment : fragments) {
				if (fragment != null && fragment instanceof PhotoViewFragment) {
					((PhotoViewFragment) fragment).showAnimateDetails();
				}
			}
		}
	}

	/**
	 * Same steps as showAnimatePhotoDetails, but animates the details out.
	 */
	public void hideAnimatePhotoDetails() {
		mViewPagerAdapter.setPhotoDetailsVisible(false);
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if (fragments != null && !fragments.isEmpty()) {
			for (Fragment fragment : fragments) {
				if (fragment != null && fragment instanceof PhotoViewFragment) {
					((PhotoViewFragment) fragment).hideAnimateDetails();
				}
			}
		}
	}
	
	/**
	 * Like hideAnimatePhotoDetails but without animation; initialize posts it when starting
	 * fullscreen.
	 */
	public void hidePhotoDetails() {
		mViewPagerAdapter.setPhotoDetailsVisible(false);
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if (fragments != null && !fragments.isEmpty()) {
			for (Fragment fragment : fragments) {
				if (fragment != null && fragment instanceof PhotoViewFragment) {
					((PhotoViewFragment) fragment).hideDetails();
				}
			}
		}
	}

	@Override
	public void onPageSelected(final int position) {
		// Returns until initialize and onActivityCreated have set the adapter and the action bar,
		// so page events that arrive earlier are dropped.
		if (mViewPagerAdapter == null || mActionBar == null) {
			return;
		}

		// Position 0 in a set of 12 photos shows "1/12".
		setActionBarSubtitle(String.format("%d/%d", position + 1, mViewPagerAdapter.getCount()));

		FragmentActivity activity = getActivity();
		if (isAdded() && activity != null && activity instanceof OnPageListener) {
			final Photo photo = mDataProvider.getItem(position);
			// Authentication is requested when the photo is not public and its realm is not yet
			// unlocked.
			if (photo.getAccessDescriptor().getAccessType() != AccessType.Public && !mDataProvider.isRealmUnlocked(photo.getAccessDescriptor().getRealmId())) {
				// The host is told about the page right away, without waiting for the
				// authentication result. On success the cached photo is dropped and only the child
				// fragment at this position is shown again, so its details reload.
				getBaseActivity().showObjectWithAuthentication(photo.getAccessDescriptor(), photo, new BaseMomentsActivity.OnObjectAuthenticationListener() {

					@Override
					public void onObjectAuthenticationSuccess(ZenfolioObject object, boolean success) {
						getBaseActivity().removeFromCache(photo);

						// force reload of photo details
						List<Fragment> fragments = getChildFragmentManager().getFragments();
						if (fragments != null) {
							for (Fragment fragment : fragments) {
								if (fragment instanceof PhotoViewFragment) {
									if (((PhotoViewFragment) fragment).getPhotoPosition() == position) {
										((PhotoViewFragment) fragment).show();
									}
								}
							}
						}
					}

					@Override
					public void onObjectAuthenticationError(ZenfolioObject zenfolioObject) {
					}
				});
			}
			((OnPageListener) activity).onPageSelected(photo, position);
		}
	}
}
