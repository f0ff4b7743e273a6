/*
 * Loads a single client favorites set by id and hands the outcome to an optional listener. The
 * background step packs the outcome into a pair. On success the pair holds the set and a null
 * error code. On a server error it holds a null set and the server's error code. When the client
 * returns nothing, there is no pair at all. onPostExecute decides success only by whether the
 * error slot is null. It passes the set id along with a failure, so the listener can tell which
 * request failed.
 */
package com.draroza.zenfolio.moments.app.task;

import android.support.v4.util.Pair;

import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.model.dto.FavoritesSet;
import com.draroza.zenfolio.web.ZenfolioClient;

public class LoadClientFavoritesSetTask extends BaseZenfolioTask<Void, Void, Pair<FavoritesSet, ErrorCode>> {

    private final long favoritesSetId;
    private final ZenfolioClient webClient;
    private final OnLoadClientFavoritesSetListener listener;

    public LoadClientFavoritesSetTask(long favoritesSetId, ZenfolioClient webClient, OnLoadClientFavoritesSetListener listener) {
        this.favoritesSetId = favoritesSetId;
        this.webClient = webClient;
        this.listener = listener;
    }

    @Override
    protected Pair<FavoritesSet, ErrorCode> doInBackgroundInternal( Void... params) throws ZenfolioClient.NotAuthenticatedException {
        ZenfolioResponse<FavoritesSet> response = webClient.loadClientFavoriteSet(favoritesSetId);

        if ( response != null && response.getError() == null ) {
            return Pair.create(response.getResult(), null);
        } else if (response != null && response.getError() != null ) {
            // Only the error code is kept for the listener. The set slot is null, so the success
            // check in onPostExecute fails.
            return Pair.create( null, response.getError().getCode() );
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        if ( listener != null) {
            listener.onLoadClientFavoritesSetStarted( this.favoritesSetId );
        }
    }

    @Override
    protected void onPostExecute(Pair<FavoritesSet, ErrorCode> result) {
        if (listener != null) {
            if (result != null && result.second == null) {
                listener.onLoadClientFavoritesSetSuccess( result.first );
            } else {
                // A missing pair reports failure with a null error code, so listeners must accept
                // a null code here.
                listener.onLoadClientFavoritesSetFail( this.favoritesSetId, result != null ? result.second : null );
            }
        }
    }

    public interface OnLoadClientFavoritesSetListener {
        void onLoadClientFavoritesSetStarted( long favoritesSetId );
        void onLoadClientFavoritesSetSuccess( FavoritesSet result );
        void onLoadClientFavoritesSetFail( long favoritesSetId , ErrorCode error );
    }

}
