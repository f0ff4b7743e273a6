/*
 * Mutable request body for a photo set's text fields. Jackson writes each field under its
 * capitalized @JsonProperty name. The setters store arrays by reference, so changing an array
 * after the set call changes what is later sent.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request body carrying the text fields of a photo set.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PhotoSetUpdater {

    @JsonProperty("Title")
    String title;

    @JsonProperty("Caption")
    String caption;

    @JsonProperty("CustomReference")
    String customReference;

    /**
     * Category ids as integers, unlike Keywords, which are free text.
     */
    @JsonProperty("Categories")
    int[] categories;

    /**
     * Sent as a JSON array of strings, one entry per keyword.
     */
    @JsonProperty("Keywords")
    String[] keywords;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCustomReference() {
        return customReference;
    }

    public void setCustomReference(String customReference) {
        this.customReference = customReference;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public int[] getCategories() {
        return categories;
    }

    public void setCategories(int[] categories) {
        this.categories = categories;
    }

    public String[] getKeywords() {
        return keywords;
    }

    public void setKeywords(String[] keywords) {
        this.keywords = keywords;
    }
}
