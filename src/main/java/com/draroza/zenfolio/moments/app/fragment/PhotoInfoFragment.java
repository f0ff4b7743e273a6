/*
 * Lists information entries for a photo. onCreateView creates the list and its adapter.
 * onActivityCreated then initializes the adapter with the photo info provider and image loader
 * from the host activity, but only when the host implements the nested
 * PhotoInfoFragmentDataProvider interface. Tapping an entry marked clickable opens its description
 * text as an address through the base activity. Entries that are not clickable ignore taps.
 */
package com.draroza.zenfolio.moments.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.adapter.PhotoInfoAdapter;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.core.InfoItem;
import com.draroza.zenfolio.moments.app.core.PhotoInfoProvider;

public class PhotoInfoFragment extends BaseMomentsFragment {

    private PhotoInfoAdapter mPhotoInfoAdapter;

    private ListView mListViewInfo;

    /* Lifecycle events. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_info, container, false);

        mListViewInfo = (ListView)view.findViewById(R.id.listViewInfo);

        mPhotoInfoAdapter = new PhotoInfoAdapter(inflater);

        mListViewInfo.setAdapter(mPhotoInfoAdapter);

        mListViewInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                // The cast assumes every row holds an InfoItem. For clickable entries, the
                // description text itself is passed on as the address to open.
                InfoItem infoItem = (InfoItem) adapterView.getItemAtPosition(i);

                if(infoItem.isClickable()) {

                    final String description = infoItem.getDescription().toString();

                    getBaseActivity().showUrl(description);
                }
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /* Get the photo info provider and image loader from the activity. */
        FragmentActivity myActivity = getActivity();

        // If the host does not implement the interface, the adapter is never initialized here.
        if(myActivity instanceof PhotoInfoFragmentDataProvider) {
            PhotoInfoFragmentDataProvider dataProvider = (PhotoInfoFragmentDataProvider)myActivity;

            PhotoInfoProvider photoInfoProvider = dataProvider.getPhotoInfoProvider();

            ImageLoader imageLoader = dataProvider.getImageLoader();

            mPhotoInfoAdapter.initialize(photoInfoProvider, imageLoader);
        }

        onUpdateView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onUpdateView() {

    }

    /**
     * The host activity implements this so the fragment can reach the photo's info provider and
     * the shared image loader.
     */
    public interface PhotoInfoFragmentDataProvider {
        public PhotoInfoProvider getPhotoInfoProvider();

        public ImageLoader getImageLoader();
    }
}
