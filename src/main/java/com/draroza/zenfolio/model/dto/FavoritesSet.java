/*
 * Models a named set of favorite photos read from JSON. It carries the set's id and change number,
 * sharing details with date and sharer name, email and message, a title photo, the photos array
 * with its count, and a reviewed flag. Primitive fields read as 0 or false when their key is
 * absent, while object and string fields stay null. getObjectType returns the NAME constant.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FavoritesSet extends ZenfolioObject {
	/**
	 * A final constant that getObjectType returns, so the type name is defined in one place.
	 */
	public static final String NAME = "FavoritesSet";

	@JsonProperty("Id")
	private long id;

	@JsonProperty("ChangeNumber")
	private int changeNumber;

	@JsonProperty("Name")
	private String name;

	@JsonProperty("IsShared")
	private boolean isShared;

	/**
	 * Nested DateTime, so the Date is reached through getSharedOn().getValue(), and either level
	 * may be null.
	 */
	@JsonProperty("SharedOn")
	private DateTime sharedOn;

	@JsonProperty("SharerName")
	private String sharerName;

	@JsonProperty("SharerEmail")
	private String sharerEmail;

	@JsonProperty("SharerMessage")
	private String sharerMessage;

	@JsonProperty("TitlePhoto")
	private Photo titlePhoto;

	/**
	 * Read independently of PhotoCount; neither value is derived from the other in this class.
	 */
	@JsonProperty("Photos")
	private Photo[] photos;

	/**
	 * Plain int taken as sent, so it reads as 0 when the key is missing.
	 */
	@JsonProperty("PhotoCount")
	private int photoCount;

	@JsonProperty("IsReviewed")
	private boolean IsReviewed;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getChangeNumber() {
		return changeNumber;
	}

	public void setChangeNumber(int changeNumber) {
		this.changeNumber = changeNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isShared() {
		return isShared;
	}

	public void setShared(boolean shared) {
		isShared = shared;
	}

	public DateTime getSharedOn() {
		return sharedOn;
	}

	public void setSharedOn(DateTime sharedOn) {
		this.sharedOn = sharedOn;
	}

	public String getSharerName() {
		return sharerName;
	}

	public void setSharerName(String sharerName) {
		this.sharerName = sharerName;
	}

	public String getSharerEmail() {
		return sharerEmail;
	}

	public void setSharerEmail(String sharerEmail) {
		this.sharerEmail = sharerEmail;
	}

	public String getSharerMessage() {
		return sharerMessage;
	}

	public void setSharerMessage(String sharerMessage) {
		this.sharerMessage = sharerMessage;
	}

	public Photo getTitlePhoto() {
		return titlePhoto;
	}

	public void setTitlePhoto(Photo titlePhoto) {
		this.titlePhoto = titlePhoto;
	}

	public Photo[] getPhotos() {
		return photos;
	}

	public void setPhotos(Photo[] photos) {
		this.photos = photos;
	}

	public int getPhotoCount() {
		return photoCount;
	}

	public void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}

	public boolean isReviewed() {
		return IsReviewed;
	}

	public void setReviewed(boolean reviewed) {
		IsReviewed = reviewed;
	}

	@Override
	public String toString() {
		// titlePhoto and sharedOn print through their own toString, while photos prints only as
		// the array's identity hash.
		return "FavoritesSet{" +
				"id=" + id +
				", changeNumber=" + changeNumber +
				", name='" + name + '\'' +
				", isShared=" + isShared +
				", sharedOn=" + sharedOn +
				", sharerName='" + sharerName + '\'' +
				", sharerEmail='" + sharerEmail + '\'' +
				", sharerMessage='" + sharerMessage + '\'' +
				", titlePhoto=" + titlePhoto +
				", photoCount=" + photoCount +
				", photos=" + photos +
				", IsReviewed=" + IsReviewed +
				'}';
	}

	@Override
	public String getObjectType() {
		return NAME;
	}
}
