/*
 * Wraps a Photo so it can travel in an Android Parcel, writing its fields in one fixed order that
 * the Parcel constructor reads back the same way. Strings, ints and longs go across directly. The
 * video flag becomes an int of 1 or 0, the keywords a string array, and the two DateTime values
 * their epoch milliseconds, which the constructor turns back into new DateTime objects. CREATOR
 * delegates to that constructor, and getPhoto returns the wrapped instance.
 */
package com.draroza.zenfolio.model.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroza.zenfolio.model.dto.DateTime;
import com.draroza.zenfolio.model.dto.Photo;

import java.util.Date;

public class ParcelablePhoto implements Parcelable{

    final Photo photo;

    public ParcelablePhoto(Parcel in) {
        photo = new Photo();
        photo.setCaption(in.readString());
        photo.setCopyright(in.readString());
        photo.setDuration(in.readInt());
        photo.setFileName(in.readString());
        photo.setGallery(in.readLong());
        // Height is read before width, matching the write side; changing the order on only one
        // side would swap the dimensions.
        photo.setHeight(in.readInt());
        photo.setWidth(in.readInt());
        photo.setId(in.readLong());
        photo.setMailboxId(in.readString());
        photo.setMimeType(in.readString());
        photo.setOriginalUrl(in.readString());
        photo.setOwner(in.readString());
        photo.setPageUrl(in.readString());
        photo.setSequence(in.readString());
        photo.setShortExif(in.readString());
        photo.setSize(in.readInt());
        photo.setTextCn(in.readInt());
        photo.setTitle(in.readString());
        photo.setUrlCore(in.readString());
        photo.setUrlHost(in.readString());
        photo.setUrlToken(in.readString());
        // Any int other than 1 reads as false, matching the 1 or 0 written by writeToParcel.
        photo.setVideo(in.readInt() == 1);
        photo.setViews(in.readInt());
        photo.setKeywords(in.createStringArray());
        // Only the instant is parceled, so new DateTime wrappers are created and given a Date
        // built from the stored milliseconds.
        DateTime takenOn = new DateTime();
        takenOn.setValue(new Date(in.readLong()));
        photo.setTakenOn(takenOn);
        DateTime uploadedOn = new DateTime();
        uploadedOn.setValue(new Date(in.readLong()));
        photo.setUploadedOn(uploadedOn);
    }

    public ParcelablePhoto(Photo photo) {
        this.photo = photo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ParcelablePhoto> CREATOR = new Creator<ParcelablePhoto>() {
        @Override
        public ParcelablePhoto createFromParcel(Parcel in) {
            return new ParcelablePhoto(in);
        }

        @Override
        public ParcelablePhoto[] newArray(int size) {
            return new ParcelablePhoto[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(photo.getCaption());
        out.writeString(photo.getCopyright());
        out.writeInt(photo.getDuration());
        out.writeString(photo.getFileName());
        out.writeLong(photo.getGallery());
        out.writeInt(photo.getHeight());
        out.writeInt(photo.getWidth());
        out.writeLong(photo.getId());
        out.writeString(photo.getMailboxId());
        out.writeString(photo.getMimeType());
        out.writeString(photo.getOriginalUrl());
        out.writeString(photo.getOwner());
        out.writeString(photo.getPageUrl());
        out.writeString(photo.getSequence());
        out.writeString(photo.getShortExif());
        out.writeInt(photo.getSize());
        out.writeInt(photo.getTextCn());
        out.writeString(photo.getTitle());
        out.writeString(photo.getUrlCore());
        out.writeString(photo.getUrlHost());
        out.writeString(photo.getUrlToken());
        out.writeInt((photo.isVideo()) ? 1 : 0);
        out.writeInt(photo.getViews());
        out.writeStringArray(photo.getKeywords());
        // Requires takenOn, uploadedOn and their values to be non-null, since getTime is called on
        // each.
        out.writeLong(photo.getTakenOn().getValue().getTime());
        out.writeLong(photo.getUploadedOn().getValue().getTime());
    }

    public Photo getPhoto() {
        return photo;
    }
}
