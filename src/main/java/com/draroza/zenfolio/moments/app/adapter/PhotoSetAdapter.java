/*
 * Grid adapter over a PhotoSetProvider's photos, showing each photo's medium thumbnail when its
 * access rules allow and a lock otherwise, plus a video marker and a cloud icon when no
 * large-or-bigger local copy exists. Cells that are CheckableFrameLayouts show a check or heart
 * overlay when checked, chosen by the current CheckMode. initialize must run before rows are
 * bound, because getView uses the loader, downloader and provider without null checks.
 */
package com.draroza.zenfolio.moments.app.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.AccessDescriptor;
import com.draroza.zenfolio.model.dto.AccessType;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.core.Downloader;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.core.PhotoSetProvider;
import com.draroza.zenfolio.moments.app.view.CheckableFrameLayout;

public class PhotoSetAdapter extends BaseAdapter {

	/**
	 * Chooses which overlay a checked cell shows; unchecked cells show neither.
	 */
	public enum CheckMode {
		CHECK,
		HEART
	}	

	private final LayoutInflater mInflater;
	private final ThumbnailType mThumbnailType;
	private PhotoSetProvider mDataProvider;
	private ImageLoader mImageLoader;
	private Downloader mDownloader;
	/**
	 * Supplied by the caller and passed with every thumbnail request.
	 */
	private final Object mTag;
	private boolean mAllowSelection = false;
	private CheckMode mCheckMode = CheckMode.CHECK;
	
	public PhotoSetAdapter(LayoutInflater layoutInflater, Object tag) {
		mInflater = layoutInflater;
		mTag = tag;
		
		mThumbnailType = ThumbnailType.MEDIUM;
	}
	
	public void initialize(ImageLoader imageLoader, Downloader downloader, PhotoSetProvider dataProvider) {
		mImageLoader = imageLoader;
		mDownloader = downloader;
		mDataProvider = dataProvider;
		notifyDataSetChanged();
	}
	
	public void setAllowSelection(boolean allowSelection)
	{
		this.mAllowSelection = allowSelection;
		notifyDataSetChanged();
	}
	
	public boolean isAllowSelection()
	{
		return this.mAllowSelection;
	}
	
	/**
	 * Does not refresh the list: the change-listener reads this field only when a cell's checked
	 * state changes, so already checked cells keep their current overlay until then.
	 */
	public void setCheckMode(CheckMode checkMode)
	{
		mCheckMode = checkMode;
	}
	
	@Override
	public int getCount() {
		return mDataProvider != null ? mDataProvider.getCount() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataProvider != null ? mDataProvider.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		View view;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.photoset_item, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
			
			// The listener is attached once per inflated view and captures that view's own holder,
			// so it stays correct when the view is recycled.
			if (view instanceof CheckableFrameLayout)
			{
				final ViewHolder theHolder = holder;
				((CheckableFrameLayout)view).setOnCheckedChangeListener(new CheckableFrameLayout.OnCheckedChangeListener()
				{

					@Override
					public void onCheckedChanged(CheckableFrameLayout checkableLayout, boolean checked) {
						theHolder.mImageViewCheck.setVisibility(mCheckMode == CheckMode.CHECK && checked ? View.VISIBLE : View.GONE);
						theHolder.mImageViewHeart.setVisibility(mCheckMode == CheckMode.HEART && checked ? View.VISIBLE : View.GONE);
					}
				});
			}
		}
		else {
			view = convertView;
			holder = (ViewHolder)view.getTag();
		}
		
		Photo photo = (Photo)getItem(position);

		if (photo != null) {
			String thumbUri = ImageHelper.getThumbnailPhotoUri(photo, mThumbnailType);

			holder.mImageViewPlayVideo.setVisibility(photo.isVideo() ? View.VISIBLE : View.GONE);
			
			AccessDescriptor accessDescriptor = photo.getAccessDescriptor();
			
			// The set's descriptor may be null, in which case only unlocked realms can grant
			// access to password photos.
			AccessDescriptor groupAccessDescriptor = mDataProvider.getAccessDescriptor();
			
			// Public photos always load; Password photos load when their realm equals the set's
			// realm or the provider reports it unlocked, e.g. a photo in realm 5 inside a set in
			// realm 5 loads; every other access type shows the lock.
			if (accessDescriptor.getAccessType() == AccessType.Public || 
				(accessDescriptor.getAccessType() == AccessType.Password &&
										((groupAccessDescriptor != null && accessDescriptor.getRealmId() == groupAccessDescriptor.getRealmId()) ||
										 containsUnlockedRealm(accessDescriptor.getRealmId())))
				)
			{
				mImageLoader.loadImage(Uri.parse(thumbUri), holder.mImageViewPhoto, mTag, true, -1, -1);
				holder.mImageViewLock.setVisibility(View.GONE);
				holder.mImageViewPhoto.setVisibility(View.VISIBLE);
			}
			else {
				holder.mImageViewPhoto.setVisibility(View.GONE);
				holder.mImageViewLock.setVisibility(View.VISIBLE);
			}
			
			// The provider's title names the set's download folder for the lookups.
			String setTitle = mDataProvider.getTitle();
			// Checks sizes from full size downward and stops at the first local copy found, so
			// only sizes LARGE and above hide the cloud icon.
			boolean isDownloaded = mDownloader.isPhotoDownloaded(setTitle, photo, ThumbnailType.FULL_SIZE) ||
								   mDownloader.isPhotoDownloaded(setTitle, photo, ThumbnailType.XX_LARGE) ||
								   mDownloader.isPhotoDownloaded(setTitle, photo, ThumbnailType.X_LARGE ) ||
								   mDownloader.isPhotoDownloaded(setTitle, photo, ThumbnailType.LARGE);
			holder.mImageViewCloud.setVisibility(isDownloaded ? View.GONE : View.VISIBLE);
		}
		
		return view;
	}

	private boolean containsUnlockedRealm(long realmId)
	{
		return mDataProvider.isRealmUnlocked(realmId);
	}
	
	/**
	 * The view must come from getView, since its tag is expected to be this adapter's holder.
	 */
	public View getTransitionView(View view) {
		ViewHolder holder = (ViewHolder)view.getTag();
		return holder.mImageViewPhoto;
	}
	
	/**
	 * Stops any pending thumbnail load for the cell, using the holder stored in the view's tag.
	 */
	public void cancelDownload(View view) {
		ViewHolder holder = (ViewHolder)view.getTag();
		mImageLoader.cancelDownload(holder.mImageViewPhoto);
	}
	
	/**
	 * Caches the cell's views so recycled cells skip findViewById.
	 */
	private final class ViewHolder
	{
		private final View mContainerView;
		private final ImageView mImageViewPhoto;
		private final ImageView mImageViewPlayVideo;
		private final ImageView mImageViewLock;
		private final ImageView mImageViewCloud;
		
		private final ImageView mImageViewCheck;
		private final ImageView mImageViewHeart;

		public ViewHolder(View root) {
			mContainerView = root.findViewById(R.id.viewContainer);
			mImageViewPhoto = (ImageView)root.findViewById(R.id.imageViewPhoto);
			mImageViewPlayVideo = (ImageView)root.findViewById(R.id.imageViewPlayVideo);
			mImageViewLock = (ImageView)root.findViewById(R.id.imageViewLock);
			mImageViewCloud = (ImageView)root.findViewById(R.id.imageViewCloud);
			
			mImageViewCheck = (ImageView)root.findViewById(R.id.imageViewCheck);
			mImageViewHeart = (ImageView)root.findViewById(R.id.imageViewHeart);
		}
	}
}
