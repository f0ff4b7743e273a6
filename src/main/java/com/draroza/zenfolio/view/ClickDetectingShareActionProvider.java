/*
 * Reports the share UI's visibility to one optional listener. It sends true each time the provider
 * prepares the submenu of share targets, and false when the user picks a target. Closing the list
 * without a pick sends nothing, so a listener can see true with no later false.
 */
package com.draroza.zenfolio.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.ShareActionProvider;
import android.view.SubMenu;

/**
 * A ShareActionProvider that tells its host when its list of share targets opens and when it
 * closes with a chosen target.
 */
public class ClickDetectingShareActionProvider extends ShareActionProvider {

    public interface OnShareUIVisibilityChangeListener {
        void onShareUIVisibilityChange(boolean visible);
    }

    private OnShareUIVisibilityChangeListener mListener;

    public ClickDetectingShareActionProvider(Context context) {
        super(context);
        // Installed in the constructor; setting another OnShareTargetSelectedListener on this
        // provider later would replace it and stop the false notices.
        setOnShareTargetSelectedListener(new OnShareTargetSelectedListener() {
            @Override
            public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                notifyVisibility(false);
                return false;
            }
        });
    }

    public void setOnShareUIVisibilityChangeListener(OnShareUIVisibilityChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        super.onPrepareSubMenu(subMenu);
        // Sent after the superclass has filled the submenu, on each preparation of the share list.
        notifyVisibility(true);
    }

    private void notifyVisibility(boolean visible) {
        // With no listener set, notices are dropped.
        if (mListener != null) {
            mListener.onShareUIVisibilityChange(visible);
        }
    }
}
