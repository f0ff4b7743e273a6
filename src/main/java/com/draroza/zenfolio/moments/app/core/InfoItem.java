/*
 * Unchanging title-and-description row with a clickable flag, built only through create() because
 * the constructor is private.
 */
package com.draroza.zenfolio.moments.app.core;

public class InfoItem {
    /**
     * CharSequence lets callers pass styled text as well as plain strings.
     */
    private CharSequence title, description;
    private boolean isClickable;

    private InfoItem(CharSequence title, CharSequence description, boolean isClickable) {
        this.title = title;
        this.description = description;
        this.isClickable = isClickable;

    }

    public static InfoItem create(CharSequence title, CharSequence description, boolean isClickable) {
        return new InfoItem(title, description, isClickable);
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getDescription() {
        return description;
    }

    public boolean isClickable() {
        return isClickable;
    }
}
