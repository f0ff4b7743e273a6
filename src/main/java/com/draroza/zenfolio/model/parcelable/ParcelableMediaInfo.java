/*
 * Wraps a MediaInfo so it can be passed in an Android Parcel, flattening it into longs, ints and
 * strings in one fixed order that the Parcel constructor reads back. The URI travels as its
 * string, the creation date as epoch milliseconds and the media type as its enum name, and each is
 * rebuilt into its object on read. CREATOR delegates to the Parcel constructor.
 */
package com.draroza.zenfolio.model.parcelable;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.draroza.zenfolio.core.MediaInfo;
import com.draroza.zenfolio.core.MediaType;

import java.util.Date;

public class ParcelableMediaInfo implements Parcelable {

    /**
     * Package-private and final: the wrapper holds either the caller's MediaInfo or a new one
     * built from the parcel.
     */
    final MediaInfo mediaInfo;

    public ParcelableMediaInfo(Parcel in) {
        mediaInfo = new MediaInfo();
        mediaInfo.setId(in.readLong());
        mediaInfo.setName(in.readString());
        mediaInfo.setWidth(in.readInt());
        mediaInfo.setHeight(in.readInt());
        mediaInfo.setResolution(in.readString());
        mediaInfo.setMimeType(in.readString());
        mediaInfo.setPath(in.readString());
        mediaInfo.setUri(Uri.parse(in.readString()));
        // The Date is rebuilt from the milliseconds written by getTime, so the exact instant is
        // kept.
        mediaInfo.setDateCreated(new Date(in.readLong()));
        mediaInfo.setSize(in.readLong());
        mediaInfo.setType(Enum.valueOf(MediaType.class, in.readString()));
    }

    public static final Parcelable.Creator<ParcelableMediaInfo> CREATOR = new Creator<ParcelableMediaInfo>() {
        @Override
        public ParcelableMediaInfo createFromParcel(Parcel in) {
            return new ParcelableMediaInfo(in);
        }

        @Override
        public ParcelableMediaInfo[] newArray(int size) {
            return new ParcelableMediaInfo[size];
        }
    };

    public ParcelableMediaInfo(MediaInfo info) {
        mediaInfo = info;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Requires a non-null uri, dateCreated and type, since each is dereferenced while writing.
        out.writeLong(mediaInfo.getId());
        out.writeString(mediaInfo.getName());
        out.writeInt(mediaInfo.getWidth());
        out.writeInt(mediaInfo.getHeight());
        out.writeString(mediaInfo.getResolution());
        out.writeString(mediaInfo.getMimeType());
        out.writeString(mediaInfo.getPath());
        // full uri string so that Uri.parse restores scheme and authority
        out.writeString(mediaInfo.getUri().toString());
        out.writeLong(mediaInfo.getDateCreated().getTime());
        out.writeLong(mediaInfo.getSize());
        out.writeString(mediaInfo.getType().name());
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
