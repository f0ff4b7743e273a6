package com.draroza.zenfolio.view;

import android.content.Context;
import android.support.v7.widget.ShareActionProvider;

/**
 * A ShareActionProvider for the photo screen's share item.
 */
public class ClickDetectingShareActionProvider extends ShareActionProvider {

    public ClickDetectingShareActionProvider(Context context) {
        super(context);
    }
}
