/*
 * Media kinds; generateThumbnailBitmap decodes only IMAGE and VIDEO, returning null otherwise.
 */
package com.draroza.zenfolio.core;

public enum MediaType {
	IMAGE,
	VIDEO,
	MediaType,
	UNKNOWN;
	
}
