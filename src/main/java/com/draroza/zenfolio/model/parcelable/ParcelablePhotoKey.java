/*
 * Wraps a PhotoKey, a photo id plus a background id, for Android Parcel transport, and converts
 * whole lists between PhotoKey and the wrapper. The photo id is written as a long, and the
 * background id goes through writeValue and readValue so that a null survives the trip.
 */
package com.draroza.zenfolio.model.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroza.zenfolio.model.dto.PhotoKey;

import java.util.ArrayList;

public class ParcelablePhotoKey implements Parcelable {

    final PhotoKey photoKey;

    public ParcelablePhotoKey(Parcel in) {
        long photoId = in.readLong();
        // readValue returns null when null was written, so an unset background id comes back as
        // null, not 0.
        Long backgroundId = (Long) in.readValue(Long.class.getClassLoader());
        photoKey = new PhotoKey(photoId, backgroundId);
    }

    public ParcelablePhotoKey(PhotoKey photoKey) {
        this.photoKey = photoKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ParcelablePhotoKey> CREATOR = new Creator<ParcelablePhotoKey>() {
        @Override
        public ParcelablePhotoKey createFromParcel(Parcel in) {
            return new ParcelablePhotoKey(in);
        }

        @Override
        public ParcelablePhotoKey[] newArray(int size) {
            return new ParcelablePhotoKey[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(photoKey.getPhotoId());
        out.writeValue(photoKey.getBackgroundId());
    }

    public PhotoKey getPhotoKey() {
        return photoKey;
    }

    /**
     * Null input gives null output, and each key is wrapped without copying, so the new list
     * shares its PhotoKey objects with the old one.
     */
    public static ArrayList<ParcelablePhotoKey> toParcelablePhotoKeys(ArrayList<PhotoKey> photoKeys) {
        ArrayList<ParcelablePhotoKey> parcelablePhotoKeys = null;
        if(photoKeys != null) {
            parcelablePhotoKeys = new ArrayList<>();
            for (PhotoKey photoKey : photoKeys) {
                parcelablePhotoKeys.add(new ParcelablePhotoKey(photoKey));
            }
        }
        return parcelablePhotoKeys;
    }

    public static ArrayList<PhotoKey> fromParcelablePhotoKeys(ArrayList<ParcelablePhotoKey> parcelablePhotoKeys) {
        ArrayList<PhotoKey> photoKeys = null;
        if(parcelablePhotoKeys != null) {
            photoKeys = new ArrayList<>();
            for (ParcelablePhotoKey parcelablePhotoKey : parcelablePhotoKeys) {
                // A null element throws NullPointerException when its field is read.
                photoKeys.add(parcelablePhotoKey.photoKey);
            }
        }
        return photoKeys;
    }
}
