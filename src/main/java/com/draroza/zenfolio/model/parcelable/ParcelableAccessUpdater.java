/*
 * Wraps an AccessUpdater so it can cross Android Parcel boundaries, with CREATOR rebuilding it
 * through the Parcel constructor. writeToParcel writes five entries in a fixed order (derived
 * flag, access type name, password, viewers, mask names), and the Parcel constructor reads them
 * back in that same order, so the two must change together. Enums travel as their name() strings,
 * and unset values travel as null entries.
 */
package com.draroza.zenfolio.model.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroza.zenfolio.model.dto.AccessMask;
import com.draroza.zenfolio.model.dto.AccessType;
import com.draroza.zenfolio.model.dto.AccessUpdater;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class ParcelableAccessUpdater implements Parcelable {

    private final AccessUpdater updater;

    public ParcelableAccessUpdater(AccessUpdater accessUpdater) {
        this.updater = accessUpdater;
    }

    public ParcelableAccessUpdater(Parcel in) {
        updater = new AccessUpdater();

        // The nullable Boolean travels as a one-element array, or as a null array when unset;
        // anything other than length 1 leaves the flag at the new AccessUpdater's default.
        boolean[] isDerivedArray = in.createBooleanArray();
        if(isDerivedArray != null && isDerivedArray.length == 1) {
            updater.setIsDerived(isDerivedArray[0]);
        }

        String accessTypeStr = in.readString();
        AccessType accessType = null;
        // Enum.valueOf throws IllegalArgumentException if the written name no longer matches an
        // AccessType constant.
        if(accessTypeStr != null) accessType = Enum.valueOf(AccessType.class, accessTypeStr);
        updater.setAccessType(accessType);

        updater.setPassword(in.readString());
        updater.setViewers(in.createStringArray());


        List<String> maskNames = new ArrayList<>();
        in.readStringList(maskNames);
        List<AccessMask> masks = new ArrayList<>();
        for (String maskName : maskNames) {
            masks.add(Enum.valueOf(AccessMask.class, maskName));
        }
        // An empty list is kept as a null mask because EnumSet.copyOf throws on an empty
        // collection that is not an EnumSet, so a written empty set comes back as null.
        EnumSet<AccessMask> accessMask = null;
        if(masks != null && masks.size() > 0) {
            accessMask = EnumSet.copyOf(masks);
        }
        updater.setAccessMask(accessMask);

    }


    public static final Creator<ParcelableAccessUpdater> CREATOR = new Creator<ParcelableAccessUpdater>() {
        @Override
        public ParcelableAccessUpdater createFromParcel(Parcel in) {
            return new ParcelableAccessUpdater(in);
        }

        @Override
        public ParcelableAccessUpdater[] newArray(int size) {
            return new ParcelableAccessUpdater[size];
        }
    };

    public AccessUpdater getAccessUpdater() {
        return updater;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray((updater.getIsDerived() != null) ? new boolean[] {updater.getIsDerived()} : null);
        dest.writeString((updater.getAccessType() != null) ? updater.getAccessType().name() : null);
        dest.writeString(updater.getPassword());
        dest.writeStringArray(updater.getViewers());

        if(updater.getAccessMask() != null) {
            List<String> masks = new ArrayList<>();
            for (AccessMask mask : updater.getAccessMask()) {
                masks.add(mask.name());
            }
            dest.writeStringList(masks);
        } else {
            dest.writeStringList(null);
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }
}
