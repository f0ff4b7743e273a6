/*
 * Wraps a GroupUpdater so it can pass through an Android Parcel, carrying only its caption, title
 * and custom reference as strings. writeToParcel and the Parcel constructor use the same order,
 * and CREATOR calls that constructor, so a new field must be added at the same position in both.
 */
package com.draroza.zenfolio.model.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroza.zenfolio.model.dto.GroupUpdater;

public class ParcelableGroupUpdater implements Parcelable {

    private final GroupUpdater updater;

    public ParcelableGroupUpdater(GroupUpdater groupUpdater) {
        this.updater = groupUpdater;
    }

    public ParcelableGroupUpdater(Parcel in) {
        updater = new GroupUpdater();
        updater.setCaption(in.readString());
        updater.setTitle(in.readString());
        updater.setCustomReference(in.readString());
    }

    public static final Creator<ParcelableGroupUpdater> CREATOR = new Creator<ParcelableGroupUpdater>() {
        @Override
        public ParcelableGroupUpdater createFromParcel(Parcel in) {
            return new ParcelableGroupUpdater(in);
        }

        @Override
        public ParcelableGroupUpdater[] newArray(int size) {
            return new ParcelableGroupUpdater[size];
        }
    };

    public GroupUpdater getGroupUpdater() {
        return updater;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is caption, title, custom reference; Parcel strings carry no keys, so a
        // mismatch with the reader swaps values without any error.
        dest.writeString(updater.getCaption());
        dest.writeString(updater.getTitle());
        dest.writeString(updater.getCustomReference());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
