/*
 * Lists the kinds of access that AccessDescriptor and AccessUpdater carry in their AccessType key.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum AccessType {
			Private, Public, UserList, Password,
}
