/*
 * Lists the flags that can make up an access mask; AccessDescriptor and AccessUpdater hold them as
 * an EnumSet that AccessMaskDeserializer and AccessMaskSerializer convert.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum AccessMask {
			/**
			 * Constant order fixes ordinal() and the iteration order of any EnumSet, so inserting
			 * or reordering constants changes both.
			 */
			None, HideDateCreated, HideDateModified, HideDateTaken, HideMetaData, HideUserStats, HideVisits,

			NoCollections, NoPrivateSearch, NoPublicSearch, NoRecentList,

			ProtectExif, ProtectXXLarge, ProtectExtraLarge, ProtectLarge, ProtectMedium, ProtectOriginals, ProtectGuestbook,

			NoPublicGuestbookPosts, NoPrivateGuestbookPosts, NoAnonymousGuestbookPosts,

			ProtectComments, NoPublicComments, NoPrivateComments, NoAnonymousComments,

			PasswordProtectOriginals,

			IncludeRawFilesWithOriginals, UnprotectCover, ProtectAll
}
