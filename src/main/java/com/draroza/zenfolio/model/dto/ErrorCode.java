/*
 * Lists error codes as E_-prefixed upper-case constants, split over three lines only for length;
 * their order sets each constant's ordinal.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum ErrorCode {
			E_ACCOUNTLOCKED, E_CONNECTIONISNOTSECURE, E_DUPLICATEEMAIL, E_DUPLICATELOGINNAME, E_INVALIDCREDENTIALS,
			E_INVALIDFILEFORMAT, E_INVALIDPARAM, E_FILESIZEQUOTAEXCEEDED, E_NOSUCHOBJECT, E_NOTAUTHENTICATED,
			E_NOTAUTHORIZED, E_STORAGEQUOTAEXCEEDED, E_UNSPECIFIEDERROR,
}
