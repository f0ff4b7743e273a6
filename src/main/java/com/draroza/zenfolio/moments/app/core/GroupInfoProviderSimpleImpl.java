/*
 * Builds, once at construction, a fixed list of label/value rows describing one group element
 * taken from GroupModel, and serves the rows by index. Which rows appear depends on the element's
 * runtime type. A title row always comes first, then counts and an optional caption for a Group or
 * a PhotoSet.
 */
package com.draroza.zenfolio.moments.app.core;

import android.content.Context;
import android.text.Html;

import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.moments.app.R;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoProviderSimpleImpl implements GroupInfoProvider {

    private final GroupElement mGroupElement;
    private final List<InfoItem> mInfoList = new  ArrayList<InfoItem>();


    private final Context mContext;


    public GroupInfoProviderSimpleImpl(Context context, long groupElementId, GroupModel groupModel) {
        mContext = context;
        // The element is read once, and the rows are computed from it only here. It must be
        // non-null, because buildList reads its title unconditionally.
        mGroupElement = groupModel.getGroupElement(groupElementId, false);

        buildList();

    }


    private void buildList() {
        mInfoList.clear();
        mInfoList.add(InfoItem.create(mContext.getString(R.string.title), mGroupElement.getTitle(), false));
        // A Group with a caption yields 5 rows: title, collection count, gallery count, photo
        // count and caption. A PhotoSet yields 2 or 3 rows, and any other element type gets just
        // the title row.
        if (mGroupElement instanceof Group) {
            Group group = (Group)mGroupElement;
            mInfoList.add(InfoItem.create(mContext.getString(R.string.collection_count), Integer.toString(group.getCollectionCount()), false));
            mInfoList.add(InfoItem.create(mContext.getString(R.string.gallery_count), Integer.toString(group.getGalleryCount()), false));
            mInfoList.add(InfoItem.create(mContext.getString(R.string.photo_count), Integer.toString(group.getPhotoCount()), false));
            if (group.getCaption() != null) {
                // The caption is HTML; Html.fromHtml followed by toString gives the plain text for
                // display.
                mInfoList.add(InfoItem.create(mContext.getString(R.string.caption), (group.getCaption() != null) ? Html.fromHtml(group.getCaption()).toString() : null, false));
            }
        }
        else if (mGroupElement instanceof PhotoSet) {
            PhotoSet photoSet = (PhotoSet)mGroupElement;
            mInfoList.add(InfoItem.create(mContext.getString(R.string.photo_count), Integer.toString(photoSet.getPhotoCount()), false));
            if (photoSet.getCaption() != null) {
                mInfoList.add(InfoItem.create(mContext.getString(R.string.caption), (photoSet.getCaption() != null) ? Html.fromHtml(photoSet.getCaption()).toString() : null, false));
            }
        }
    }

    @Override
    public int getCount() {
        return mInfoList.size();
    }

    @Override
    public InfoItem getItem(int i) {
        // Positions run from 0 to getCount() - 1; any other position makes ArrayList throw
        // IndexOutOfBoundsException.
        return mInfoList.get(i);
    }


}
