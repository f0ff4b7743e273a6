/*
 * Lists the downloads held by a Downloader that the host activity supplies. It offers per-item
 * retry and remove, an action that clears completed items, and one that cancels all pending ones.
 * The fragment registers as the downloader's listener in onActivityCreated and unregisters in
 * onDestroy. Most listener callbacks post to a Handler before touching the adapter, a single
 * visible row or the options menu. Each menu refresh recomputes which actions show and the
 * subtitle counts.
 */
package com.draroza.zenfolio.moments.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.adapter.DownloaderAdapter;
import com.draroza.zenfolio.moments.app.core.DialogHelper;
import com.draroza.zenfolio.moments.app.core.Downloader;
import com.draroza.zenfolio.moments.app.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing downloads
 */

public class DownloadFragment extends BaseMomentsFragment implements Downloader.OnDownloaderListener {

    /**
     * Tag handed to the adapter and used in onDestroyView to cancel the image loads started for
     * this list.
     */
    private static final String DOWNLOAD_FRAGMENT = "downloadFragment";

    // other members
    private ImageLoader mImageLoader;
    private Downloader mDownloader;
    /**
     * Binds to the looper of the thread that constructs the fragment. Runnables posted from
     * downloader callbacks therefore run on that thread, where views and the menu are changed.
     */
    private final Handler mHandler = new Handler();

    // views
    private ListView mViewDownloads;
    private DownloaderAdapter mDownloadAdapter;
    private View mEmptyView;

    // creates view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_download, container, false);

        mViewDownloads = (ListView)view.findViewById(R.id.viewDownloads);
        mEmptyView = view.findViewById(android.R.id.empty);
        // ListView shows this view automatically whenever the adapter reports no items.
        mViewDownloads.setEmptyView(mEmptyView);

        mDownloadAdapter = new DownloaderAdapter(DOWNLOAD_FRAGMENT, new DownloaderAdapter.OnDownloadAdapterItemOptionsListener() {
            @Override
            public void onDownloadItemRetry(Downloader.DownloadObject downloadObject, int position) {
                // Both row actions delegate to mDownloader, which is set only in
                // onActivityCreated. They rely on that having run with a providing host.
                mDownloader.retryDownload(downloadObject);
            }

            @Override
            public void onDownloadItemRemove(Downloader.DownloadObject downloadObject, int position) {
                mDownloader.cancelDownload(downloadObject);
            }
        });
        mViewDownloads.setAdapter(mDownloadAdapter);

        mViewDownloads.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = parent.getItemAtPosition(position);
                if (object instanceof Downloader.DownloadObject) {
                    Downloader.DownloadObject downloadObject = (Downloader.DownloadObject) object;
                    if (downloadObject != null) {
                        downloadObject.getDownloadedFile();
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops pending image loads for this tag so they do not deliver into rows whose views are
        // gone.
        mImageLoader.cancelLoad(DOWNLOAD_FRAGMENT);
    }

    /**
     * Creates new instance
     */
    public static Fragment newInstance() {
        return new DownloadFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are never
        // invoked.
        setHasOptionsMenu(true); // has menu

        FragmentActivity parentActivity = getActivity();
        if (parentActivity instanceof DownloadFragment.DownloadFragmentDataProvider) {
            DownloadFragment.DownloadFragmentDataProvider downloadFragmentDataProvider = (DownloadFragment.DownloadFragmentDataProvider)parentActivity;
            // The downloader and image loader come from the host and are shared with the adapter.
            // Registration here pairs with the unregister call in onDestroy.
            mDownloader = downloadFragmentDataProvider.getDownloader();
            mImageLoader = downloadFragmentDataProvider.getImageLoader();
            mDownloadAdapter.setDownloader(mDownloader, mImageLoader);
            mDownloader.registerOnUpdateListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDownloader.unregisterOnUpdateListener(this);
    }

    /*************************************************
     * Action bar menu handling
     *************************************************/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflated before calling super so the base class tints and fonts these items too.
        inflater.inflate(R.menu.fragment_download, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        final MenuItem acceptItem = menu.findItem(R.id.menu_accept);
        final MenuItem cancelAllItem = menu.findItem(R.id.menu_cancel_all);
        // count comes from the adapter and activeDownloads from the downloader. Accept shows when
        // anything is listed; Cancel all shows only while something is still pending.
        final int count = mDownloadAdapter.getDownloadCount();
        final int activeDownloads = mDownloader.getPendingDownloadCount();

        acceptItem.setVisible(count > 0);
        cancelAllItem.setVisible(count > 0 && activeDownloads > 0);

        setActionBarTitle(R.string.download);
        // The subtitle shows non-pending items over the total. For example, 5 listed with 2
        // pending gives 3/5.
        setActionBarSubtitle((count - activeDownloads) + "/" + count);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_accept) {
            onMenuAccept();
            return true;
        } else if (item.getItemId() == R.id.menu_cancel_all) {
            onMenuCancelAll();
            return true;
        }
        return false;
    }

    /**
     * Remove all complete downloads
     */
    private void onMenuAccept() {
        List<Downloader.DownloadObject> completedDownloads = new ArrayList<>();

        // Scans the downloader's items and keeps those in the COMPLETED state, skipping anything
        // that is not a DownloadObject.
        for (int i = 0; i < mDownloader.getItemCount(); ++i) {
            Object object = mDownloader.getItem(i);
            if (object instanceof Downloader.DownloadObject) {
                Downloader.DownloadObject downloadObject = (Downloader.DownloadObject) object;
                if (downloadObject.getState() == Downloader.DownloadObject.State.COMPLETED) {
                    completedDownloads.add(downloadObject);
                }
            }
        }

        if (!completedDownloads.isEmpty()) {
            // Completed items are removed through cancelDownloads. An empty list skips the call,
            // but the menu is still refreshed.
            mDownloader.cancelDownloads(completedDownloads);
        }

        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Cancel all pending downloads
     */
    private void onMenuCancelAll() {
        DialogHelper.showCustomQuestionDialog(getActivity(), R.string.do_you_want_to_cancel_all_pending_downloads_, R.string.yes_label, R.string.no_label,
                getBaseActivity().getTypefaceSpan(),
                new DialogHelper.OnDialogClickListener() {
            @Override
            public void onYesClicked() {
                // remove all pending downloads
                mDownloader.cancelAll();
                // Refreshes the menu so Cancel all hides once nothing is pending.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onNeutralClicked() {
                // nothing should happen in that case
            }

            @Override
            public void onNoClicked() {
                // nothing should happen in that case
            }
        });
    }

    // listener methods
    @Override
    public void onDownloadProgress(Downloader.DownloadObject downloadObject) {
        // This overload refreshes the adapter directly instead of posting to mHandler.
        mDownloadAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadProgress() {
        // Posted through mHandler so the whole list is redrawn on the handler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDownloadAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDownloadStarted(final Downloader.DownloadObject downloadObject) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Rebinds only this item's visible row instead of notifying the whole adapter. The
                // menu is refreshed when the fragment still has an activity.
                updateItem(downloadObject);
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.supportInvalidateOptionsMenu();
                }
            }
        });
    }

    @Override
    public void onDownloadStarted(Downloader.DownloadObject[] downloadObjects) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Several items started at once, so the whole list is refreshed.
                mDownloadAdapter.notifyDataSetChanged();
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.supportInvalidateOptionsMenu();
                }
            }
        });
    }

    private int getItemPositionForId(long id) {
        // Linear search comparing each adapter position's item id with the download id; returns -1
        // when none matches.
        for (int i = 0; i < mViewDownloads.getCount(); ++i) {
            if (id == mViewDownloads.getItemIdAtPosition(i)) {
                return i;
            }
        }

        return -1;
    }

    private void updateItem(Downloader.DownloadObject downloadObject) {
        int position = getItemPositionForId(downloadObject.getId());
        // Converts the adapter position to a child index among the visible rows. A row scrolled
        // off screen, or a position of -1, gives an index outside the children. getChildAt then
        // returns null, and nothing is rebound.
        View view = mViewDownloads.getChildAt(position - mViewDownloads.getFirstVisiblePosition());

        if (view != null) {
            mDownloadAdapter.setItem(view, downloadObject, position);
        }
    }

    @Override
    public void onDownloadError(final Downloader.DownloadObject downloadObject) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateItem(downloadObject);
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.supportInvalidateOptionsMenu();
                }
            }
        });
    }

    @Override
    public void onDownloadSuccess(final Downloader.DownloadObject downloadObject) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateItem(downloadObject);

                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.supportInvalidateOptionsMenu();
                }
            }
        });
    }

    @Override
    public void onDownloadListChange() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // List membership changed, so the whole adapter is refreshed rather than one row.
                mDownloadAdapter.notifyDataSetChanged();

                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.supportInvalidateOptionsMenu();
                }
            }
        });
    }

    /**
     * Has nothing to do, because the list is refreshed through downloader callbacks instead.
     */
    @Override
    public void onUpdateView() {
        // currently, does nothing
    }

    // interface for data providers
    public interface DownloadFragmentDataProvider {
        /**
         * Implemented by the host so the fragment can fetch the downloader and image loader in
         * onActivityCreated.
         */
        Downloader getDownloader();

        ImageLoader getImageLoader();
    }
}
