/*
 * Pairs an int code with a display name, bound to the Code and DisplayName JSON keys, with unknown
 * keys skipped.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Category {

	@JsonProperty("Code")
	private int code;

	@JsonProperty("DisplayName")
	private String displayName;

	public Category() {
	}

	/**
	 * Copy constructor; both fields are an int and an immutable String, so the copy shares nothing
	 * that can change under it.
	 */
	public Category(Category template) {
		this.code = template.code;
		this.displayName = template.displayName;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Sets both fields at once, without going through the setters.
	 */
	public Category(int code, String displayName) {
		this.code = code;
		this.displayName = displayName;
	}

	@Override
	public String toString() {
		return "Category{" +
				"code=" + code +
				", displayName='" + displayName + '\'' +
				'}';
	}
}
