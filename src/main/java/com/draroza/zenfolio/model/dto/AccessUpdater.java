/*
 * Carries a change of access settings to be written as JSON: type, mask, viewers, a password and
 * the derived flag, each under its capitalized key. An instance starts either empty, with every
 * field null, or seeded from an AccessDescriptor read earlier. Setters then adjust single fields
 * before the object is sent.
 */
package com.draroza.zenfolio.model.dto;

import com.draroza.zenfolio.jackson.AccessMaskDeserializer;
import com.draroza.zenfolio.jackson.AccessMaskSerializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.EnumSet;

public class AccessUpdater {

	@JsonProperty("AccessType")
	private AccessType accessType;

	/**
	 * Both a serializer and a deserializer are set here, so the mask goes through the same custom
	 * conversion in each direction.
	 */
	@JsonProperty("AccessMask")
	@JsonSerialize(using = AccessMaskSerializer.class)
	@JsonDeserialize(using = AccessMaskDeserializer.class)
	private EnumSet<AccessMask> accessMask;

	@JsonProperty("Viewers")
	private String[] viewers;

	@JsonProperty("Password")
	private String password;

	/**
	 * Boxed, unlike the primitive in AccessDescriptor, so it can hold null; the no-argument
	 * constructor leaves it null, while the copying constructor always fills it through
	 * autoboxing.
	 */
	@JsonProperty("IsDerived")
	private Boolean isDerived;

	public AccessUpdater() {
	}

	/**
	 * Realm id, expiry and password are not carried over; the descriptor holds only the password
	 * hint, which is no password. The mask set and viewers array are shared by reference, so
	 * changing one also changes the descriptor's.
	 */
	public AccessUpdater(AccessDescriptor accessDescriptor) {
		this.accessMask = accessDescriptor.accessMask;
		this.accessType = accessDescriptor.accessType;
		this.viewers = accessDescriptor.viewers;
		this.isDerived = accessDescriptor.isDerived;
	}

	public void setAccessMask(EnumSet<AccessMask> accessMask) {
		this.accessMask = accessMask;
	}

	public EnumSet<AccessMask> getAccessMask() {
		return accessMask;
	}

	public void setAccessType(AccessType accessType) {
		this.accessType = accessType;
	}

	public AccessType getAccessType() {
		return accessType;
	}

	public void setViewers(String[] viewers) {
		this.viewers = viewers;
	}

	public String[] getViewers() {
		return viewers;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public void setIsDerived(Boolean isDerived) {
		this.isDerived = isDerived;
	}

	public Boolean getIsDerived() {
		return isDerived;
	}

	@Override
	public String toString() {
		// viewers prints as the array's identity hash, not its contents.
		return "AccessUpdater{" +
				"accessMask=" + accessMask +
				", accessType=" + accessType +
				", viewers=" + viewers +
				", password='" + password + '\'' +
				", isDerived=" + isDerived +
				'}';
	}
}
