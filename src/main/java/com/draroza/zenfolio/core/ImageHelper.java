/*
 * Builds remote photo URLs for a requested size, picks that size from screen or view dimensions
 * and an access mask, and creates, rotates and saves local thumbnails. Size choice has two layers:
 * ThumbnailType thresholds in getImageThumbnailType, getThumbnailInfo(View) and
 * determineThumbnailType, and ThumbnailInfo entries taken from the static thumbnailTypes table by
 * position or by fit. The chosen type's value() becomes the URL size suffix. Two static caches
 * hold the first ThumbnailInfo computed from the screen and keep it for the life of the process.
 * Local thumbnails are decoded from a path, centre-cropped, scaled and rotated by their EXIF
 * orientation, then either returned or written as JPEG.
 */
package com.draroza.zenfolio.core;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.draroza.zenfolio.model.dto.AccessDescriptor;
import com.draroza.zenfolio.model.dto.AccessMask;
import com.draroza.zenfolio.model.dto.File;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.utils.DeviceInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;

public final class ImageHelper {

    private static final String TAG = ImageHelper.class.getCanonicalName();

    /**
     * Pairs a label and pixel size with a ThumbnailType. The getters feed the fit search in
     * getFullScreenThumbnailInfo2, while the setters and direct field writes change an entry in
     * place, which every later reader of that same object then sees.
     */
    public static final class ThumbnailInfo {
        private String name;

        private int width;

        private int height;

        private ThumbnailType type;

        public void setName(String name) {
            this.name = name;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public ThumbnailInfo(String name, int w, int h, ThumbnailType type) {
            this.name = name;
            this.width = w;
            this.height = h;
            this.type = type;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public ThumbnailType getType() {
            return type;
        }

        public void setType(ThumbnailType type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Fixed table ordered by non-decreasing width. getThumbnailInfo and getFullScreenThumbnailInfo
     * pick entries by position (3 to 8 and 4 to 7), so inserting or reordering entries changes
     * their results. Both the small and the medium thumbnail entries are 80x80.
     */
    private static ThumbnailInfo[] thumbnailTypes = initializeThumbnailTypes();

    /**
     * Grid-cell size computed on the first getThumbnailInfo(Context) call and returned from then
     * on, even for a different context or a rotated screen.
     */
    private static ThumbnailInfo thumbnailInfo = null;

    /**
     * Shared by getFullScreenThumbnailInfo and getFullScreenThumbnailInfo2: whichever runs first
     * fixes the result both return afterwards, since each computes only while this is null.
     */
    private static ThumbnailInfo fullScreenThumbnailInfo = null;

    /**
     * Returns null for a null photo. FULL_SIZE takes the photo's original URL unchanged; any other
     * type is built from the host, the path core, a dash plus the type's numeric value, and the
     * extension MimeTypeMap maps from the MIME type.
     */
    public static String getThumbnailPhotoUri(Photo photo, ThumbnailType thumbnailType) {
        if (photo != null) {
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String extension = mimeTypeMap.getExtensionFromMimeType(photo.getMimeType());

            String uri = (thumbnailType == ThumbnailType.FULL_SIZE)
                    ? photo.getOriginalUrl()
                    : String.format("http://%s%s%s.%s",
                            photo.getUrlHost(),
                            photo.getUrlCore(),
                            (thumbnailType != ThumbnailType.FULL_SIZE) ? "-" + thumbnailType.value()
                                    : "",
                            extension);
            return uri;
        } else {
            return null;
        }
    }

    /**
     * Same URL as getThumbnailPhotoUri plus a query carrying the photo's sequence as sn and its
     * URL token as tk; FULL_SIZE still returns the original URL with no query.
     */
    public static String getThumbnailPhotoUriWithSn(Photo photo, ThumbnailType thumbnailType) {
        if (photo != null) {
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String extension = mimeTypeMap.getExtensionFromMimeType(photo.getMimeType());

            String uri = (thumbnailType == ThumbnailType.FULL_SIZE)
                    ? photo.getOriginalUrl()
                    : String.format("http://%s%s%s.%s?sn=%s&tk=%s",
                            photo.getUrlHost(),
                            photo.getUrlCore(),
                            (thumbnailType != ThumbnailType.FULL_SIZE) ? "-" + thumbnailType.value()
                                    : "",
                            extension, photo.getSequence(), photo.getUrlToken());
            return uri;
        } else {
            return null;
        }
    }

    /**
     * Unlike the photo variants, a null type is accepted and, like FULL_SIZE, yields the URL with
     * no size suffix; a file never falls back to an original URL.
     */
    public static String getFileUri(File file, ThumbnailType thumbnailType) {
        if (file != null) {
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String extension = mimeTypeMap.getExtensionFromMimeType(file.getMimeType());

            String uri = String.format(
                    "http://%s%s%s.%s",
                    file.getUrlHost(),
                    file.getUrlCore(),
                    (thumbnailType != null && thumbnailType != ThumbnailType.FULL_SIZE) ? "-"
                            + thumbnailType.value() : "", extension);
            return uri;
        } else {
            return null;
        }
    }

    public static String getPhotoUri(Photo photo) {
        if (photo != null) {
            return photo.getOriginalUrl();
        } else {
            return null;
        }
    }

    private static ThumbnailInfo[] initializeThumbnailTypes() {
        return new ThumbnailInfo[] {
                new ThumbnailInfo("Square thumbnail", 60, 60, ThumbnailType.SQUARE_THUMBNAIL),
                new ThumbnailInfo("Small thumbnail", 80, 80, ThumbnailType.SMALL_THUMBNAIL),
                new ThumbnailInfo("Medium thumbnail", 80, 80, ThumbnailType.MEDIUM_THUMBNAIL),
                new ThumbnailInfo("Large thumbnail", 120, 120, ThumbnailType.LARGE_THUMBNAIL),
                new ThumbnailInfo("Small", 400, 400, ThumbnailType.SMALL),
                new ThumbnailInfo("Medium", 580, 450, ThumbnailType.MEDIUM),
                new ThumbnailInfo("Large", 800, 630, ThumbnailType.LARGE),
                new ThumbnailInfo("X-Large", 1100, 850, ThumbnailType.X_LARGE),
                new ThumbnailInfo("XX-Large", 1550, 960, ThumbnailType.XX_LARGE) };
    }

    /**
     * Maps the view's current height to a size by fixed pixel bands, e.g. 550 falls in the
     * under-600 band and gives LARGE. A view not yet laid out has height 0 and gets
     * LARGE_THUMBNAIL. No access mask is applied here.
     */
    public static ThumbnailType getThumbnailInfo(View view) {
        int viewHeight = view.getHeight();

        if (viewHeight <= 320) {
            return ThumbnailType.LARGE_THUMBNAIL;
        } else if (viewHeight < 480) {
            return ThumbnailType.SMALL;
        } else if (viewHeight < 500) {
            return ThumbnailType.MEDIUM;
        } else if (viewHeight < 600) {
            return ThumbnailType.LARGE;
        } else if (viewHeight < 800) {
            return ThumbnailType.X_LARGE;
        } else {
            return ThumbnailType.XX_LARGE;
        }
    }

    /**
     * Orders the screen sides so the longer one is passed as width; a 1080x1920 screen passes 1920
     * and, with no protection flags, gets XX_LARGE.
     */
    public static ThumbnailType getImageThumbnailType(Context context, EnumSet<AccessMask> accessMasks) {
        Point screenSize = DeviceInfo.getScreenSize(context);
        int screenMax = (screenSize.x > screenSize.y)
                ? screenSize.x : screenSize.y;
        int screenMin = (screenSize.x > screenSize.y)
                ? screenSize.y : screenSize.x;
        return getImageThumbnailType(screenMax, screenMin, accessMasks);
    }

    /**
     * Bands on the width value, then demotes the result for each protection flag that matches. A
     * null mask skips all demotion.
     */
    public static ThumbnailType getImageThumbnailType(int width, int height,
            EnumSet<AccessMask> accessMasks) {
        ThumbnailType thumbnailType = null;

        if (width <= 80) {
            thumbnailType = ThumbnailType.SMALL_THUMBNAIL;
        } else if (width <= 400) {
            thumbnailType = ThumbnailType.SMALL;
        } else if (width < 580) {
            thumbnailType = ThumbnailType.MEDIUM;
        } else if (width < 800) {
            thumbnailType = ThumbnailType.LARGE;
        } else if (width < 1100) {
            thumbnailType = ThumbnailType.X_LARGE;
        } else if (width < 1550) {
            thumbnailType = ThumbnailType.XX_LARGE;
        } else {
            thumbnailType = ThumbnailType.XX_LARGE;
        }

        // The four checks run in sequence from largest to smallest, so demotions chain: XX_LARGE
        // with both ProtectXXLarge and ProtectExtraLarge ends at LARGE.
        if (thumbnailType == ThumbnailType.XX_LARGE && accessMasks != null) {
            if (accessMasks.contains(AccessMask.ProtectXXLarge)) {
                thumbnailType = ThumbnailType.X_LARGE;
            }
        }
        if (thumbnailType == ThumbnailType.X_LARGE && accessMasks != null) {
            if (accessMasks.contains(AccessMask.ProtectExtraLarge)) {
                thumbnailType = ThumbnailType.LARGE;
            }
        }
        if (thumbnailType == ThumbnailType.LARGE && accessMasks != null) {
            if (accessMasks.contains(AccessMask.ProtectLarge)) {
                thumbnailType = ThumbnailType.MEDIUM;
            }
        }
        if (thumbnailType == ThumbnailType.MEDIUM && accessMasks != null) {
            if (accessMasks.contains(AccessMask.ProtectMedium)) {
                thumbnailType = ThumbnailType.SMALL;
            }
        }

        return thumbnailType;
    }

    /**
     * Recursive form of the same demotion chain, starting one step higher. Originals drop to
     * XX_LARGE when either original flag is set. descriptor and its mask must not be null,
     * and types outside the chain come back unchanged.
     */
    public static ThumbnailType determineThumbnailType(AccessDescriptor descriptor,
            ThumbnailType type) {
        EnumSet<AccessMask> accessMask = descriptor.getAccessMask();
        if (type == ThumbnailType.FULL_SIZE) {
            if (accessMask.contains(AccessMask.ProtectOriginals)
                    || accessMask.contains(AccessMask.PasswordProtectOriginals)) {
                // Each recursive call re-checks the next level down, so FULL_SIZE with
                // ProtectOriginals and ProtectXXLarge comes back as X_LARGE; recursion is at most
                // five calls deep.
                type = determineThumbnailType(descriptor, ThumbnailType.XX_LARGE);
            }
        } else if (type == ThumbnailType.XX_LARGE) {
            if (accessMask.contains(AccessMask.ProtectXXLarge)) {
                type = determineThumbnailType(descriptor, ThumbnailType.X_LARGE);
            }
        } else if (type == ThumbnailType.X_LARGE) {
            if (accessMask.contains(AccessMask.ProtectExtraLarge)) {
                type = determineThumbnailType(descriptor, ThumbnailType.LARGE);
            }
        } else if (type == ThumbnailType.LARGE) {
            if (accessMask.contains(AccessMask.ProtectLarge)) {
                type = determineThumbnailType(descriptor, ThumbnailType.MEDIUM);
            }
        } else if (type == ThumbnailType.MEDIUM) {
            if (accessMask.contains(AccessMask.ProtectMedium)) {
                type = determineThumbnailType(descriptor, ThumbnailType.SMALL);
            }
        }
        return type;
    }

    /**
     * Picks a table entry from the shorter screen side and returns a copy sized as a square grid
     * cell, a third of that side less 4 pixels.
     */
    public static ThumbnailInfo getThumbnailInfo(Context context) {

        if (thumbnailInfo == null) {
            Point screenSize = DeviceInfo.getScreenSize(context);
            int screenMin = (screenSize.x > screenSize.y)
                    ? screenSize.y : screenSize.x;

            if (screenMin <= 320) {
                thumbnailInfo = thumbnailTypes[3];
            } else if (screenMin < 480) {
                thumbnailInfo = thumbnailTypes[4];
            } else if (screenMin < 600) {
                thumbnailInfo = thumbnailTypes[5];
            } else if (screenMin < 800) {
                thumbnailInfo = thumbnailTypes[6];
            } else if (screenMin < 1100) {
                thumbnailInfo = thumbnailTypes[7];
            } else {
                thumbnailInfo = thumbnailTypes[8];
            }

            // The cell dimensions go on a copy of the table entry, so the shared entry keeps its
            // own size for the full-screen lookups.
            thumbnailInfo = new ThumbnailInfo(thumbnailInfo.getName(), 0, 0, thumbnailInfo.getType());
            // For a 1080-pixel short side: 1080 is under 1100, so the X-Large entry is copied and
            // the cell becomes 1080 / 3 - 4 = 356 pixels square.
            thumbnailInfo.width = screenMin / 3 - 4;
            thumbnailInfo.height = thumbnailInfo.width;
        }

        return thumbnailInfo;
    }

    /**
     * Picks by the shorter screen side with inclusive bounds, e.g. 720 is at most 900 and gives
     * the Large entry (800x630). The table object itself is returned, not a copy, so changing it
     * changes the table.
     */
    public static ThumbnailInfo getFullScreenThumbnailInfo(Context context) {
        if (fullScreenThumbnailInfo == null) {
            Point screenSize = DeviceInfo.getScreenSize(context);
            int screenMin = (screenSize.x > screenSize.y)
                    ? screenSize.y : screenSize.x;

            if (screenMin <= 400) {
                fullScreenThumbnailInfo = thumbnailTypes[4];
            } else if (screenMin <= 600) {
                fullScreenThumbnailInfo = thumbnailTypes[5];
            } else if (screenMin <= 900) {
                fullScreenThumbnailInfo = thumbnailTypes[6];
            } else {
                fullScreenThumbnailInfo = thumbnailTypes[7];
            }
        }
        return fullScreenThumbnailInfo;
    }

    /**
     * Chooses the first table entry at least as large as the screen in both directions, with the
     * longer side matched against width. On 480x800, Large (800x630) is the first to fit; on
     * 1080x1920 nothing reaches 1920, so the Large default set before the loop stays.
     */
    public static ThumbnailInfo getFullScreenThumbnailInfo2(Context context) {
        if (fullScreenThumbnailInfo == null) {
            Point screenSize = DeviceInfo.getScreenSize(context);
            int screenMax = (screenSize.x > screenSize.y)
                    ? screenSize.x : screenSize.y;
            int screenMin = (screenSize.x > screenSize.y)
                    ? screenSize.y : screenSize.x;

            fullScreenThumbnailInfo = thumbnailTypes[6];
            for (ThumbnailInfo info : thumbnailTypes) {
                if (info.getWidth() >= screenMax && info.getHeight() >= screenMin) {
                    fullScreenThumbnailInfo = info;
                    break;
                }
            }
        }
        return fullScreenThumbnailInfo;
    }

    /**
     * Names the file from the current local time to the second with a .jpg extension, so two calls
     * within the same second produce the same name.
     */
    public static String generateImageFileName() {
        Date dt = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        String dateString = formatter.format(dt);

        return String.format("%s.%s", dateString, "jpg");
    }

    @SuppressWarnings("deprecation")
    public static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Dispatches on media type; any type other than VIDEO or IMAGE yields null, as does a failure
     * in either generator.
     */
    public static Bitmap generateThumbnailBitmap(String selectedImagePath, MediaType mediaType,
            int width, int height) {
        Bitmap bitmap;
        if (mediaType == MediaType.VIDEO) {
            bitmap = generateVideoThumbnailBitmap(selectedImagePath, width, height);
        } else if (mediaType == MediaType.IMAGE) {
            bitmap = generatePhotoThumbnailBitmap(selectedImagePath, width, height);
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Extracts a frame at the platform's MINI_KIND size and can return null when no frame can be
     * read.
     */
    static Bitmap generateVideoThumbnailBitmap(String selectedImagePath, int width, int height) {
        return ThumbnailUtils.createVideoThumbnail(selectedImagePath,
                MediaStore.Video.Thumbnails.MINI_KIND);
    }

    /**
     * Two-pass decode: read the dimensions, subsample, crop the centre square, scale to the
     * requested size, then rotate by EXIF orientation. Any exception, including division by a zero
     * requested size, is logged and gives null.
     */
    static Bitmap generatePhotoThumbnailBitmap(String selectedImagePath, int width, int height) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // With inJustDecodeBounds the decoder fills only outWidth and outHeight and returns
            // null, which is why the null test below leads into the real decode.
            bounds.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(selectedImagePath, bounds);
            if (bitmap == null) {
                int originalWidth = bounds.outWidth;
                int originalHeight = bounds.outHeight;

                int originalSize = (originalWidth > originalHeight) ? originalHeight
                        : originalWidth;
                int requestedSize = (width > height) ? height : width;
                int inSampleSize = 1;

                // Subsample by the ratio of short sides: a 4000x3000 original asked for 200x200
                // gives 3000 / 200 = 15. Originals no larger than the request decode with a sample
                // size of 1.
                if (originalSize > requestedSize) {
                    inSampleSize = originalSize / requestedSize;
                }

                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = inSampleSize;

                bitmap = BitmapFactory.decodeFile(selectedImagePath, opts);
                if (bitmap != null) {
                    int currentBitmapWidth = bitmap.getWidth();
                    int currentBitmapHeight = bitmap.getHeight();

                    Bitmap temp = null;

                    // Crop the centre square of the decoded image
                    if (originalWidth > originalHeight) {
                        // Landscape: the square side is the decoded height, starting half the
                        // difference in from the left, e.g. 500x375 starts at x = 250 - 187 = 63.
                        int cropStartPoint = currentBitmapWidth / 2 - currentBitmapHeight / 2;
                        temp = Bitmap.createBitmap(bitmap, cropStartPoint, 0, currentBitmapHeight,
                                currentBitmapHeight);
                    } else {

                        int cropStartPoint = currentBitmapHeight / 2 - currentBitmapWidth / 2;
                        temp = Bitmap.createBitmap(bitmap, 0, cropStartPoint, currentBitmapWidth,
                                currentBitmapWidth);
                    }

                    // Scaling the square to width by height stretches it when the request is not
                    // square; filtering is off.
                    bitmap = Bitmap.createScaledBitmap(temp, width, height, false);

                    // Orientation is read from the source file and applied after cropping and
                    // scaling, so a quarter turn also swaps the sides of a non-square result.
                    ExifInterface exif = new ExifInterface(selectedImagePath);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                    bitmap = adjustImageOrientation(bitmap, orientation);
                }

            }
        } catch (Exception e) {
            Log.e(TAG, "Exception while executing method: generateThumbnailBitmap: "
                    + e.getMessage());
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Turns EXIF orientations 3, 6 and 8 into 180, 90 and 270 degree rotations. Zero returns the
     * same bitmap; any other non-zero value, such as 1 or a mirrored code, goes through the
     * rotation call with no rotation.
     */
    public static Bitmap adjustImageOrientation(Bitmap bitmap, int orientationData) {
        if (orientationData != 0) {
            Matrix matrix = new Matrix();
            switch (orientationData) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    // 6 --> rotate 90 degrees
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    // it is upside-down, rotate 180 degrees
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    // 8 --> rotate 270 degrees
                    matrix.postRotate(270);
                    break;
            }

            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        } else {
            return bitmap;
        }
    }

    /**
     * Writes the centre-cropped, oriented thumbnail as JPEG at quality 90 to outputImagePath,
     * replacing any file there. Returns true only when decoding and compression both succeed;
     * exceptions are logged and give false.
     */
    public static boolean generateResizedImage(String selectedImagePath, String outputImagePath,
            int width, int height) {
        Bitmap bitmap = null;
        try {
            bitmap = generatePhotoThumbnailBitmap(selectedImagePath, width, height);
            if (bitmap != null) {
                java.io.File thumbnailFile = new java.io.File(outputImagePath);
                FileOutputStream out = new FileOutputStream(thumbnailFile);
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    out.flush();
                    out.close();
                    return true;
                }
                out.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception while executing method: generateThumbnailBitmap: "
                    + e.getMessage());
        }
        return false;
    }

    /**
     * Sets the bitmap as the system wallpaper; an IOException from WallpaperManager is logged and
     * returns false.
     */
    public static boolean setImageWallpaper(Context context, Bitmap bitmap) {
        WallpaperManager wpm = WallpaperManager.getInstance(context);
        try {
            wpm.setBitmap(bitmap);
            return true;
        } catch (IOException e) {
            Log.e(TAG,
                    "Exception while executing method: setImageWallpaper: "
                            + e.getMessage());
            return false;
        }
    }

    /**
     * Keeps the source file name under a new directory, e.g. /a/b/c.jpg with /t gives /t/c.jpg.
     * Returns null when the source file does not exist.
     */
    public static String getThumbnailImagePath(String imageFileFullPathName,
            String destinationPath) {
        java.io.File imagefile = new java.io.File(imageFileFullPathName);
        if (imagefile.exists()) {
            String fileName = imagefile.getName();
            return destinationPath + java.io.File.separatorChar + fileName;
        }
        return null;
    }

    /**
     * Creates missing parent folders, then writes JPEG at quality 90 whatever the path's
     * extension. Returns true only when compression succeeds; an IOException is logged and gives
     * false.
     */
    public static boolean storeBitmap(String imageFileFullPathName, Bitmap bitmapImage) {
        boolean result = false;
        try {
            java.io.File destImageFile = new java.io.File(imageFileFullPathName);
            java.io.File destFolder = new java.io.File(destImageFile.getParent());
            if (!destFolder.exists()) {
                destFolder.mkdirs();
            }

            FileOutputStream fos = new FileOutputStream(destImageFile);
            if (bitmapImage.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                fos.flush();
                fos.close();
                result = true;
            } else {
                fos.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "[ImageManager.addThumbnail] ERROR: " + e.getMessage());
        }

        return result;
    }

    /**
     * Asks the media scanner to index one path; with no MIME type the scanner infers the type from
     * the file, and with no callback the call returns without waiting.
     */
    public static void addPhotoToMediaScanner(Context context, String photoFullPathFileName) {
        MediaScannerConnection.scanFile(context, new String[] {
            photoFullPathFileName
        }, null, null);
    }

    /**
     * Decodes the whole file at full resolution with no subsampling or rotation; returns null when
     * the file cannot be decoded.
     */
    public static Bitmap loadBitmap(String photoFullPathFileName) {
        return BitmapFactory.decodeFile(photoFullPathFileName);
    }
}
