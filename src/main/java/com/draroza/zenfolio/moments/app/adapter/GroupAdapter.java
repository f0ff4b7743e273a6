/*
 * Lists the items of a GroupProvider, drawing each one into a group_item row. Groups and photo
 * sets get a type icon, an item count, a creation date, lock and expiry marks, and a title-photo
 * thumbnail loaded through the ImageLoader. Any other GroupElement gets its title, type icon, lock
 * and expiry marks and a placeholder photo. The adapter stays empty until initialize supplies the
 * provider and loader. Each row's options icon reports its element to the OnGroupAdapterListener,
 * and invalidatePhotoCacheForItem rebuilds the URI getView uses so the loader can drop that cached
 * thumbnail.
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
import com.draroza.zenfolio.moments.app.core.GroupProvider;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.Date;

public class GroupAdapter extends BaseAdapter {

    public interface OnGroupAdapterListener {
        void onGroupOptionsClicked(GroupElement groupElement);
    }

    /**
     * Tag passed with every thumbnail load this adapter starts.
     */
    private static final String GROUP_FRAGMENT = "groupFragment";
    private final ImageHelper.ThumbnailInfo mThumbnailInfo;
    private final LayoutInflater mLayoutInflater;
    private final OnGroupAdapterListener mListener;

    /**
     * Null until initialize; until then getCount returns 0 and getItem returns null.
     */
    private GroupProvider mDataProvider;
    private ImageLoader mImageLoader;

    /**
     * getItemViewType returns USER for User items and GROUP for anything else, while getView
     * inflates the same group_item layout for both.
     */
    enum ViewType {
        USER,
        GROUP
    }

    public GroupAdapter(LayoutInflater inflater, OnGroupAdapterListener listener) {
        mThumbnailInfo = ImageHelper.getThumbnailInfo(inflater.getContext());
        mLayoutInflater = inflater;
        mListener = listener;
    }

    /**
     * Stores both collaborators and refreshes the list; this is what makes rows appear.
     */
    public void initialize(GroupProvider provider, ImageLoader imageLoader) {
        mDataProvider = provider;
        mImageLoader = imageLoader;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (mDataProvider != null) ? mDataProvider.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (mDataProvider != null) ? mDataProvider.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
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
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    private final class ViewHolder {
        private final ImageView mImageViewPhoto;
        private final ImageView mImageViewType;
        private final ImageView mImageViewOptions;
        private final TextView mTextViewTitle;
        private final TextView mTextViewNumItems;
        private final ImageView mImageViewLock;
        private final TextView mTextViewDateCreated;
        private final View mViewExpiration;
        private final TextView mTextViewDateExpires;

        public ViewHolder(View view) {
            mImageViewPhoto = (ImageView) view.findViewById(R.id.imageViewPhoto);
            mImageViewType = (ImageView) view.findViewById(R.id.imageViewType);
            mImageViewOptions = (ImageView) view.findViewById(R.id.imageViewOptions);
            mTextViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
            mTextViewNumItems = (TextView) view.findViewById(R.id.textViewNumItems);
            mImageViewLock = (ImageView) view.findViewById(R.id.imageViewLock);
            mTextViewDateCreated = (TextView) view.findViewById(R.id.textViewDateCreated);
            mViewExpiration = view.findViewById(R.id.viewExpiration);
            mTextViewDateExpires = (TextView) view.findViewById(R.id.textViewDateExpires);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        final ViewHolder holder;
        if (convertView == null) {
            view = mLayoutInflater.inflate(R.layout.group_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // Defaults for the values that only groups and photo sets fill in below.
        GroupElement groupElement = null;
        String title = null;
        Photo titlePhoto = null;
        int numberOfChildren = 0;
        int typeResourceId = 0;
        Date createdDate = null;
        boolean isPublic = false;
        Object item = getItem(position);

        // Group and PhotoSet are tested apart from other GroupElement types because later branches
        // treat them differently; both branches set the title the same way.
        if (item instanceof Group || item instanceof PhotoSet) {
            groupElement = (GroupElement) item;
            title = groupElement.getTitle();
            holder.mTextViewTitle.setText(title);
        }
        else if (item instanceof GroupElement) {
            groupElement = (GroupElement) item;
            title = groupElement.getTitle();
            holder.mTextViewTitle.setText(title);
        }

        // Counts differ by type: a group reports its immediate children, a photo set its photo
        // count. The type icon is a folder or a collection to match.
        if (item instanceof Group) {
            Group group = (Group)item;
            numberOfChildren = group.getImmediateChildrenCount();
            createdDate = group.getCreatedOn().getValue();
            isPublic = group.getAccessDescriptor().getAccessType() == AccessType.Public;
            titlePhoto = group.getTitlePhoto();
            typeResourceId = R.drawable.folder;
        }
        else if (item instanceof PhotoSet) {
            PhotoSet photoSet = (PhotoSet)item;
            numberOfChildren = photoSet.getPhotoCount();
            createdDate = photoSet.getCreatedOn().getValue();
            isPublic = photoSet.getAccessDescriptor().getAccessType() == AccessType.Public;
            titlePhoto = photoSet.getTitlePhoto();
            typeResourceId = R.drawable.gallery_collection;
        }

        if (item instanceof Group || item instanceof PhotoSet) {
            holder.mTextViewNumItems.setVisibility(View.VISIBLE);
            holder.mTextViewDateCreated.setVisibility(View.VISIBLE);
            holder.mTextViewNumItems.setText(FormatUtils.formatItems(numberOfChildren));
            holder.mTextViewDateCreated.setText(FormatUtils.formatRelativeDate(createdDate));

            // typeResourceId is still 0 only if no branch above set it, and in that case the icon
            // is cleared.
            if (typeResourceId > 0) {
                holder.mImageViewType.setImageResource(typeResourceId);
            }
            else {
                holder.mImageViewType.setImageBitmap(null);
            }

            // The lock shows for any access type other than Public.
            holder.mImageViewLock.setVisibility(!isPublic ? View.VISIBLE : View.GONE);
            DateTime expiresOn = groupElement.getAccessDescriptor().getExpiresOn();
            // Without an expiry date the expiry view is hidden. A date later than now is shown
            // formatted; a date at or before now shows the expired string.
            holder.mViewExpiration.setVisibility((expiresOn != null) ? View.VISIBLE : View.GONE);
            if (expiresOn != null) {
                if (expiresOn.getValue().after(new Date())) {
                    holder.mTextViewDateExpires.setText(FormatUtils.formatDate(expiresOn.getValue()));
                }
                else {
                    holder.mTextViewDateExpires.setText(R.string.expired);
                }
            }

            // Without a title photo the placeholder drawable is set directly, so a recycled row
            // does not keep the thumbnail of its previous item.
            if (titlePhoto != null) {
                String uriString = ImageHelper.getThumbnailPhotoUri(titlePhoto,
                        getThumbnailType(view.getContext(), titlePhoto.getAccessDescriptor()));
                Uri previewPhotoSetThumbnailUri = Uri.parse(uriString);
                // Passes -1 for both drawable arguments, where DownloaderAdapter passes
                // R.drawable.photo and R.drawable.photo_error.
                mImageLoader.loadImage(previewPhotoSetThumbnailUri, holder.mImageViewPhoto, GROUP_FRAGMENT, false, -1,  -1);
            }
            else {
                holder.mImageViewPhoto.setImageResource(R.drawable.photo);
            }
        }
        else if (item instanceof GroupElement) {
            // A plain GroupElement may carry no access descriptor, so it is checked for null here,
            // and both marks are hidden without one.
            AccessDescriptor accessDescriptor = groupElement.getAccessDescriptor();
            if (accessDescriptor != null) {
                holder.mImageViewLock.setVisibility(accessDescriptor.getAccessType() == AccessType.Public ? View.GONE : View.VISIBLE);
                DateTime expiresOn = accessDescriptor.getExpiresOn();
                // Unlike the group branch, a missing expiry date makes the view INVISIBLE, keeping
                // its space in the row, rather than GONE.
                holder.mViewExpiration.setVisibility((expiresOn != null) ? View.VISIBLE : View.INVISIBLE);
                if (expiresOn != null) {
                    if (expiresOn.getValue().after(new Date())) {
                        holder.mTextViewDateExpires.setText(FormatUtils.formatDate(expiresOn.getValue()));
                    }
                    else {
                        holder.mTextViewDateExpires.setText(R.string.expired);
                    }
                }
            }
            else {
                holder.mImageViewLock.setVisibility(View.GONE);
                holder.mViewExpiration.setVisibility(View.GONE);
            }

            // The type icon comes from the element's object type name: Group.NAME gives a folder,
            // anything else a collection.
            holder.mImageViewType.setImageResource(groupElement.getObjectType().equals(Group.NAME) ? R.drawable.folder : R.drawable.gallery_collection);
            holder.mImageViewPhoto.setImageResource(R.drawable.photo);
            // Count and date are hidden because this branch has no values for them.
            holder.mTextViewNumItems.setVisibility(View.GONE);
            holder.mTextViewDateCreated.setVisibility(View.GONE);
        }

        // Copied into a final local so the click listener can capture it; it stays null for an
        // item that is not a GroupElement.
        final GroupElement theGroupElement = groupElement;
        holder.mImageViewOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onGroupOptionsClicked(theGroupElement);
            }
        });

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        return ((item instanceof User) ? ViewType.USER : ViewType.GROUP).ordinal();
    }

    /**
     * Only PhotoSet and Group carry title photos, so other elements end at the early return. The
     * URI is built with getThumbnailType exactly as getView builds it, so it matches the entry the
     * loader cached.
     */
    public void invalidatePhotoCacheForItem(Context context, GroupElement groupElement) {

        Photo titlePhoto = null;
        if (groupElement instanceof PhotoSet) {
            titlePhoto = ((PhotoSet)groupElement).getTitlePhoto();
        }
        else if (groupElement instanceof Group) {
            titlePhoto = ((Group)groupElement).getTitlePhoto();
        }

        // nothing is cached for an element without a title photo
        if (titlePhoto == null) {
            return;
        }

        String uriString = ImageHelper.getThumbnailPhotoUri(titlePhoto,
                getThumbnailType(context, titlePhoto.getAccessDescriptor()));

        mImageLoader.invalidateCache(Uri.parse(uriString));
    }

    /**
     * Picks a thumbnail type from the context and the access mask, then lets ImageHelper settle it
     * against the access descriptor. The descriptor cannot be null, because its access mask is
     * read first.
     */
    public ThumbnailType getThumbnailType(Context context, AccessDescriptor accessDescriptor) {
        return ImageHelper.determineThumbnailType(
                accessDescriptor,
                ImageHelper.getImageThumbnailType(context, accessDescriptor.getAccessMask()));
    }

}
