/*
 * Loads every client favorites set in one call and reports to an optional listener. The pair has
 * the same shape as in the single-set task: the array plus a null code on success, a null array
 * plus the error code on a server error, or no pair when the client returns nothing. No id is
 * involved, so a failure carries only the error code, which may be null.
 */
package com.draroza.zenfolio.moments.app.task;

import android.support.v4.util.Pair;

import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.model.dto.FavoritesSet;
import com.draroza.zenfolio.web.ZenfolioClient;

public class LoadClientFavoritesSetsTask extends BaseZenfolioTask<Void, Void, Pair<FavoritesSet[], ErrorCode>> {

    private final ZenfolioClient webClient;
    private final OnLoadClientFavoritesSetsListener listener;

    public LoadClientFavoritesSetsTask( ZenfolioClient webClient, OnLoadClientFavoritesSetsListener listener) {
        this.webClient = webClient;
        this.listener = listener;
    }

    @Override
    protected Pair<FavoritesSet[], ErrorCode> doInBackgroundInternal( Void... params) throws ZenfolioClient.NotAuthenticatedException {
        ZenfolioResponse<FavoritesSet[]> response = webClient.loadClientFavoritesSets();

        if ( response != null && response.getError() == null ) {
            // Success is judged only by the absence of an error, so the array handed to the
            // listener may itself be null.
            return Pair.create(response.getResult(), null);
        } else if (response != null && response.getError() != null ) {
            return Pair.create( null, response.getError().getCode() );
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        if ( listener != null) {
            listener.onLoadClientFavoritesSetsStarted( );
        }
    }

    @Override
    protected void onPostExecute(Pair<FavoritesSet[], ErrorCode> result) {
        if (listener != null) {
            if (result != null && result.second == null) {
                listener.onLoadClientFavoritesSetsSuccess( result.first );
            } else {
                // A null pair means no response was received. It is reported as failure with a
                // null code.
                listener.onLoadClientFavoritesSetsFail( result != null ? result.second : null );
            }
        }
    }

    public interface OnLoadClientFavoritesSetsListener {
        void onLoadClientFavoritesSetsStarted( );
        void onLoadClientFavoritesSetsSuccess( FavoritesSet[] result );
        void onLoadClientFavoritesSetsFail( ErrorCode error );
    }

}
