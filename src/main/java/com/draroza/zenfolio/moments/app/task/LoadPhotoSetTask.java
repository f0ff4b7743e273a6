/*
 * Loads one photo set at a chosen information level, optionally with its photos, and reports the
 * outcome to an optional listener. The background step returns a pair. On success it holds the set
 * and a null error code. On a server error it holds a null set and the server's error code. When
 * the client returns nothing, there is no pair. onPostExecute treats only a pair with a null code
 * as success. A failure carries the requested photo set id and, where known, the error code.
 */
package com.draroza.zenfolio.moments.app.task;

import android.support.v4.util.Pair;

import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.web.ZenfolioClient;

public class LoadPhotoSetTask extends BaseZenfolioTask<Void, Void, Pair<PhotoSet, ErrorCode>> {

    private final long photoSetId;
    private final InformationLevel level;
    private final boolean includePhotos;
    private final ZenfolioClient webClient;
    private final OnLoadPhotoSetListener listener;

    public LoadPhotoSetTask(long photoSetId, InformationLevel level, boolean includePhotos, ZenfolioClient webClient, OnLoadPhotoSetListener listener) {
        this.photoSetId = photoSetId;
        this.level = level;
        this.includePhotos = includePhotos;
        this.webClient = webClient;
        this.listener = listener;
    }

    @Override
    protected Pair<PhotoSet, ErrorCode> doInBackgroundInternal( Void... params) throws ZenfolioClient.NotAuthenticatedException {
        ZenfolioResponse<PhotoSet> response = webClient.loadPhotoSet(photoSetId, level, includePhotos );

        if ( response != null && response.getError() == null ) {
            // The title photo and each photo are marked as level-one information only when photos
            // were requested. Otherwise the set is returned as received. Example: a set of five
            // photos loaded with photos has all five, plus its title photo, set to level one.
            if ( includePhotos ) {
                if (response.getResult().getTitlePhoto() != null) {
                    response.getResult().getTitlePhoto().setInformationLevel(InformationLevel.Level1);
                }
                if (response.getResult().getPhotos() != null) {
                    Photo[] photos = response.getResult().getPhotos();
                    for (Photo p : photos) {
                        p.setInformationLevel(InformationLevel.Level1);
                    }
                }
            }
            return Pair.create(response.getResult(), null);
        } else if (response != null && response.getError() != null ) {
            // Only the server's error code is kept. The null set slot makes onPostExecute report
            // failure.
            return Pair.create( null, response.getError().getCode() );
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        if ( listener != null) {
            listener.onLoadPhotoSetStarted( photoSetId );
        }
    }

    @Override
    protected void onPostExecute(Pair<PhotoSet, ErrorCode> result) {
        if ( listener != null) {
            if (result != null && result.second == null) {
                listener.onLoadPhotoSetSuccess( result.first );
            } else {
                // A missing pair gives a null error code, so listeners must accept null here.
                listener.onLoadPhotoSetFail( photoSetId, result != null ? result.second : null );
            }
        }
    }

    public interface OnLoadPhotoSetListener {
        void onLoadPhotoSetStarted( long photoSetId );
        void onLoadPhotoSetSuccess( PhotoSet result );
        void onLoadPhotoSetFail( long photoSetId, ErrorCode error );
    }

}
