/*
 * Backs the navigation drawer menu with a fixed list of three entries, home, download and
 * favourites, each an icon and a text resource. The last entry is left out while the
 * UserInfoProvider reports no users. The download entry carries a badge with the Downloader's
 * pending download count, and the row at the selected position is painted in the accent colour.
 */
package com.draroza.zenfolio.moments.app.adapter;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.core.Downloader;
import com.draroza.zenfolio.moments.app.core.UserInfoProvider;

public class DrawerMenuAdapter extends BaseAdapter {

    private final Downloader mDownloader;
    private final UserInfoProvider mUserInfoProvider;
    /**
     * Position highlighted by getView. setSelectedItem only stores it, so the list has to be
     * redrawn before a change shows.
     */
    private int mSelectedItem = 0;

    private static final class Item {
        int iconResourceId;
        int textId;

        public Item(int iconResourceId, int textId) {
            this.iconResourceId = iconResourceId;
            this.textId = textId;
        }

        public static Item create(int iconResourceId, int textId) {
            return new Item(iconResourceId, textId);
        }
    }

    /**
     * Order matters: getView treats position 1 as the download entry, and getCount drops the last
     * entry, favourites, when there are no users.
     */
    private static final Item[] ITEMS = {
        Item.create(R.drawable.ic_action_picture, R.string.menu_home),
        Item.create(R.drawable.ic_action_download, R.string.menu_download),
        Item.create(R.drawable.ic_action_favorite, R.string.menu_favorites)
    };

    private final class ViewHolder {
        private final ImageView mImageViewIcon;
        private final TextView mTextViewTitle;
        private final TextView mTextViewCount;

        public ViewHolder(View view) {
            mImageViewIcon = (ImageView) view.findViewById(R.id.imageViewIcon);
            mTextViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
            mTextViewCount = (TextView) view.findViewById(R.id.textViewCount);
        }
    }

    public DrawerMenuAdapter(Downloader downloader, UserInfoProvider provider) {
        this.mDownloader = downloader;
        this.mUserInfoProvider = provider;
    }

    public void setSelectedItem(int position) {
        this.mSelectedItem = position;
    }

    @Override
    public int getCount() {
        // With no users this gives 3 - 1 = 2, so only home and download are shown.
        return (mUserInfoProvider.getUsersCount() > 0) ? ITEMS.length : ITEMS.length - 1;
    }

    @Override
    public Object getItem(int position) {
        return ITEMS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        final ViewHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_menu_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        Item item = (Item) getItem(position);
        holder.mTextViewTitle.setText(item.textId);
        holder.mImageViewIcon.setImageResource(item.iconResourceId);
        // Position 1 is the download entry in ITEMS. Its badge appears only when more than zero
        // downloads are pending, and it is hidden on every other row because rows are recycled.
        if (position == 1) {
            int count = mDownloader.getPendingDownloadCount();
            holder.mTextViewCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            holder.mTextViewCount.setText(Integer.toString(count));
        }
        else {
            holder.mTextViewCount.setVisibility(View.GONE);
        }

        if (position == mSelectedItem) {
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.colorAccent));
        }
        else {
            // 0xFFFFFF has an alpha of zero, so an unselected row gets a fully transparent
            // background, which also removes the accent colour from a recycled row that was
            // selected.
            view.setBackgroundColor(0xFFFFFF);
        }

        return view;
    }
}
