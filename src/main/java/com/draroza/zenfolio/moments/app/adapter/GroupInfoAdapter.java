/*
 * Shows the InfoItem entries of a GroupInfoProvider as rows of a title and a description. The
 * adapter stays empty until initialize supplies the provider, and getView reuses recycled rows
 * through a ViewHolder kept in the view tag.
 */
package com.draroza.zenfolio.moments.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.core.GroupInfoProvider;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.core.InfoItem;

public class GroupInfoAdapter extends BaseAdapter {

    private final ImageHelper.ThumbnailInfo mThumbnailInfo;

    private final LayoutInflater mLayoutInflater;
    /**
     * Null until initialize, and then getCount returns 0, so getView is not asked for rows.
     */
    private GroupInfoProvider mDataProvider;
    private ImageLoader mImageLoader;


    public GroupInfoAdapter(LayoutInflater layoutInflater) {
        mThumbnailInfo = ImageHelper.getThumbnailInfo(layoutInflater.getContext());

        this.mLayoutInflater = layoutInflater;
    }

    /**
     * Stores the provider and loader, then refreshes the list so rows appear.
     */
    public void initialize(GroupInfoProvider dataProvider, ImageLoader imageLoader) {
        this.mDataProvider = dataProvider;
        this.mImageLoader = imageLoader;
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

    /**
     * Keeps a row's two text views so a recycled row skips findViewById.
     */
    private final class ViewHolder {
        private final TextView mTextViewDescription;
        private final TextView mTextViewTitle;

        public ViewHolder(View view) {
            mTextViewDescription = (TextView) view.findViewById(R.id.textViewDescription);
            mTextViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        final ViewHolder holder;
        // A new row is inflated only when the list has none to recycle; otherwise the holder comes
        // from the recycled view's tag.
        if (convertView == null) {
            view = mLayoutInflater.inflate(R.layout.group_info_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // Every item has to be an InfoItem, since the cast throws for anything else.
        InfoItem setInfo = (InfoItem) getItem(position);
        holder.mTextViewTitle.setText(setInfo.getTitle());
        holder.mTextViewDescription.setText(setInfo.getDescription());

        return view;
    }
}
