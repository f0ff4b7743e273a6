/*
 * Builds a fixed table from EXIF tag id to display name once, in a static initializer, and answers
 * lookups by id through getExifTag. Each entry wraps its name in an ExifTagInfo. An id outside the
 * table yields null, so callers must handle a missing entry.
 */
package com.draroza.zenfolio.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Readable names of the EXIF tags a photo's ExifTags carry, by tag id.
 */
public class ExifHelper {

    /**
     * Filled only by the static block during class initialization and not changed afterwards, so
     * every lookup sees the full table.
     */
    private static final Map<Integer, ExifTagInfo> TAGS = new HashMap<Integer, ExifTagInfo>();

    static {
        add(0x010F, "Make");
        add(0x0110, "Model");
        add(0x0112, "Orientation");
        add(0x0131, "Software");
        add(0x0132, "Date/Time");
        add(0x013B, "Artist");
        add(0x8298, "Copyright");
        add(0x829A, "Exposure Time");
        add(0x829D, "F-Number");
        add(0x8822, "Exposure Program");
        add(0x8827, "ISO Speed");
        add(0x9003, "Date/Time Original");
        add(0x9004, "Date/Time Digitized");
        add(0x9201, "Shutter Speed");
        add(0x9202, "Aperture");
        add(0x9204, "Exposure Bias");
        add(0x9205, "Max Aperture");
        add(0x9207, "Metering Mode");
        add(0x9208, "Light Source");
        add(0x9209, "Flash");
        add(0x920A, "Focal Length");
        add(0xA002, "Image Width");
        add(0xA003, "Image Height");
        add(0xA402, "Exposure Mode");
        add(0xA403, "White Balance");
        add(0xA405, "Focal Length (35mm)");
        add(0xA406, "Scene Capture Type");
        add(0xA434, "Lens Model");
    }

    /**
     * A repeated id would replace the earlier name, since HashMap.put overwrites the existing
     * entry.
     */
    private static void add(int id, String displayName) {
        TAGS.put(id, new ExifTagInfo(displayName));
    }

    /**
     * @return the tag's info, or null for an id that is not in the table
     */
    public static ExifTagInfo getExifTag(int id) {
        return TAGS.get(id);
    }

    /**
     * Holds only the display name. Its constructor is package-private, so code outside this
     * package cannot create one.
     */
    public static class ExifTagInfo {
        private final String displayName;

        ExifTagInfo(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}
