/*
 * Describes a stored file read from JSON: its id, pixel width and height, a sequence string, MIME
 * type and the two URL parts UrlCore and UrlHost. Unknown keys are ignored during the read.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Implements Serializable without declaring a serialVersionUID, so the JVM computes one from the
 * class structure, and adding or changing a field alters it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class File extends ZenfolioObject implements Serializable {

	@JsonProperty("Id")
	long id;

	/**
	 * Plain ints, so a missing dimension reads as 0 rather than null.
	 */
	@JsonProperty("Width")
	int width;

	@JsonProperty("Height")
	int height;

	@JsonProperty("Sequence")
	String sequence;

	@JsonProperty("MimeType")
	String mimeType;

	/**
	 * The URL is held as two separate strings; this class never joins them.
	 */
	@JsonProperty("UrlCore")
	String urlCore;

	@JsonProperty("UrlHost")
	String urlHost;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getUrlCore() {
		return urlCore;
	}

	public void setUrlCore(String urlCore) {
		this.urlCore = urlCore;
	}

	public String getUrlHost() {
		return urlHost;
	}

	public void setUrlHost(String urlHost) {
		this.urlHost = urlHost;
	}

	@Override
	public String toString() {
		return "File{" +
				"id=" + id +
				", width=" + width +
				", height=" + height +
				", sequence='" + sequence + '\'' +
				", mimeType='" + mimeType + '\'' +
				", urlCore='" + urlCore + '\'' +
				", urlHost='" + urlHost + '\'' +
				'}';
	}

	/**
	 * Returns the literal File as this class's object type.
	 */
	@Override
	public String getObjectType() {
		return "File";
	}

}
