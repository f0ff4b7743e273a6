/*
 * Binds a mixed list from a MomentsProvider into a ListView, where User or String items become
 * header rows and MomentObject items become detail rows with title photo, item count, date added,
 * lock and expiry. Until initialize supplies the provider and image loader, the adapter reports
 * zero rows and null items. The options icon on each row forwards clicks to the listener given at
 * construction. getItemViewType and getViewTypeCount keep the two layouts apart when rows are
 * recycled, so the tag on a recycled view matches the holder type that getView casts to.
 */
package com.draroza.zenfolio.moments.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.AccessDescriptor;
import com.draroza.zenfolio.model.dto.AccessType;
import com.draroza.zenfolio.model.dto.DateTime;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.User;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.core.MomentsProvider;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.Date;

public class MomentsAdapter extends BaseAdapter {

	/**
	 * Passed as the tag argument of every thumbnail request this adapter makes to the image
	 * loader.
	 */
	private final static Object MOMENTS_FRAGMENT = "moments_fragment";

	public interface OnMomentsAdapterListener {
		void onMomentOptionsClicked(MomentsProvider.MomentObject object);
		void onUserOptionsClicked(User user);
	}

	/**
	 * Ordinals 0 and 1 are what getItemViewType returns, and ListView requires every type to be
	 * below getViewTypeCount, which is the number of constants here.
	 */
	enum ViewType {USER, GROUP};

	private final LayoutInflater mLayoutInflater;
	private MomentsProvider mDataProvider;
	private final OnMomentsAdapterListener mListener;
	private ImageLoader mImageLoader;

	public MomentsAdapter(LayoutInflater layoutInflater, OnMomentsAdapterListener listener) {
		mLayoutInflater = layoutInflater;
		mListener = listener;
	}

	public void initialize(MomentsProvider dataProvider, ImageLoader imageLoader) {
		mDataProvider = dataProvider;
		mImageLoader = imageLoader;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null provider before initialize yields an empty list rather than an exception.
		return mDataProvider != null ? mDataProvider.getCount() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataProvider != null ? mDataProvider.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item when the provider's contents
		// shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view;

		Object object = getItem(position);

		// Users and plain strings share the header layout; a String is shown as the name itself.
		if (object instanceof User || object instanceof String) {
			ViewHolderParent holder;

			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.moments_parent_item, parent, false);
				holder = new ViewHolderParent(convertView);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolderParent)convertView.getTag();
			}

			String displayName = null;
			if (object instanceof User) {
				displayName = ((User)object).getDisplayName();
			} else if (object instanceof String) {
				displayName = (String)object;
			}

			holder.mTextViewUsername.setText(displayName);
			// The listener is replaced on every bind so a recycled header never reports the user
			// it showed before; clicks on String headers do nothing.
			holder.mImageViewOptions.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (object instanceof User) {
						mListener.onUserOptionsClicked((User)object);
					}
				}
			});

			view = convertView;
		}
        else if (object instanceof MomentsProvider.MomentObject) {
			final MomentsProvider.MomentObject momentObject = (MomentsProvider.MomentObject)object;
			ViewHolderChild holder;

			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.moments_child_item, parent, false);
				holder = new ViewHolderChild(convertView);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolderChild)convertView.getTag();
			}

			// Every detail row shows the element's title, whatever its concrete type.
			GroupElement element = momentObject.getGroup();

			String title = element.getTitle();
			holder.mTextViewTitle.setText(title);

			int numItems;
			boolean publicAccess;
			Photo titlePhoto;
			int typeRes;

			if (element instanceof Group) {
				Group g = (Group)element;
				numItems = g.getImmediateChildrenCount();
				g.getCreatedOn().getValue(); // createdOn
				// The lock icon is hidden only for AccessType.Public; any other access type shows
				// it.
				publicAccess = g.getAccessDescriptor().getAccessType() == AccessType.Public ? true : false;
				titlePhoto = g.getTitlePhoto();
				typeRes = R.drawable.folder;
			}
			else if (element instanceof PhotoSet) {
				PhotoSet ps = (PhotoSet)element;
				numItems = ps.getPhotoCount();
				ps.getCreatedOn().getValue(); // createdOn
				publicAccess = ps.getAccessDescriptor().getAccessType() == AccessType.Public ? true : false;
				titlePhoto = ps.getTitlePhoto();
				typeRes = R.drawable.gallery_collection;
			}
			else {
				// An element that is neither Group nor PhotoSet shows zero items, no lock, no
				// photo, and typeRes 0 clears the type icon below.
				numItems = 0;
				publicAccess = true;
				titlePhoto = null;
				typeRes = 0;
			}

			// The date shown is when the moment was added, not when the group or set was created.
			Date dateCreated = momentObject.getMoment().getDateAdded();

			holder.mTextViewNumItems.setText(FormatUtils.formatItems(numItems));
			holder.mTextViewDateCreated.setText(FormatUtils.formatRelativeDate(dateCreated));
			// Clearing the icon when typeRes is 0 stops a recycled row from keeping the previous
			// element's icon.
			if (typeRes > 0) {
				holder.mImageViewType.setImageResource(typeRes);
			}
			else {
				holder.mImageViewType.setImageBitmap(null);
			}
			holder.mImageViewLock.setVisibility(publicAccess ? View.GONE : View.VISIBLE);

			DateTime expires = element.getAccessDescriptor().getExpiresOn();
			// INVISIBLE rather than GONE keeps the expiry area's space, so row layout does not
			// shift between items.
			holder.mViewExpiration.setVisibility(expires == null ? View.INVISIBLE : View.VISIBLE);
			if (expires != null) {
				Date now = new Date();
				Date expDate = expires.getValue();

				// Date.after is strict, so an expiry exactly equal to now already shows the
				// expired text.
				if (expDate.after(now)) {
					String strExpires = FormatUtils.formatDate(expires.getValue()).toString();
					holder.mTextViewDateExpires.setText(strExpires);
				}
				else {
					holder.mTextViewDateExpires.setText(R.string.expired);
				}
			}

			if (titlePhoto != null) {
				// The thumbnail size depends on the title photo's own access descriptor, not the
				// element's.
				ThumbnailType thumbnailType = getThumbnailType(holder.view.getContext(), titlePhoto.getAccessDescriptor());
				String thumbnailUri = ImageHelper.getThumbnailPhotoUri(titlePhoto, thumbnailType);
				mImageLoader.loadImage(Uri.parse(thumbnailUri), holder.mImageViewPhoto, MOMENTS_FRAGMENT, false, -1, -1);
			}
			else {
				// A recycled row neither keeps nor later receives the previous item's thumbnail.
				mImageLoader.cancelDownload(holder.mImageViewPhoto);
				holder.mImageViewPhoto.setImageBitmap(null);
			}

			holder.mImageViewOptions.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mListener.onMomentOptionsClicked(momentObject);
				}
			});

			view = convertView;
		}
		else {
			view = null;
		}

		return view;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
    public int getItemViewType(int position) {
		Object object = getItem(position);

		ViewType viewType = object instanceof User || object instanceof String ? ViewType.USER : ViewType.GROUP;
		return viewType.ordinal();
    }

	@Override
    public int getViewTypeCount() {
		return ViewType.values().length;
    }

	public int getMomentsCount() {
		return mDataProvider != null ? mDataProvider.getMomentsCount() : 0;
	}

	/**
	 * Rebuilds the thumbnail URI the same way getView does, so the loader can drop the cached
	 * entry for it; elements without a title photo are ignored, and initialize must have run
	 * because the loader is used without a null check.
	 */
	public void invalidatePhotoCacheForItem(Context context, GroupElement element) {
		Photo photo;
		if (element instanceof PhotoSet) {
			photo = ((PhotoSet)element).getTitlePhoto();
		}
		else if (element instanceof Group) {
			photo = ((Group)element).getTitlePhoto();
		}
		else {
			photo = null;
		}

		if (photo == null) {
			return;
		}

		ThumbnailType thumbnailType = getThumbnailType(context, photo.getAccessDescriptor());
		String uri = ImageHelper.getThumbnailPhotoUri(photo, thumbnailType);

		mImageLoader.invalidateCache(Uri.parse(uri));
	}

	/**
	 * Picks a thumbnail type from the access mask, then lets the descriptor adjust that choice.
	 */
	public ThumbnailType getThumbnailType(Context context, AccessDescriptor descriptor) {
		ThumbnailType imageType = ImageHelper.getImageThumbnailType(context, descriptor.getAccessMask());
		imageType = ImageHelper.determineThumbnailType(descriptor, imageType);

		return imageType;
	}

	/**
	 * Holds the header row's views so findViewById runs once per inflated view.
	 */
	private final class ViewHolderParent {
		private final TextView mTextViewUsername;
		private final ImageView mImageViewOptions;

		public ViewHolderParent(View root) {
			mTextViewUsername = (TextView)root.findViewById(R.id.textViewUsername);
			mImageViewOptions = (ImageView)root.findViewById(R.id.imageViewOptions);
		}
	}

	/**
	 * Holds the detail row's views; the root is kept so getView can reach a Context for thumbnail
	 * sizing.
	 */
	private final class ViewHolderChild {
		private final View view;
		private final ImageView mImageViewPhoto;
		private final ImageView mImageViewType;
		private final ImageView mImageViewOptions;
		private final TextView mTextViewTitle;
		private final TextView mTextViewNumItems;
		private final ImageView mImageViewLock;
		private final TextView mTextViewDateCreated;
		private final View mViewExpiration;
		private final TextView mTextViewDateExpires;

		public ViewHolderChild(View root) {
			view = root;
			mImageViewPhoto = (ImageView)root.findViewById(R.id.imageViewPhoto);
			mImageViewType = (ImageView)root.findViewById(R.id.imageViewType);
			mImageViewOptions = (ImageView)root.findViewById(R.id.imageViewOptions);
			mTextViewTitle = (TextView)root.findViewById(R.id.textViewTitle);
			mTextViewNumItems = (TextView)root.findViewById(R.id.textViewNumItems);
			mImageViewLock = (ImageView)root.findViewById(R.id.imageViewLock);
			mTextViewDateCreated = (TextView)root.findViewById(R.id.textViewDateCreated);
			mViewExpiration = root.findViewById(R.id.viewExpiration);
			mTextViewDateExpires = (TextView)root.findViewById(R.id.textViewDateExpires);
		}
	}
}
