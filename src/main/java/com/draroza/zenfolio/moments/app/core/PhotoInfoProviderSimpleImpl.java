/*
 * Builds, once in the constructor, the info rows for one photo read from the group model; getCount
 * and getItem only read that fixed list afterwards.
 */
package com.draroza.zenfolio.moments.app.core;

import android.content.Context;
import android.text.Html;

import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoInfoProviderSimpleImpl implements PhotoInfoProvider {

    private final Context mContext;
    private final Photo mPhoto;
    private final List<InfoItem> mInfoList = new ArrayList<>();

    public PhotoInfoProviderSimpleImpl(final Context context, long photoId, GroupModel groupModel) {
        mContext = context;
        mPhoto = groupModel.getPhoto(photoId);

        buildList();
    }

    private void buildList() {
        mInfoList.clear();
        // An id the model does not know gives an empty list.
        if (mPhoto == null) {
            return;
        }

        if (mPhoto.getTitle() != null) {
            mInfoList.add(InfoItem.create(mContext.getString(R.string.title), mPhoto.getTitle(), false));
        }
        mInfoList.add(InfoItem.create(mContext.getString(R.string.copyright), mPhoto.getCopyright(), false));
        mInfoList.add(InfoItem.create(mContext.getString(R.string.date_taken), FormatUtils.formatDate(mPhoto.getTakenOn().getValue()).toString(), false));
        if (mPhoto.getCaption() != null) {
            // The caption holds HTML; Html.fromHtml parses it and toString() keeps only the text,
            // dropping the markup.
            mInfoList.add(InfoItem.create(mContext.getString(R.string.caption), mPhoto.getCaption() != null ? Html.fromHtml(mPhoto.getCaption()).toString() : null, false));
        }
    }

    @Override
    public int getCount() {
        return mInfoList.size();
    }

    @Override
    public InfoItem getItem(int position) {
        return mInfoList.get(position);
    }
}
