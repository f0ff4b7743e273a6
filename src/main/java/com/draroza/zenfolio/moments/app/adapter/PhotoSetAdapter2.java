/*
 * RecyclerView version of the photo grid, binding thumbnails from a PhotoSetProvider at a size
 * chosen by ImageHelper.getThumbnailInfo for the context. A photo loads only when the provider
 * reports the same realm as its access descriptor; otherwise its image is cleared and the lock
 * shown. initialize supplies the loader and provider and refreshes; before that the item count is
 * zero.
 */
package com.draroza.zenfolio.moments.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.model.dto.AccessDescriptor;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.core.PhotoSetProvider;

public class PhotoSetAdapter2 extends RecyclerView.Adapter<PhotoSetAdapter2.ViewHolder> {

	private final ImageHelper.ThumbnailInfo mThumbnailInfo;
	private PhotoSetProvider mDataProvider;
	private ImageLoader mImageLoader;
	private boolean mAllowSelection = false;
	
	public PhotoSetAdapter2(Context context) {
		mThumbnailInfo = ImageHelper.getThumbnailInfo(context);
	}
	
	public void initialize(ImageLoader imageLoader, PhotoSetProvider dataProvider) {
		mImageLoader = imageLoader;
		mDataProvider = dataProvider;
		notifyDataSetChanged();
	}
	
	public void setAllowSelection(boolean allowSelection) {
		this.mAllowSelection = allowSelection;
		notifyDataSetChanged();
	}
	
	public boolean isAllowSelection() {
		return this.mAllowSelection;
	}

	@Override
	public int getItemCount() {
		return mDataProvider != null ? mDataProvider.getCount() : 0;
	}

	/**
	 * Plain helper, not part of the RecyclerView contract, returning null until a provider is set.
	 */
	public Object getItem(int position) {
		return mDataProvider != null ? mDataProvider.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating against the parent without attaching lets the item keep the layout params its
		// XML declares for the grid.
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.photoset_item2, parent, false);
		return new ViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Photo photo = (Photo)getItem(position);

		if (photo != null) {
			String thumbUri = ImageHelper.getThumbnailPhotoUri(photo, mThumbnailInfo.getType());

			holder.mImageViewPlayVideo.setVisibility(photo.isVideo() ? View.VISIBLE : View.GONE);
			
			AccessDescriptor accessDescriptor = photo.getAccessDescriptor();
			
			// This single check decides both whether the image loads and whether the lock shows.
			boolean hasPermission = mDataProvider.hasSameRealm(accessDescriptor.getRealmId());
			
			if (hasPermission)
			{
				// Loads with a placeholder drawable while fetching and an error drawable if
				// loading fails.
				mImageLoader.loadImage(Uri.parse(thumbUri), holder.mImageViewPhoto, false, R.drawable.photo, R.drawable.photo_error, null);
			}
			else {
				// Clearing the bitmap stops a recycled holder from showing the previous photo
				// behind the lock.
				holder.mImageViewPhoto.setImageBitmap(null);
			}
			
			holder.mImageViewLock.setVisibility(hasPermission ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Holds the three views each cell binds, looked up once when the holder is created.
	 */
	public final class ViewHolder extends RecyclerView.ViewHolder
	{
		private final ImageView mImageViewPhoto;
		private final ImageView mImageViewPlayVideo;
		private final ImageView mImageViewLock;

		public ViewHolder(View root) {
			super(root);
			
			mImageViewPhoto = (ImageView)root.findViewById(R.id.imageViewPhoto);
			mImageViewPlayVideo = (ImageView)root.findViewById(R.id.imageViewPlayVideo);
			mImageViewLock = (ImageView)root.findViewById(R.id.imageViewLock);
		}
	}
}
