/*
 * Models a group in the element tree read from JSON. On top of the id, title, access and owner
 * fields from GroupElement, it carries created and modified dates, a page URL, a title photo,
 * several counts, the ids of its parent groups and its child elements. Elements is typed as
 * GroupElement, so each child is built as a Group or a PhotoSet from its "$type" value, which lets
 * groups nest inside groups. GroupUpdater copies title and caption from a Group when preparing a
 * change.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Group extends GroupElement {

    private static final long serialVersionUID = 6216092866157595908L;
    /**
     * getObjectType returns its own literal and never reads NAME, so the two values are kept equal
     * only by hand.
     */
    public static String NAME = "Group";

    @JsonProperty("CreatedOn")
    DateTime createdOn;

    @JsonProperty("ModifiedOn")
    DateTime modifiedOn;

    @JsonProperty("PageUrl")
    String pageUrl;

    @JsonProperty("TitlePhoto")
    Photo titlePhoto;

    @JsonProperty("MailboxId")
    String mailboxId;

    /**
     * Each count is an int taken as sent; none is computed here from elements or parentGroups, and
     * each reads as 0 when its key is absent.
     */
    @JsonProperty("ImmediateChildrenCount")
    int immediateChildrenCount;

    @JsonProperty("TextCn")
    int textCn;

    @JsonProperty("Caption")
    String caption;

    @JsonProperty("CollectionCount")
    int collectionCount;

    @JsonProperty("SubGroupCount")
    int subGroupCount;

    @JsonProperty("GalleryCount")
    int galleryCount;

    @JsonProperty("PhotoCount")
    int photoCount;

    /**
     * Ids of the parent groups as primitive longs; the field stays null rather than empty when the
     * key is absent.
     */
    @JsonProperty("ParentGroups")
    long[] parentGroups;

    /**
     * Each child is resolved to a subtype through the "$type" property declared on GroupElement.
     * Under Jackson's default settings, a type id other than Group or PhotoSet fails the whole
     * read.
     */
    @JsonProperty("Elements")
    GroupElement[] elements;

    @JsonProperty("ImageCount")
    int imageCount;

    @JsonProperty("VideoCount")
    int videoCount;

    public DateTime getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(DateTime createdOn) {
        this.createdOn = createdOn;
    }

    public DateTime getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(DateTime modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public Photo getTitlePhoto() {
        return titlePhoto;
    }

    public void setTitlePhoto(Photo titlePhoto) {
        this.titlePhoto = titlePhoto;
    }

    public String getMailboxId() {
        return mailboxId;
    }

    public void setMailboxId(String mailboxId) {
        this.mailboxId = mailboxId;
    }

    public int getImmediateChildrenCount() {
        return immediateChildrenCount;
    }

    public void setImmediateChildrenCount(int immediateChildrenCount) {
        this.immediateChildrenCount = immediateChildrenCount;
    }

    public int getTextCn() {
        return textCn;
    }

    public void setTextCn(int textCn) {
        this.textCn = textCn;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getCollectionCount() {
        return collectionCount;
    }

    public void setCollectionCount(int collectionCount) {
        this.collectionCount = collectionCount;
    }

    public int getSubGroupCount() {
        return subGroupCount;
    }

    public void setSubGroupCount(int subGroupCount) {
        this.subGroupCount = subGroupCount;
    }

    public int getGalleryCount() {
        return galleryCount;
    }

    public void setGalleryCount(int galleryCount) {
        this.galleryCount = galleryCount;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public long[] getParentGroups() {
        return parentGroups;
    }

    public void setParentGroups(long[] parentGroups) {
        this.parentGroups = parentGroups;
    }

    public GroupElement[] getElements() {
        return elements;
    }

    public void setElements(GroupElement[] elements) {
        this.elements = elements;
    }

    @Override
    public String toString() {
        // Prints only the fields declared here, not the inherited id or title; parentGroups and
        // elements print as array identity hashes.
        return "Group{" +
                "createdOn=" + createdOn +
                ", modifiedOn=" + modifiedOn +
                ", pageUrl='" + pageUrl + '\'' +
                ", titlePhoto=" + titlePhoto +
                ", mailboxId='" + mailboxId + '\'' +
                ", immediateChildrenCount=" + immediateChildrenCount +
                ", textCn=" + textCn +
                ", caption='" + caption + '\'' +
                ", collectionCount=" + collectionCount +
                ", subGroupCount=" + subGroupCount +
                ", galleryCount=" + galleryCount +
                ", photoCount=" + photoCount +
                ", parentGroups=" + parentGroups +
                ", elements=" + elements +
                ", imageCount=" + imageCount +
                ", videoCount=" + videoCount +
                '}';
    }

    /**
     * The ImageCount and VideoCount accessors bind through the field annotations like the rest,
     * even though they sit after toString.
     */
    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public int getImageCount() {
        return imageCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    /**
     * Returns the same literal as the subtype name under which Group is registered on
     * GroupElement.
     */
    @Override
    public String getObjectType() {
        return "Group";
    }
}
