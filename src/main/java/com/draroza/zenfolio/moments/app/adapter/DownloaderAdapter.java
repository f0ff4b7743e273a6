/*
 * Shows the contents of a Downloader as a list with two row kinds: String entries become set title
 * headers, and DownloadObject entries become rows with a file name, byte progress, a percent, an
 * action icon and a thumbnail. Nothing is shown until setDownloader supplies both the Downloader
 * and the ImageLoader, and getCount returns zero before then. getView picks the row kind with
 * getItemViewType, inflates or reuses a row, and hands it to one of the two setItem overloads,
 * which read the holder kept in the view's tag. Taps on a row's action icon reach the listener as
 * a remove or a retry, chosen by the item's state when tapped.
 */
package com.draroza.zenfolio.moments.app.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.core.Downloader;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.utils.FormatUtils;

public class DownloaderAdapter extends BaseAdapter {

    /**
     * Null until setDownloader is called. getCount and getDownloadCount check for that, but
     * getItem and getItemId call it directly, so they rely on the list asking for items only while
     * the count is above zero.
     */
    private Downloader mDownloader;
    private final OnDownloadAdapterItemOptionsListener mListener;

    /**
     * Handed unchanged to ImageLoader.loadImage with every thumbnail request this adapter makes.
     */
    private final Object mTag;
    /**
     * Set together with mDownloader in setDownloader; setItem for a download row calls it without
     * a null check.
     */
    private ImageLoader mImageLoader;

    /**
     * Receives taps on a download row's action icon; position is the adapter position the row was
     * bound at.
     */
    public interface OnDownloadAdapterItemOptionsListener {
        void onDownloadItemRemove(Downloader.DownloadObject downloadObject, int position);
        void onDownloadItemRetry(Downloader.DownloadObject downloadObject, int position);
    }

    public DownloaderAdapter(Object tag, OnDownloadAdapterItemOptionsListener listener) {
        super();
        this.mListener = listener;
        this.mTag = tag;
    }

    @Override
    public int getCount() {
        return mDownloader != null ? mDownloader.getItemCount() : 0;
    }

    /**
     * Delegates to Downloader.getDownloadCount rather than getItemCount, so it can differ from
     * getCount, which counts set title entries too; returns zero before setDownloader.
     */
    public int getDownloadCount() {
        return mDownloader != null ? mDownloader.getDownloadCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDownloader.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mDownloader.getItemId(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Only download rows report enabled; set title headers do not.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == ViewType.DOWNLOAD_OBJECT.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    /**
     * The ordinals of these constants are the values getItemViewType returns, and getViewTypeCount
     * is the number of constants, so every returned type lies in 0..getViewTypeCount()-1 as the
     * list requires.
     */
    enum ViewType {
        SET_TITLE,
        DOWNLOAD_OBJECT
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // Any item that is not a DownloadObject counts as a set title, and getView then casts it
        // to String.
        return (item instanceof Downloader.DownloadObject) ? ViewType.DOWNLOAD_OBJECT.ordinal() : ViewType.SET_TITLE.ordinal();
    }

    /**
     * Caches a set title row's views so a recycled row does not look them up again.
     */
    private final class ViewHolderPhotoSet {
        private final ImageView mImageViewThumbnail;
        private final TextView mTextViewTitle;

        public ViewHolderPhotoSet(View view) {
            mImageViewThumbnail = (ImageView) view.findViewById(R.id.imageViewThumbnail);
            mTextViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        }
    }

    /**
     * Caches a download row's views; the row's tag holds it, as set in getView.
     */
    private final class ViewHolderDownloadObject {
        private final ImageView mImageViewThumbnail;
        private final TextView mTextViewFilename;
        private final TextView mTextViewProgress;
        private final ProgressBar mProgressBarProgress;
        private final TextView mTextViewPercent;
        private final ImageView mImageViewAction;
        private final ImageView mImageViewPlayVideo;

        public ViewHolderDownloadObject(View view) {
            mImageViewThumbnail = (ImageView) view.findViewById(R.id.imageViewThumbnail);
            mTextViewFilename = (TextView) view.findViewById(R.id.textViewFilename);
            mTextViewProgress = (TextView) view.findViewById(R.id.textViewProgress);
            mProgressBarProgress = (ProgressBar) view.findViewById(R.id.progressBarProgress);
            mTextViewPercent = (TextView) view.findViewById(R.id.textViewPercent);
            mImageViewAction = (ImageView) view.findViewById(R.id.imageViewAction);
            mImageViewPlayVideo = (ImageView) view.findViewById(R.id.imageViewPlayVideo);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        int type = getItemViewType(position);
        if (type == ViewType.DOWNLOAD_OBJECT.ordinal()) {
            final ViewHolderDownloadObject holder;
            // A recycled convertView is reused as is, which works because the list passes back
            // only views of the same view type reported by getItemViewType.
            if (convertView == null) {
                // Giving the parent with attachToRoot false applies the parent's layout params
                // without adding the row, which the list does itself.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_child_item, parent, false);
                holder = new ViewHolderDownloadObject(view);
                view.setTag(holder);
            }
            else {
                holder = (ViewHolderDownloadObject) convertView.getTag();
                view = convertView;
            }
            setItem(view, (Downloader.DownloadObject) getItem(position), position);
        }
        else if (type == ViewType.SET_TITLE.ordinal()) {
            final ViewHolderPhotoSet holder;
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_parent_item, parent, false);
                holder = new ViewHolderPhotoSet(view);
                view.setTag(holder);
            }
            else {
                holder = (ViewHolderPhotoSet) convertView.getTag();
                view = convertView;
            }
            setItem(view, (String) getItem(position), position);
        }

        return view;
    }

    private void setItem(View view, String setTitle, final int position) {
        ViewHolderPhotoSet holder = (ViewHolderPhotoSet) view.getTag();
        holder.mTextViewTitle.setText(setTitle);
    }

    /**
     * Every field of the row is rewritten on each call, because the row may have been recycled
     * from another download.
     */
    public void setItem(View view, final Downloader.DownloadObject item, final int position) {

        ViewHolderDownloadObject holder = (ViewHolderDownloadObject) view.getTag();
        holder.mTextViewFilename.setText(item.getFileName());
        // Produces text of the form "X of Y", with both byte counts formatted by
        // FormatUtils.formatFileSize for the view's context.
        holder.mTextViewProgress.setText(String.format("%s of %s",
                FormatUtils.formatFileSize(view.getContext(), item.getDownloadedBytes()),
                FormatUtils.formatFileSize(view.getContext(), item.getTotal())));

        // The bar is determinate only once both a total and some downloaded bytes are known;
        // before the first byte, or with no known total, it spins indeterminately.
        if (item.getTotal() > 0 && item.getDownloadedBytes() > 0) {
            holder.mProgressBarProgress.setIndeterminate(false);
        }
        else {
            holder.mProgressBarProgress.setIndeterminate(true);
        }
        // Max and progress are both set in bytes, so the filled share of the bar equals downloaded
        // divided by total.
        holder.mProgressBarProgress.setMax((int) item.getTotal());
        holder.mProgressBarProgress.setProgress((int) item.getDownloadedBytes());

        // Integer arithmetic truncates: 750 of 1000 bytes gives 100*750/1000 = 75, shown as "75%".
        // A zero total shows "0%" instead of dividing by zero.
        holder.mTextViewPercent.setText(String.format("%d%%", (item.getTotal() != 0 ? (100 * item.getDownloadedBytes() / item.getTotal()) : 0)));
        // PENDING shows cancel, COMPLETED accept and ERROR the error icon; for any other state the
        // icon is left untouched.
        switch (item.getState()) {
            case PENDING:
                holder.mImageViewAction.setImageResource(R.drawable.ic_action_cancel);
                break;
            case COMPLETED:
                holder.mImageViewAction.setImageResource(R.drawable.ic_action_accept);
                break;
            case ERROR:
                holder.mImageViewAction.setImageResource(R.drawable.ic_action_error);
                break;
        }

        // A new listener is set on every bind, so the captured item and position belong to the
        // current binding and not to the item a recycled row showed before.
        holder.mImageViewAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The state is read at tap time, not at bind time: a pending or completed item is
                // removed, and any other state, such as ERROR, asks for a retry.
                if (item.getState() == Downloader.DownloadObject.State.PENDING ||
                    item.getState() == Downloader.DownloadObject.State.COMPLETED) {
                    mListener.onDownloadItemRemove(item, position);
                }
                else {
                    mListener.onDownloadItemRetry(item, position);
                }
            }
        });


        // A thumbnail and the video marker are loaded only when the download has a photo; a
        // recycled row without one is cleared of them.
        Photo photo = item.getPhoto();
        if (photo != null) {
            // The thumbnail type is chosen from the image view's width and the photo's access
            // mask, then turned into a URI string by ImageHelper.
            String uriString = ImageHelper.getThumbnailPhotoUri(photo,
                    ImageHelper.getImageThumbnailType(holder.mImageViewThumbnail.getWidth(), holder.mImageViewThumbnail.getWidth(), photo.getAccessDescriptor().getAccessMask()));
            Uri thumbnailUri = Uri.parse(uriString);
            // Loads under this adapter's tag, with R.drawable.photo and R.drawable.photo_error as
            // the two drawable arguments.
            mImageLoader.loadImage(thumbnailUri, holder.mImageViewThumbnail, mTag, true, R.drawable.photo, R.drawable.photo_error);
            holder.mImageViewPlayVideo.setVisibility(photo.isVideo() ? View.VISIBLE : View.GONE);
        }
        else {
            // Any load still pending for this image view is cancelled before the thumbnail is
            // cleared.
            mImageLoader.cancelDownload(holder.mImageViewThumbnail);
            holder.mImageViewThumbnail.setImageBitmap(null);
            holder.mImageViewPlayVideo.setVisibility(View.GONE);
        }
    }

    /**
     * Both collaborators are set together and the list is refreshed, so this is the call that
     * makes the adapter show data; calling it again swaps in another Downloader.
     */
    public void setDownloader(Downloader downloader, ImageLoader imageLoader) {
        this.mDownloader = downloader;
        this.mImageLoader = imageLoader;
        notifyDataSetChanged();
    }
}
