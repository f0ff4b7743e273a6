/*
 * Signs in to a group element through the client and reports start, success with the returned
 * SignIn, or fail. The element's object type decides whether the photo-set call or the group call
 * is used. The same element is passed to the start and success callbacks. The listener is called
 * with no null check, so it must be non-null.
 */
package com.draroza.zenfolio.moments.app.task;

import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.SignIn;
import com.draroza.zenfolio.model.dto.SignInData;
import com.draroza.zenfolio.web.ZenfolioClient;

public class SignInTask extends BaseZenfolioTask<Void, Void, SignIn> {

    private final ZenfolioClient    	mZenfolioClient;
    private final OnSignInListener		mListener;
    private final GroupElement       	mGroupElement;
    /**
     * The sign-in data is handed to the client as is; this class never changes it.
     */
    private SignInData					mSignInData;


    /**
     * Interface definition for a callback to be invoked when sign in is started
     * or has completed.
     */
    public interface OnSignInListener {
        /**
         * Called before the sign in process begins.
         */
        void onSignInStarted(GroupElement groupElement);

        /**
         * Called when the sign in succeeds.
         */
        void onSignInSuccess(GroupElement groupElement, SignIn signIn);

        /**
         * Called when the sign in fails.
         */
        void onSignInFail();
    }

    public SignInTask(ZenfolioClient zenfolioClient, GroupElement groupElement, SignInData data, OnSignInListener listener) {
        mZenfolioClient = zenfolioClient;
        mListener = listener;
        mGroupElement = groupElement;
        mSignInData = data;
    }

    @Override
    protected void onPreExecute() {
        mListener.onSignInStarted(mGroupElement);
    }

    @Override
    protected SignIn doInBackgroundInternal(Void... params) throws ZenfolioClient.NotAuthenticatedException {
        ZenfolioResponse<SignIn> response;
        // Only PhotoSet.NAME picks the photo-set call, and every other type goes to signInGroup.
        // getObjectType must not return null, or equals throws.
        if (mGroupElement.getObjectType().equals(PhotoSet.NAME)) {
            response = mZenfolioClient.signInPhotoSet(mGroupElement.getId(), mSignInData);
        } else {
            response = mZenfolioClient.signInGroup(mGroupElement.getId(), mSignInData);
        }
        // Errors and null responses both return null and end in onSignInFail, which carries no
        // details.
        if (response != null && response.getError() == null) {
            return response.getResult();
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(SignIn result) {
        if (result != null) {
            mListener.onSignInSuccess(mGroupElement, result);
        } else {
            mListener.onSignInFail();
        }
    }
}
