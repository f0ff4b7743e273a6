/*
 * Carries one photo or video record that Jackson reads from JSON, adding media, access, timestamp,
 * keyword and EXIF properties, each under a capitalized key, to the fields inherited from File.
 * Most fields bind through @JsonProperty, and the Flags value goes through PhotoFlagsDeserializer
 * into an EnumSet. The fields videoUrl and informationLevel have no annotation and are filled by
 * their setters or by Jackson's default naming. PhotoKey.equalsToPhoto reads getId and
 * getBackgroundId to match a photo against a key, and PhotoSet embeds instances as its title photo
 * and its photo list.
 */
package com.draroza.zenfolio.model.dto;

import com.draroza.zenfolio.jackson.PhotoFlagsDeserializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Arrays;
import java.util.EnumSet;

/**
 * JSON keys this class does not list are dropped, so responses can carry more properties than are
 * mapped here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Photo extends File {
    /**
     * Type name string for this record, parallel to the "PhotoSet" text that PhotoSet keeps in its
     * own NAME field.
     */
    public static String NAME = "Photo";
    /**
     * Fixed serialization version; changing it makes earlier Java-serialized instances fail to
     * load with InvalidClassException.
     */
    private static final long serialVersionUID = 7769609215078456554L;
    @JsonProperty("AccessDescriptor")
    AccessDescriptor accessDescriptor;
    @JsonProperty("Owner")
    String owner;
    @JsonProperty("Title")
    String title;
    /**
     * The fields views, size, textCn and duration are primitives, so a key missing from the JSON
     * leaves 0, not null.
     */
    @JsonProperty("Views")
    int views;
    @JsonProperty("Size")
    int size;
    /**
     * Plain long, unlike the boxed pricingKey and backgroundId below, so a missing "Gallery" reads
     * as 0.
     */
    @JsonProperty("Gallery")
    long gallery;
    @JsonProperty("OriginalUrl")
    String originalUrl;
    @JsonProperty("UrlToken")
    String urlToken;
    @JsonProperty("PageUrl")
    String pageUrl;
    @JsonProperty("MailboxId")
    String mailboxId;
    @JsonProperty("TextCn")
    int textCn;
    /**
     * The raw Flags value is turned into an EnumSet by the custom PhotoFlagsDeserializer rather
     * than by Jackson's default handling; the getter returns this same set, so changes made to it
     * change this photo.
     */
    @JsonProperty("Flags")
    @JsonDeserialize(using = PhotoFlagsDeserializer.class)
    EnumSet<PhotoFlags> flags;
    @JsonProperty("IsVideo")
    boolean isVideo;
    @JsonProperty("Duration")
    int duration;
    @JsonProperty("Caption")
    String caption;
    @JsonProperty("FileName")
    String fileName;
    @JsonProperty("UploadedOn")
    DateTime uploadedOn;
    @JsonProperty("TakenOn")
    DateTime takenOn;
    /**
     * Arrays are stored and returned as given, without copying, so callers share them with this
     * object.
     */
    @JsonProperty("Keywords")
    String[] keywords;
    @JsonProperty("Categories")
    int[] categories;
    @JsonProperty("Copyright")
    String copyright;
    @JsonProperty("Rotation")
    PhotoRotation rotation;
    @JsonProperty("ExifTags")
    ExifTag[] exifTags;
    @JsonProperty("ShortExif")
    String shortExif;
    /**
     * Boxed so that an absent key stays null and can be told apart from a real key value.
     */
    @JsonProperty("PricingKey")
    Long pricingKey;
    String videoUrl;
    /**
     * Nullable part of the identity that PhotoKey compares; PhotoKey treats a null background as
     * equal only to another null.
     */
    @JsonProperty("BackgroundId")
    Long backgroundId;
    /**
     * Also unannotated; it is set through setInformationLevel and shows up in toString.
     */
    InformationLevel informationLevel;

    public Long getPricingKey() {
        return pricingKey;
    }

    public void setPricingKey(Long pricingKey) {
        this.pricingKey = pricingKey;
    }

    public InformationLevel getInformationLevel() {
        return informationLevel;
    }

    public void setInformationLevel(InformationLevel informationLevel) {
        this.informationLevel = informationLevel;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public AccessDescriptor getAccessDescriptor() {
        return accessDescriptor;
    }

    public void setAccessDescriptor(AccessDescriptor accessDescriptor) {
        this.accessDescriptor = accessDescriptor;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public long getGallery() {
        return gallery;
    }

    public void setGallery(long gallery) {
        this.gallery = gallery;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public String getUrlToken() {
        return urlToken;
    }

    public void setUrlToken(String urlToken) {
        this.urlToken = urlToken;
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

    public int getTextCn() {
        return textCn;
    }

    public void setTextCn(int textCn) {
        this.textCn = textCn;
    }

    public EnumSet<PhotoFlags> getFlags() {
        return flags;
    }

    public void setFlags(EnumSet<PhotoFlags> flags) {
        this.flags = flags;
    }

    public boolean isVideo() {
        return isVideo;
    }

    /**
     * Named setVideo to pair with the isVideo getter as one boolean property.
     */
    public void setVideo(boolean video) {
        isVideo = video;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public DateTime getUploadedOn() {
        return uploadedOn;
    }

    public void setUploadedOn(DateTime uploadedOn) {
        this.uploadedOn = uploadedOn;
    }

    public DateTime getTakenOn() {
        return takenOn;
    }

    public void setTakenOn(DateTime takenOn) {
        this.takenOn = takenOn;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public PhotoRotation getRotation() {
        return rotation;
    }

    public void setRotation(PhotoRotation rotation) {
        this.rotation = rotation;
    }

    public String getShortExif() {
        return shortExif;
    }

    public void setShortExif(String shortExif) {
        this.shortExif = shortExif;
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

    public ExifTag[] getExifTags() {
        return exifTags;
    }

    public void setExifTags(ExifTag[] exifTags) {
        this.exifTags = exifTags;
    }

    public Long getBackgroundId() {
        return backgroundId;
    }

    public void setBackgroundId(Long backgroundId) {
        this.backgroundId = backgroundId;
    }

    @Override
    public String toString() {
        // Arrays go through Arrays.toString so their elements show, strings are quoted, and nulls
        // print as "null"; a long EXIF array makes this string long.
        return "Photo{" +
                "accessDescriptor=" + accessDescriptor +
                ", owner='" + owner + '\'' +
                ", title='" + title + '\'' +
                ", views=" + views +
                ", size=" + size +
                ", gallery=" + gallery +
                ", originalUrl='" + originalUrl + '\'' +
                ", urlToken='" + urlToken + '\'' +
                ", pageUrl='" + pageUrl + '\'' +
                ", mailboxId='" + mailboxId + '\'' +
                ", textCn=" + textCn +
                ", flags=" + flags +
                ", isVideo=" + isVideo +
                ", duration=" + duration +
                ", caption='" + caption + '\'' +
                ", fileName='" + fileName + '\'' +
                ", uploadedOn=" + uploadedOn +
                ", takenOn=" + takenOn +
                ", keywords=" + Arrays.toString(keywords) +
                ", categories=" + Arrays.toString(categories) +
                ", copyright='" + copyright + '\'' +
                ", rotation=" + rotation +
                ", exifTags=" + Arrays.toString(exifTags) +
                ", shortExif='" + shortExif + '\'' +
                ", pricingKey=" + pricingKey +
                ", videoUrl='" + videoUrl + '\'' +
                ", backgroundId=" + backgroundId +
                ", informationLevel=" + informationLevel +
                '}';
    }
}
