/*
 * Carries a new title, caption and custom reference for a group, written under the Title, Caption
 * and CustomReference keys. Unknown keys are skipped when it is read back.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupUpdater {

	@JsonProperty("Title")
	private String title;

	@JsonProperty("Caption")
	private String caption;

	@JsonProperty("CustomReference")
	private String customReference;

	public GroupUpdater() {
	}

	/**
	 * Copies only title and caption, through package-level field access. customReference has no
	 * counterpart on Group and stays null until it is set.
	 */
	public GroupUpdater(Group group) {
		this.title = group.title;
		this.caption = group.caption;
	}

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

	@Override
	public String toString() {
		return "GroupUpdater{" +
				"title='" + title + '\'' +
				", caption='" + caption + '\'' +
				", customReference='" + customReference + '\'' +
				'}';
	}
}
