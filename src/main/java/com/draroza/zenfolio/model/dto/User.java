/*
 * Holds one user's account profile as Jackson reads it from a JSON object with PascalCase keys,
 * binding each key to a field through @JsonProperty. Nested keys become this package's own DTO
 * types (File, DateTime, Address, PhotoSet, Group), so a single read fills the whole object tree
 * below the user. Plain getters and setters give access to the fields after the read. As a
 * ZenfolioObject it is Serializable and names itself "User" through getObjectType.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown keys in the incoming JSON are skipped instead of failing the read, so responses that
 * carry fields not declared here still deserialize.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User extends ZenfolioObject {

    /**
     * Java deserialization of a stored User fails with InvalidClassException if this value no
     * longer matches the one used when it was written.
     */
    private static final long serialVersionUID = -2954734123407010509L;

    /**
     * Fields are package-private and bound by the annotation's key, not by the field name, so
     * renaming a field leaves the JSON mapping intact while changing the key string breaks it.
     */
    @JsonProperty("LoginName")
    String loginName;
    @JsonProperty("DisplayName")
    String displayName;
    @JsonProperty("FirstName")
    String firstName;
    @JsonProperty("LastName")
    String lastName;
    @JsonProperty("PrimaryEmail")
    String primaryEmail;
    /**
     * File here resolves to the type of that name in this package, not java.io.File, because
     * nothing is imported under that name; the nested JSON object is read into it, and a missing
     * key leaves null.
     */
    @JsonProperty("BioPhoto")
    File bioPhoto;
    @JsonProperty("MobileLogoPhoto")
    File mobileLogoPhoto;
    @JsonProperty("Bio")
    String bio;
    /**
     * Numeric fields are primitives, so a key absent from the JSON leaves 0 rather than null, and
     * a real count of 0 cannot be told apart from an omitted one.
     */
    @JsonProperty("Views")
    int views;
    @JsonProperty("GalleryCount")
    int galleryCount;
    @JsonProperty("CollectionCount")
    int collectionCount;
    @JsonProperty("PhotoCount")
    int photoCount;
    /**
     * Byte totals are long because they can pass the int maximum of 2,147,483,647; for example,
     * 3,000 photos of 1,048,576 bytes each total 3,145,728,000 bytes.
     */
    @JsonProperty("PhotoBytes")
    long photoBytes;
    @JsonProperty("RawFileCount")
    int rawFileCount;
    @JsonProperty("RawFileBytes")
    long rawFileBytes;
    /**
     * Timestamps are read into the package's DateTime wrapper rather than a java.util.Date, so
     * callers reach the Date through the wrapper's value, as ParcelablePhoto does for photos.
     */
    @JsonProperty("UserSince")
    DateTime userSince;
    @JsonProperty("LastUpdated")
    DateTime lastUpdated;
    @JsonProperty("PublicAddress")
    Address publicAddress;
    @JsonProperty("PersonalAddress")
    Address personalAddress;
    /**
     * JSON arrays map to plain Java arrays: an absent key leaves null while an empty JSON array
     * gives a zero-length array, so callers must handle both.
     */
    @JsonProperty("RecentPhotoSets")
    PhotoSet[] recentPhotoSets;
    @JsonProperty("FeaturedPhotoSets")
    PhotoSet[] featuredPhotoSets;
    @JsonProperty("RootGroup")
    Group rootGroup;
    @JsonProperty("ReferralCode")
    String referralCode;
    @JsonProperty("ExpiresOn")
    DateTime expiresOn;
    @JsonProperty("Balance")
    int balance;
    @JsonProperty("DomainName")
    String domainName;
    @JsonProperty("StorageQuota")
    long storageQuota;
    @JsonProperty("PhotoBytesQuota")
    long photoBytesQuota;
    @JsonProperty("VideoBytesQuota")
    long videoBytesQuota;
    @JsonProperty("VideoDurationQuota")
    int videoDurationQuota;
    @JsonProperty("HierarchyCn")
    int hierarchyCn;
    @JsonProperty("HomepageUrl")
    String homepageUrl;
    /**
     * The field keeps a capitalized name, which is why its setter assigns it without this.; the
     * annotation still binds it to the RawStorageOptedIn key, and a missing key leaves false.
     */
    @JsonProperty("RawStorageOptedIn")
    boolean RawStorageOptedIn;
    @JsonProperty("RawStorageOptInUrl")
    String RawStorageOptInUrl;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPrimaryEmail() {
        return primaryEmail;
    }

    public void setPrimaryEmail(String primaryEmail) {
        this.primaryEmail = primaryEmail;
    }

    public File getBioPhoto() {
        return bioPhoto;
    }

    public void setBioPhoto(File bioPhoto) {
        this.bioPhoto = bioPhoto;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getGalleryCount() {
        return galleryCount;
    }

    public void setGalleryCount(int galleryCount) {
        this.galleryCount = galleryCount;
    }

    public int getCollectionCount() {
        return collectionCount;
    }

    public void setCollectionCount(int collectionCount) {
        this.collectionCount = collectionCount;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public long getPhotoBytes() {
        return photoBytes;
    }

    public void setPhotoBytes(long photoBytes) {
        this.photoBytes = photoBytes;
    }

    public DateTime getUserSince() {
        return userSince;
    }

    public void setUserSince(DateTime userSince) {
        this.userSince = userSince;
    }

    public DateTime getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(DateTime lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public Address getPublicAddress() {
        return publicAddress;
    }

    public void setPublicAddress(Address publicAddress) {
        this.publicAddress = publicAddress;
    }

    public Address getPersonalAddress() {
        return personalAddress;
    }

    public void setPersonalAddress(Address personalAddress) {
        this.personalAddress = personalAddress;
    }

    public PhotoSet[] getRecentPhotoSets() {
        return recentPhotoSets;
    }

    public void setRecentPhotoSets(PhotoSet[] recentPhotoSets) {
        this.recentPhotoSets = recentPhotoSets;
    }

    public PhotoSet[] getFeaturedPhotoSets() {
        return featuredPhotoSets;
    }

    public void setFeaturedPhotoSets(PhotoSet[] featuredPhotoSets) {
        this.featuredPhotoSets = featuredPhotoSets;
    }

    public Group getRootGroup() {
        return rootGroup;
    }

    public void setRootGroup(Group rootGroup) {
        this.rootGroup = rootGroup;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public DateTime getExpiresOn() {
        return expiresOn;
    }

    public void setExpiresOn(DateTime expiresOn) {
        this.expiresOn = expiresOn;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public long getStorageQuota() {
        return storageQuota;
    }

    public void setStorageQuota(long storageQuota) {
        this.storageQuota = storageQuota;
    }

    public long getPhotoBytesQuota() {
        return photoBytesQuota;
    }

    public void setPhotoBytesQuota(long photoBytesQuota) {
        this.photoBytesQuota = photoBytesQuota;
    }

    public long getVideoBytesQuota() {
        return videoBytesQuota;
    }

    public void setVideoBytesQuota(long videoBytesQuota) {
        this.videoBytesQuota = videoBytesQuota;
    }

    public int getVideoDurationQuota() {
        return videoDurationQuota;
    }

    public void setVideoDurationQuota(int videoDurationQuota) {
        this.videoDurationQuota = videoDurationQuota;
    }

    public int getHierarchyCn() {
        return hierarchyCn;
    }

    public void setHierarchyCn(int hierarchyCn) {
        this.hierarchyCn = hierarchyCn;
    }

    public File getMobileLogoPhoto() {
        return mobileLogoPhoto;
    }

    public void setMobileLogoPhoto(File mobileLogoPhoto) {
        this.mobileLogoPhoto = mobileLogoPhoto;
    }

    public int getRawFileCount() {
        return rawFileCount;
    }

    public void setRawFileCount(int rawFileCount) {
        this.rawFileCount = rawFileCount;
    }

    public long getRawFileBytes() {
        return rawFileBytes;
    }

    public void setRawFileBytes(long rawFileBytes) {
        this.rawFileBytes = rawFileBytes;
    }

    public String getHomepageUrl() {
        return homepageUrl;
    }

    public void setHomepageUrl(String homepageUrl) {
        this.homepageUrl = homepageUrl;
    }

    /**
     * The getter uses the is prefix, following JavaBean naming for a primitive boolean.
     */
    public boolean isRawStorageOptedIn() {
        return RawStorageOptedIn;
    }

    public void setRawStorageOptedIn(boolean rawStorageOptedIn) {
        RawStorageOptedIn = rawStorageOptedIn;
    }

    public String getRawStorageOptInUrl() {
        return RawStorageOptInUrl;
    }

    public void setRawStorageOptInUrl(String rawStorageOptInUrl) {
        RawStorageOptInUrl = rawStorageOptInUrl;
    }

    /**
     * Builds a one-line dump by plain concatenation: strings are wrapped in single quotes, so a
     * null name prints as 'null', nested DTOs print through their own toString, and the two
     * PhotoSet arrays print as the array's type-and-hash identity rather than their elements.
     */
    @Override
    public String toString() {
        return "User{" +
                "loginName='" + loginName + '\'' +
                ", displayName='" + displayName + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", primaryEmail='" + primaryEmail + '\'' +
                ", bioPhoto=" + bioPhoto +
                ", mobileLogoPhoto=" + mobileLogoPhoto +
                ", bio='" + bio + '\'' +
                ", views=" + views +
                ", galleryCount=" + galleryCount +
                ", collectionCount=" + collectionCount +
                ", photoCount=" + photoCount +
                ", photoBytes=" + photoBytes +
                ", rawFileCount=" + rawFileCount +
                ", rawFileBytes=" + rawFileBytes +
                ", userSince=" + userSince +
                ", lastUpdated=" + lastUpdated +
                ", publicAddress=" + publicAddress +
                ", personalAddress=" + personalAddress +
                ", recentPhotoSets=" + recentPhotoSets +
                ", featuredPhotoSets=" + featuredPhotoSets +
                ", rootGroup=" + rootGroup +
                ", referralCode='" + referralCode + '\'' +
                ", expiresOn=" + expiresOn +
                ", balance=" + balance +
                ", domainName='" + domainName + '\'' +
                ", storageQuota=" + storageQuota +
                ", photoBytesQuota=" + photoBytesQuota +
                ", videoBytesQuota=" + videoBytesQuota +
                ", videoDurationQuota=" + videoDurationQuota +
                ", hierarchyCn=" + hierarchyCn +
                ", homepageUrl='" + homepageUrl + '\'' +
                ", RawStorageOptedIn=" + RawStorageOptedIn +
                ", RawStorageOptInUrl='" + RawStorageOptInUrl + '\'' +
                '}';
    }

    /**
     * Returns the fixed type name that ZenfolioObject requires; the literal matches the class name
     * but is not derived from it, so a rename must update it by hand.
     */
    @Override
    public String getObjectType() {
        return "User";
    }
}
