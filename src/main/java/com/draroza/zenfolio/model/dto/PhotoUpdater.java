/*
 * Mutable request body for a single photo's text fields. Jackson writes each field under its
 * capitalized @JsonProperty name. The setters store the arrays by reference, so a caller that
 * edits an array after setting it changes the body that is later written.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request body carrying the text fields of a photo.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PhotoUpdater {

    @JsonProperty("Title")
    String title;

    @JsonProperty("Caption")
    String caption;

    @JsonProperty("Copyright")
    String copyright;

    /**
     * A plain string property of the body, sent only when set; nothing here derives it from the
     * photo's data.
     */
    @JsonProperty("FileName")
    String fileName;

    /**
     * Category ids as integers, unlike Keywords, which are free text.
     */
    @JsonProperty("Categories")
    int[] categories;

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

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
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
