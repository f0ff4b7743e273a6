/*
 * Wraps a PhotoSetUpdater so it can travel inside a Parcel. writeToParcel writes caption, title,
 * categories, keywords and custom reference in a fixed order. CREATOR hands the Parcel to the
 * Parcel constructor, which reads the fields back in that same order into a new updater.
 */
package com.draroza.zenfolio.model.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroza.zenfolio.model.dto.PhotoSetUpdater;

public class ParcelablePhotoSetUpdater implements Parcelable {
	
	private final PhotoSetUpdater updater;
	
	public ParcelablePhotoSetUpdater(PhotoSetUpdater updater) {
		this.updater = updater;
	}

	/**
	 * Each read must match the write at the same position, both in order and in type; a swapped or
	 * one-sided change shifts every later field.
	 */
	public ParcelablePhotoSetUpdater(Parcel in) {
		updater = new PhotoSetUpdater();
		updater.setCaption(in.readString());
		updater.setTitle(in.readString());
		updater.setCategories(in.createIntArray());
		updater.setKeywords(in.createStringArray());
		updater.setCustomReference(in.readString());
	}
	
	public PhotoSetUpdater getPhotoSetUpdater() {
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
		out.writeString(updater.getCustomReference());
	}

	/**
	 * Android finds this public static field by its name when it rebuilds the object from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<ParcelablePhotoSetUpdater>  CREATOR = new Parcelable.Creator<ParcelablePhotoSetUpdater>() {

	    @Override
	    public ParcelablePhotoSetUpdater createFromParcel(Parcel in) {
	         return new ParcelablePhotoSetUpdater(in);
	     }

	    @Override
	    public ParcelablePhotoSetUpdater[] newArray(int size) {
	         return new ParcelablePhotoSetUpdater[size];
	     }
	};
}
