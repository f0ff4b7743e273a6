/*
 * Shows details of one photo in a dialog-style activity with an OK button that closes it.
 * PhotoInfoFragment gets the photo's info provider and the image loader by calling back into this
 * activity.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.core.PhotoInfoProvider;
import com.draroza.zenfolio.moments.app.fragment.PhotoInfoFragment;

public class PhotoInfoActivity extends DialogActivity implements PhotoInfoFragment.PhotoInfoFragmentDataProvider {

    public final static String PHOTO_ID = "photoId";
    private long mPhotoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_info);

        // A missing extra gives 0, which is passed on unchanged to getPhotoInfoProvider.
        mPhotoId = getIntent().getLongExtra(PHOTO_ID, 0);

        Button buttonOk = (Button)findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public PhotoInfoProvider getPhotoInfoProvider() {
        // Asks the application for a provider on each call, using the id read in onCreate.
        return getMyApplication().getPhotoInfoProvider(mPhotoId);
    }

    @Override
    public ImageLoader getImageLoader() {
        return getMyApplication().getImageLoader();
    }

}
