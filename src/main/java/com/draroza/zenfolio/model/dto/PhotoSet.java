/*
 * Models a gallery or collection record that Jackson reads from JSON, extending GroupElement with
 * dates, counts, URLs, keywords, parent group ids and embedded Photo objects, among them a title
 * photo. Every numeric and boolean field is boxed, so keys absent from a response stay null rather
 * than becoming 0 or false. isRandomTitlePhoto folds that null into false, and getObjectType
 * reports the fixed type string "PhotoSet", the same text as NAME.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Extra keys in the JSON are ignored rather than failing the read, so this class can map only a
 * subset of them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PhotoSet extends GroupElement {
    public static String NAME = "PhotoSet";
    /**
     * Pinned serialization version; altering it stops earlier Java-serialized copies from loading.
     */
    private static final long serialVersionUID = -3886998861307453132L;
    @JsonProperty("CreatedOn")
    DateTime createdOn;
    @JsonProperty("ModifiedOn")
    DateTime modifiedOn;
    /**
     * Read by constant name into Gallery or Collection; under Jackson's default enum handling an
     * unknown name fails the read.
     */
    @JsonProperty("Type")
    PhotoSetType type;
    @JsonProperty("FeaturedIndex")
    Integer featuredIndex;
    /**
     * Nested Photo parsed under the same rules as any other photo, including the custom flags
     * deserializer.
     */
    @JsonProperty("TitlePhoto")
    Photo titlePhoto;
    @JsonProperty("PhotoCount")
    Integer photoCount;
    /**
     * Boxed, unlike Photo.views, so a missing count is null rather than 0.
     */
    @JsonProperty("Views")
    Integer views;
    @JsonProperty("UploadUrl")
    String uploadUrl;
    @JsonProperty("PageUrl")
    String pageUrl;
    @JsonProperty("MailboxId")
    String mailboxId;
    @JsonProperty("TextCn")
    Integer textCn;
    @JsonProperty("VideoUploadUrl")
    String videoUploadUrl;
    @JsonProperty("PhotoListCn")
    Integer photoListCn;
    @JsonProperty("Caption")
    String caption;
    @JsonProperty("Keywords")
    String[] keywords;
    @JsonProperty("Categories")
    int[] categories;
    @JsonProperty("IsRandomTitlePhoto")
    Boolean isRandomTitlePhoto;
    /**
     * Ids of the groups that hold this set, as a primitive long array; null when the key is absent
     * and empty when the JSON array is empty.
     */
    @JsonProperty("ParentGroups")
    long[] parentGroups;
    @JsonProperty("PhotoBytes")
    Long photoBytes;
    /**
     * Embedded photos, null when the response omits them; the getter hands back this array itself,
     * not a copy.
     */
    @JsonProperty("Photos")
    Photo[] photos;
    @JsonProperty("HideBranding")
    Boolean hideBranding;
    @JsonProperty("PricingKey")
    Long pricingKey;
    @JsonProperty("ImageCount")
    Integer imageCount;
    @JsonProperty("VideoCount")
    Integer videoCount;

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

    public PhotoSetType getType() {
        return type;
    }

    public void setType(PhotoSetType type) {
        this.type = type;
    }

    public Integer getFeaturedIndex() {
        return featuredIndex;
    }

    public void setFeaturedIndex(Integer featuredIndex) {
        this.featuredIndex = featuredIndex;
    }

    public Photo getTitlePhoto() {
        return titlePhoto;
    }

    public void setTitlePhoto(Photo titlePhoto) {
        this.titlePhoto = titlePhoto;
    }

    public Integer getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(Integer photoCount) {
        this.photoCount = photoCount;
    }

    public Integer getViews() {
        return views;
    }

    public void setViews(Integer views) {
        this.views = views;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getMailboxId() {
        return mailboxId;
    }

    public void setMailboxId(String mailboxId) {
        this.mailboxId = mailboxId;
    }

    public Integer getTextCn() {
        return textCn;
    }

    public void setTextCn(Integer textCn) {
        this.textCn = textCn;
    }

    public String getVideoUploadUrl() {
        return videoUploadUrl;
    }

    public void setVideoUploadUrl(String videoUploadUrl) {
        this.videoUploadUrl = videoUploadUrl;
    }

    public Integer getPhotoListCn() {
        return photoListCn;
    }

    public void setPhotoListCn(Integer photoListCn) {
        this.photoListCn = photoListCn;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * Returns the raw Boolean, which may be null; isRandomTitlePhoto below gives a plain boolean
     * with null read as false.
     */
    public Boolean getRandomTitlePhoto() {
        return isRandomTitlePhoto;
    }

    public void setRandomTitlePhoto(Boolean randomTitlePhoto) {
        isRandomTitlePhoto = randomTitlePhoto;
    }

    public Long getPhotoBytes() {
        return photoBytes;
    }

    public void setPhotoBytes(Long photoBytes) {
        this.photoBytes = photoBytes;
    }

    public String[] getKeywords() {
        return keywords;
    }

    public void setKeywords(String[] keywords) {
        this.keywords = keywords;
    }

    public int[] getCategories() {
        return categories;
    }

    public void setCategories(int[] categories) {
        this.categories = categories;
    }

    public long[] getParentGroups() {
        return parentGroups;
    }

    public void setParentGroups(long[] parentGroups) {
        this.parentGroups = parentGroups;
    }

    public Photo[] getPhotos() {
        return photos;
    }

    public void setPhotos(Photo[] photos) {
        this.photos = photos;
    }

    public Boolean getHideBranding() {
        return hideBranding;
    }

    public void setHideBranding(Boolean hideBranding) {
        this.hideBranding = hideBranding;
    }

    public Long getPricingKey() {
        return pricingKey;
    }

    public void setPricingKey(Long pricingKey) {
        this.pricingKey = pricingKey;
    }

    public Integer getImageCount() {
        return imageCount;
    }

    @Override
    public String toString() {
        // Strings are quoted, and the nested titlePhoto prints through Photo.toString.
        return "PhotoSet{" +
                "createdOn=" + createdOn +
                ", modifiedOn=" + modifiedOn +
                ", type=" + type +
                ", featuredIndex=" + featuredIndex +
                ", titlePhoto=" + titlePhoto +
                ", photoCount=" + photoCount +
                ", views=" + views +
                ", uploadUrl='" + uploadUrl + '\'' +
                ", pageUrl='" + pageUrl + '\'' +
                ", mailboxId='" + mailboxId + '\'' +
                ", textCn=" + textCn +
                ", videoUploadUrl='" + videoUploadUrl + '\'' +
                ", photoListCn=" + photoListCn +
                ", caption='" + caption + '\'' +
                ", keywords=" + keywords +
                ", categories=" + categories +
                ", isRandomTitlePhoto=" + isRandomTitlePhoto +
                ", parentGroups=" + parentGroups +
                ", photoBytes=" + photoBytes +
                ", photos=" + photos +
                ", hideBranding=" + hideBranding +
                ", pricingKey=" + pricingKey +
                ", imageCount=" + imageCount +
                ", videoCount=" + videoCount +
                '}';
    }

    /**
     * imageCount and videoCount are separate boxed counts; nothing here ties them to photoCount.
     */
    public void setImageCount(Integer imageCount) {
        this.imageCount = imageCount;
    }

    public Integer getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(Integer videoCount) {
        this.videoCount = videoCount;
    }

    /**
     * Null and false both return false, so a set whose JSON lacks "IsRandomTitlePhoto" counts as
     * not random.
     */
    public boolean isRandomTitlePhoto() {
        return isRandomTitlePhoto != null && isRandomTitlePhoto;
    }

    /**
     * Fixed type label for this GroupElement subclass; it repeats the NAME text, so both must
     * change together.
     */
    @Override
    public String getObjectType() {
        return "PhotoSet";
    }
}
