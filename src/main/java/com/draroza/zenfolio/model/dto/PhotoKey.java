/*
 * Identifies a photo by its id and an optional background id, for use as a map or set key and for
 * matching against a Photo.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PhotoKey {
    @JsonProperty("PhotoId")
    long photoId;
    @JsonProperty("BackgroundId")
    Long backgroundId;

    public PhotoKey() {
    }

    public PhotoKey(long photoId, Long backgroundId) {
        this.photoId = photoId;
        this.backgroundId = backgroundId;
    }

    /**
     * Needs a non-null photo; ids must match and background ids must be both null or equal, so key
     * (5, null) matches photo 5 with no background but not one whose background is 7.
     */
    public boolean equalsToPhoto(Photo photo) {
        if (photoId != photo.getId()) {
            return false;
        }
        if (backgroundId != null) {
            return backgroundId.equals(photo.getBackgroundId());
        }
        return photo.getBackgroundId() == null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means an instance of a subclass never equals a plain PhotoKey.
        if (o == null || getClass() != o.getClass()) return false;

        PhotoKey photoKey = (PhotoKey) o;

        if (photoId != photoKey.photoId) return false;
        return backgroundId != null ? backgroundId.equals(photoKey.backgroundId) : photoKey.backgroundId == null;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int: id 0x100000001 XORed with its upper half 0x1 gives
        // 0x100000000, which casts to 0.
        int result = (int) (photoId ^ (photoId >>> 32));
        result = 31 * result + (backgroundId != null ? backgroundId.hashCode() : 0);
        return result;
    }

    public long getPhotoId() {
        return photoId;
    }

    public Long getBackgroundId() {
        return backgroundId;
    }

    @Override
    public String toString() {
        return "PhotoKey{" +
                "photoId=" + photoId +
                ", backgroundId=" + backgroundId +
                '}';
    }
}
