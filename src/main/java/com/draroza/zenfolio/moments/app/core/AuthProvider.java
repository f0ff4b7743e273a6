package com.draroza.zenfolio.moments.app.core;

import com.draroza.zenfolio.model.dto.ErrorCode;

import java.util.Map;

/**
 * Stored credentials are keyed by photographerLogin, and per loginName within it.
 */
public interface AuthProvider {

    /**
     * Logout from Zenfolio. This means just erase stored credentials
     */
    void logout(String photographerLogin, String loginName);

    /**
     * @return true, if client has remembered credentials and is logged in
     */
    boolean isLoggedIn(String photographerLogin);

    /**
     * @return true if client has any saved login credentials, false otherwise
     */
    boolean hasStoredCredentials(String photographerLogin);

    /**
     * Gets the HTTP headers, which are needed in each request to Zenfolio for authentication of client/visitor
     */
    Map<String, String> getRequestHeaders();

    /**
     *
     * @return visitor auth token
     */
    String getVisitorAuthToken();

    /**
     *
     * @return visitor keyring
     */
    String getVisitorKeyring();

    /**
     * @return entered username for authentication by client
     */
    String getUsername(String photographerLogin);

    /**
     * @return remembered Real Name for authenticated client.
     */
    String getRealName(String photographerLogin);

    /**
     * @return remembered password for authenticated client.
     *         NULL if no password was remembered.
     */
    String getPassword(String photographerLogin, String loginName);

    /**
     * @return true if client choose to remember account data
     */
    boolean isRememberMe(String photographerLogin, String loginName);

    /**
     * Asynchronous; the result arrives only through registered OnAuthProviderListener callbacks.
     */
    void authenticateVisitor();

    /**
     * Stores the keyring that unlocked realms; it is sent as X-Zenfolio-Keyring.
     */
    void saveZenfolioVisitorKeyring(String keyring);

    /**
     * Asynchronous; on success the token, username and login time are stored before listeners hear
     * of it.
     */
    void authenticateClient(String photographerLogin, String username, String password, boolean rememberMe);

    /**
     * Asynchronous; reports started, success or failure through the listener.
     */
    void resetPassword(String photographerLogin, String email);

    /**
     * Asynchronous; nothing is stored on success, and listeners receive the cleartext password
     * instead.
     */
    void createAccount(String photographerLogin, String fullName, String email, String password);

    /**
     * Listeners must not register or unregister themselves from inside a callback.
     */
    void registerOnUpdateListener(OnAuthProviderListener listener);

    void unregisterOnUpdateListener(OnAuthProviderListener listener);

    /**
     * Callbacks for each operation: Started, then Success or Failed.
     */
    static interface OnAuthProviderListener {
        void onAuthenticateVisitorStarted();

        void onAuthenticateVisitorSuccess(String visitorKey, String authToken);

        void onAuthenticateVisitorFailed(ErrorCode errorCode, String errorMessage);

        void onAuthenticateClientStarted(String photographerLogin, String username);

        void onAuthenticateClientSuccess(String photographerLogin, String username, String authToken);

        void onAuthenticateClientFailed(String photographerLogin, String username, ErrorCode errorCode, String errorMessage);

        void onResetPasswordStarted(String photographerLogin, String username);

        void onResetPasswordSuccess(String photographerLogin, String username);

        void onResetPasswordFailed(String photographerLogin, String username, ErrorCode errorCode, String errorMessage);

        void onCreateAccountStarted(String photographerLogin, String email);

        void onCreateAccountSuccess(String photographerLogin, String email, String cleartextPassword);

        void onCreateAccountFailed(String photographerLogin, String email, ErrorCode errorCode, String errorMessage);
    }
}
