/*
 * Asks the client which realm ids a keyring unlocks, and reports them to an optional listener.
 * onPreExecute announces the keyring, and the background step returns the raw
 * ZenfolioResponse<Long[]>. onPostExecute forwards either the Long[] result or the whole Error
 * object, so a listener can read both code and message. The fail callback gets a null Error when
 * the client returned nothing or the base class caught a NotAuthenticatedException.
 */
package com.draroza.zenfolio.moments.app.task;

import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.web.ZenfolioClient;

//////////////////////////////////////////////////////////////////
// region KeyringGetUnlockedRealmsTask
/**
 * Task intended to fetch the ids of the realms unlocked by the given keyring.
 */
public class KeyringGetUnlockedRealmsTask extends BaseZenfolioTask<Void, Void, ZenfolioResponse<Long[]>>
{
    //////////////////////////////////////////////////////////////////
    // region Fields
    private final ZenfolioClient mZenfolioClient;
    /**
     * This may be null, and each callback checks it first.
     */
    private final OnKeyringGetUnlockedRealmsTaskListener mListener;
    private final String mKeyring;
    // endregion Fields


    //////////////////////////////////////////////////////////////////
    // region Constructors
    public KeyringGetUnlockedRealmsTask(ZenfolioClient zenfolioClient, String keyring, OnKeyringGetUnlockedRealmsTaskListener listener)
    {
        this.mZenfolioClient = zenfolioClient;
        this.mListener = listener;
        this.mKeyring = keyring;
    }
    // endregion Constructors


    //////////////////////////////////////////////////////////////////
    // region Overriden methods
    @Override
    protected void onPreExecute()
    {
        if (mListener != null)
        {
            mListener.onKeyringGetUnlockedRealmsStarted(mKeyring);
        }
    }

    @Override
    protected ZenfolioResponse<Long[]> doInBackgroundInternal(Void... params) throws
            ZenfolioClient.NotAuthenticatedException
    {
        // The keyring goes to the client as given; it is not checked for null or empty here.
        return mZenfolioClient.keyringGetUnlockedRealms(mKeyring);
    }

    @Override
    protected void onPostExecute(ZenfolioResponse<Long[]> result)
    {
        if (mListener != null)
        {
            if (result != null && result.getError() == null)
            {
                // The array is handed over as returned, without copying.
                mListener.onKeyringGetUnlockedRealmsSuccess(result.getResult());
            }
            else if (result != null && result.getError() != null)
            {
                // The complete Error object is passed, not just its code.
                mListener.onKeyringGetUnlockedRealmsFail(result.getError());
            }
            else
            {
                // A null Error means there was no response at all, not a server-reported failure.
                mListener.onKeyringGetUnlockedRealmsFail(null);
            }
        }
    }

    // endregion Overriden methods

    //////////////////////////////////////////////////////////////////
    // region Definitions
    public interface OnKeyringGetUnlockedRealmsTaskListener
    {
        public abstract void onKeyringGetUnlockedRealmsStarted(String keyring);
        public abstract void onKeyringGetUnlockedRealmsSuccess(Long[] result);
        public abstract void onKeyringGetUnlockedRealmsFail(com.draroza.zenfolio.model.dto.Error error);
    }
    // endregion Definitions

}

// endregion KeyringGetUnlockedRealmsTask
