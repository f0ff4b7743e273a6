/*
 * Mutable holder for one media file found on the device. Each attribute is set and read through
 * its own setter and getter, and nothing is checked or derived. Until its setter is called, a
 * field keeps the Java default: 0 for the numbers and null for the objects.
 */
package com.draroza.zenfolio.core;

import android.net.Uri;

import java.util.Date;

/**
 * A local media file (image or video) on the device.
 */
public class MediaInfo {

    private long id;
    private String name;
    private int width;
    private int height;
    /**
     * This is separate from width and height, and setting one does not update the other, so
     * callers must keep the three consistent themselves.
     */
    private String resolution;
    private String mimeType;
    /**
     * Both path and uri can locate the same file, and this class never derives either one from the
     * other.
     */
    private String path;
    private Uri uri;
    private Date dateCreated;
    private long size;
    /**
     * Stays null until setType is called, so readers that branch on image or video must handle a
     * missing type.
     */
    private MediaType type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public MediaType getType() {
        return type;
    }

    public void setType(MediaType type) {
        this.type = type;
    }
}
