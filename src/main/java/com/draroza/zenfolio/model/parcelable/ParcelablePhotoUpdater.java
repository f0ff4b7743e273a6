package com.draroza.zenfolio.model.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroza.zenfolio.model.dto.PhotoUpdater;

public class ParcelablePhotoUpdater implements Parcelable {
	
	private final PhotoUpdater updater;
	
	public ParcelablePhotoUpdater(PhotoUpdater updater) {
		this.updater = updater;
	}

	/**
	 * Each read must match the write at the same position, both in order and in type; adding a
	 * field on only one side misreads every field after it.
	 */
	public ParcelablePhotoUpdater(Parcel in) {
		updater = new PhotoUpdater();
		updater.setCaption(in.readString());
		updater.setTitle(in.readString());
		updater.setCategories(in.createIntArray());
		updater.setKeywords(in.createStringArray());
		updater.setCopyright(in.readString());
		updater.setFileName(in.readString());
	}
	
	public PhotoUpdater getPhotoUpdater() {
		return updater;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(updater.getCaption());
		out.writeString(updater.getTitle());
		out.writeIntArray(updater.getCategories());
		out.writeStringArray(updater.getKeywords());
		out.writeString(updater.getCopyright());
		out.writeString(updater.getFileName());
	}

	/**
	 * Android finds this public static field by its name when it unmarshals the object.
	 */
	public static final Parcelable.Creator<ParcelablePhotoUpdater>  CREATOR = new Parcelable.Creator<ParcelablePhotoUpdater>() {

	    @Override
	    public ParcelablePhotoUpdater createFromParcel(Parcel in) {
	         return new ParcelablePhotoUpdater(in);
	     }

	    @Override
	    public ParcelablePhotoUpdater[] newArray(int size) {
	         return new ParcelablePhotoUpdater[size];
	     }
	};
}
