/*
 * Wraps one list of PhotoSet results along with the total count that Jackson reads from
 * "TotalCount".
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PhotoSetResult {
    @JsonProperty("PhotoSets")
    PhotoSet[] photoSets;
    /**
     * Primitive, so a missing "TotalCount" reads as 0; nothing here checks it against
     * photoSets.length.
     */
    @JsonProperty("TotalCount")
    int totalCount;

    public PhotoSet[] getPhotoSets() {
        return photoSets;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public String toString() {
        return "PhotoSetResult{" +
                "photoSets=" + photoSets +
                ", totalCount=" + totalCount +
                '}';
    }
}
