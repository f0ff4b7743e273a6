package com.draroza.zenfolio.core;

// Summary:
// Zenfolio photo sizes.
public enum ThumbnailType {
	// Summary:
	// Small photo thumbnail.
	SMALL_THUMBNAIL(0),

	// Summary:
	// Square thumbnail.
	SQUARE_THUMBNAIL(1),

	// Summary:
	// Small photo.
	SMALL(2),

	// Summary:
	// Medium photo.
	MEDIUM(3),

	// Summary:
	// Large photo.
	LARGE(4),

	// Summary:
	// Extra large and original size photo. For photos where the dimensions of
	// the original photo are less than
	// the dimensions of XLarge, the original photo is returned, not an upsized
	// version.
	X_LARGE(5),

	// Summary:
	// Extra, extra, larger photo. For photos where the dimensions of the
	// original photo are less than
	// the dimensions of XXLarge, the original photo is returned, not an upsized
	// version.
	XX_LARGE(6),

	// Summary:
	// Medium photo thumbnail.
	MEDIUM_THUMBNAIL(10),

	// Summary:
	// Large photo thumbnail.
	LARGE_THUMBNAIL(11),

	// Summary:
	// Used only for VideoHive, this is a larger custom thumbnail for users.
	USER_LARGE_THUMBNAIL(50),

	// Summary:
	// Used only for VideoHive, this is a smaller custom thumbnail for users.
	USER_SMALL_THUMBNAIL(51),

	// Summary:
	// This is not a valid thumbnail URL for this API, however the Zenfolio logo
	// URL can be used as thumbnail if
	// you use the Compact URL as the host, such as:
	// "{UrlHost}logo/{LogoToken}-L" or "{UrlHost}logo/{LogoToken}-LT"
	LOGO_COMPACT(77),

	// Summary:
	// This is not a valid thumbnail URL for this API, however the Zenfolio logo
	// URL can be used as thumbnail if
	// you use the Compact URL as the host, such as:
	// "{UrlHost}logo/{LogoToken}-LT"
	LOGO_COMPACT_THUMBNAIL(78),

	// Summary:
	// Photo video thumbnail for a video that is 1920x1080 or less in size.
	VIDEO_1080P_THUMBNAIL(200),

	// Summary:
	// Photo video thumbnail for a video that is 1280x720 or less in size.
	VIDEO_720P_THUMBNAIL(210),
	
	// Summary:
	// Photo video thumbnail for a video that is 640x480 or less in size.
	VIDEO_480P_THUMBNAIL(215),

	// Summary:
	// Photo video thumbnail for a video that is 480x360 or less in size.
	VIDEO_360P_THUMBNAIL(220),

	// Summary:
	// This is a large photo video thumbnail. The photo is frame of the video at
	// 10 seconds, or 25% of the duration
	// for videos whose duration is less than 40 seconds. This value is intended
	// to be used in a grid format,
	// choose this value when displaying a collection of videos at the
	// collection
	// level, not for a single video.
	VIDEO_POSTER_FRAME_THUMBNAIL(250),

	// Summary:
	// Full-sized original photo, possibly including Zenfolio copyright
	// watermark.
	FULL_SIZE(999);

	/**
	 * Size code appended to photo URLs as "-" + value, e.g. LARGE gives "-4". Codes are not
	 * contiguous and declaration order is not size order, so compare sizes explicitly rather than
	 * by ordinal. ImageHelper never puts FULL_SIZE's code into a URL; it returns the original URL
	 * or no suffix instead.
	 */
	private final int value;

	private ThumbnailType(int v) {
		value = v;
	}

	public int value() {
		return value;
	}
}
