/*
 * Shows InfoItem entries from a PhotoInfoProvider as rows of title and description text.
 * initialize supplies the provider and refreshes the list; before that the count is zero and
 * getView is never asked for a row.
 */
package com.draroza.zenfolio.moments.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.core.InfoItem;
import com.draroza.zenfolio.moments.app.core.PhotoInfoProvider;

public class PhotoInfoAdapter extends BaseAdapter {

	private final LayoutInflater mLayoutInflater;
	private final ImageHelper.ThumbnailInfo mThumbnailInfo;
	private PhotoInfoProvider mDataProvider;
	private ImageLoader mImageLoader;
	
	public PhotoInfoAdapter(LayoutInflater layoutInflater) {
		mThumbnailInfo = ImageHelper.getThumbnailInfo(layoutInflater.getContext());
		mLayoutInflater = layoutInflater;
	}
	
	public void initialize(PhotoInfoProvider dataProvider, ImageLoader imageLoader) {
		mDataProvider = dataProvider;
		mImageLoader = imageLoader;

		notifyDataSetChanged();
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
		// Ids are positions and are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		
		if (convertView == null) {
			view = mLayoutInflater.inflate(R.layout.photo_info_item, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		}
		else {
			view = convertView;
			// A recycled row carries the holder created when it was first inflated.
			holder = (ViewHolder)view.getTag();
		}
		
		// The cast assumes the provider yields InfoItem objects; a null item would throw on the
		// next line.
		InfoItem infoItem = (InfoItem)getItem(position);
		holder.mTextViewTitle.setText(infoItem.getTitle());
		holder.mTextViewDescription.setText(infoItem.getDescription());
		
		return view;
	}

	/**
	 * Caches the two text views so recycled rows skip findViewById.
	 */
	private final class ViewHolder
	{
		private final TextView mTextViewDescription;
		private final TextView mTextViewTitle;
		
		public ViewHolder(View root) {
			mTextViewDescription = (TextView)root.findViewById(R.id.textViewDescription);
			mTextViewTitle = (TextView)root.findViewById(R.id.textViewTitle);
		}
	}
}
