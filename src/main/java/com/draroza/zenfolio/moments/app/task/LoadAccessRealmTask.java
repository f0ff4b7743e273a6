/*
 * Loads one access realm by id through the web client, off the main thread, and reports to an
 * optional listener. The listener first hears the realm id, then gets either the loaded descriptor
 * or a bare failure call. A server error and a missing response are not told apart.
 */
package com.draroza.zenfolio.moments.app.task;

import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.AccessDescriptor;
import com.draroza.zenfolio.web.ZenfolioClient;

public class LoadAccessRealmTask extends BaseZenfolioTask<Void, Void, AccessDescriptor> {

    private final ZenfolioClient mZenfolioClient;
    private final OnLoadAccessRealmTaskListener mListener;
    private long mRealmId;

    public LoadAccessRealmTask(ZenfolioClient zenfolioClient , long realmId , OnLoadAccessRealmTaskListener listener) {
        mZenfolioClient = zenfolioClient;
        mListener = listener;
        mRealmId = realmId;
    }

    @Override
    protected void onPreExecute() {
        if ( mListener != null) {
            mListener.onLoadAccessRealmStarted( mRealmId );
        }
    }

    @Override
    protected AccessDescriptor doInBackgroundInternal( Void... params) throws ZenfolioClient.NotAuthenticatedException {
        ZenfolioResponse<AccessDescriptor> response = mZenfolioClient.loadAccessRealm( mRealmId );
        // An error, or no response at all, becomes null. onPostExecute then turns null into the
        // failure call.
        if ( response != null && response.getError() == null ) {
            return response.getResult();
        }

        return null;
    }

    @Override
    protected void onPostExecute(AccessDescriptor result) {
        if (mListener != null) {
            // A null result reports failure, whether it came from an error or from a good response
            // that carried no result.
            if (result != null) {
                mListener.onLoadAccessRealmSuccess( result );
            } else {
                mListener.onLoadAccessRealmFail();
            }
        }
    }

    public interface OnLoadAccessRealmTaskListener {
        void onLoadAccessRealmStarted( long realmId );
        void onLoadAccessRealmSuccess(AccessDescriptor result);
        void onLoadAccessRealmFail();
    }

}
