/*
 * Implements authentication against the web service by running background tasks and storing their
 * results in Config. Each public operation builds a task with an anonymous listener, submits it to
 * the task executor and returns at once. The task's callbacks save credentials where needed, call
 * finishAuthentication and pass the event to every registered OnAuthProviderListener. Stored state
 * is keyed by photographer login, and tokens, dates and passwords also by login name;
 * getRequestHeaders reads that state to choose between a client token and the visitor token.
 * Callers register a listener before starting an operation if they need its outcome.
 */
package com.draroza.zenfolio.moments.app.core;

import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.task.AuthenticateVisitorTask;
import com.draroza.zenfolio.moments.app.task.CreateClientAccountTask;
import com.draroza.zenfolio.moments.app.task.LoginTask;
import com.draroza.zenfolio.moments.app.task.ResetClientPasswordTask;
import com.draroza.zenfolio.moments.app.util.TextUtils;
import com.draroza.zenfolio.web.ZenfolioClient;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AuthProviderImpl implements AuthProvider {
    private final TaskExecutor mTaskExecutor;
    private final ZenfolioClient mWebClient;
    private final ImageLoader mImageLoader;
    private final Config mConfig;

    /*
     * Set of listeners registered to get function callbacks
     */
    private final Set<OnAuthProviderListener> mListeners;

    public AuthProviderImpl(TaskExecutor taskExecutor, ZenfolioClient webClient,
            ImageLoader imageLoader, Config config) {
        // A HashSet ignores a second registration of the same listener and gives no fixed callback
        // order. Every notify method iterates this set directly, so a listener that registers or
        // unregisters from inside a callback changes the set during iteration, which can throw
        // ConcurrentModificationException.
        mListeners = new HashSet<>();

        mTaskExecutor = taskExecutor;
        mWebClient = webClient;
        mImageLoader = imageLoader;
        mConfig = config;
    }

    /**
     * Each notify method forwards one event to every listener in the set. When no listener is
     * registered the event is dropped, since nothing else records it.
     */
    private void notifyAuthenticateClientSuccess(String photographerLogin, String loginName, String authToken) {
        for (OnAuthProviderListener listener : mListeners) {
            listener.onAuthenticateClientSuccess(photographerLogin, loginName, authToken);
        }
    }

    private void notifyAuthenticateClientFailed(String photographerLogin, String loginName, ErrorCode errorCode,
            String errorMessage) {
        for (OnAuthProviderListener listener : mListeners) {
            listener.onAuthenticateClientFailed(photographerLogin, loginName, errorCode, errorMessage);
        }
    }

    private void notifyResetPasswordStarted(String photographerLogin, String loginName) {
        for (OnAuthProviderListener listener : mListeners) {
            listener.onResetPasswordStarted(photographerLogin, loginName);
        }
    }

    private void notifyResetPasswordSuccess(String photographerLogin, String loginName) {
        for (OnAuthProviderListener listener : mListeners) {
            listener.onResetPasswordSuccess(photographerLogin, loginName);
        }
    }

    private void notifyResetPasswordFailed(String photographerLogin, String loginName, ErrorCode errorCode,
            String errorMessage) {
        for (OnAuthProviderListener listener : mListeners) {
            listener.onResetPasswordFailed(photographerLogin, loginName, errorCode, errorMessage);
        }
    }

    private void notifyCreateAccountStarted(String photographerLogin, String email) {
        for (OnAuthProviderListener listener : mListeners) {
            listener.onCreateAccountStarted(photographerLogin, email);
        }
    }

    private void notifyCreateAccountSuccess(String photographerLogin, String email, String cleartextPassword) {
        for (OnAuthProviderListener listener : mListeners) {
            listener.onCreateAccountSuccess(photographerLogin, email, cleartextPassword);
        }
    }

    private void notifyCreateAccountFailed(String photographerLogin, String email, ErrorCode errorCode,
            String errorMessage) {
        for (OnAuthProviderListener listener : mListeners) {
            listener.onCreateAccountFailed(photographerLogin, email, errorCode, errorMessage);
        }
    }

    private void notifyAuthenticateVisitorSuccess(String visitorKey, String authToken) {
        for (OnAuthProviderListener listener : mListeners) {
            listener.onAuthenticateVisitorSuccess(visitorKey, authToken);
        }
    }

    private void notifyAuthenticateVisitorFailed(ErrorCode errorCode, String errorMessage) {
        for (OnAuthProviderListener listener : mListeners) {
            listener.onAuthenticateVisitorFailed(errorCode, errorMessage);
        }
    }

    private void notifyAuthenticateClientStarted(String photographerLogin, String loginName) {
        for (OnAuthProviderListener listener : mListeners) {
            listener.onAuthenticateClientStarted(photographerLogin, loginName);
        }
    }

    private void notifyAuthenticateVisitorStarted() {
        for (OnAuthProviderListener listener : mListeners) {
            listener.onAuthenticateVisitorStarted();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.draroza.zenfolio.moments.app.core.AuthProvider#logout(String photographerLogin, String loginName)
     */
    @Override
    public void logout(String photographerLogin, String loginName) {
        // Clearing the username under the photographer login is enough to make isLoggedIn and
        // hasStoredCredentials return false. The token and login date are cleared under the given
        // login name. The remembered password and remember-me flag are left as they are, so
        // getPassword and isRememberMe still answer for that login name.
        mConfig.setZenfolioUsername(photographerLogin, null);
        mConfig.setZenfolioAuthToken(photographerLogin, loginName, null);
        mConfig.setZenfolioLoginDate(photographerLogin, loginName, null);
    }

    /*
     * (non-Javadoc)
     * @see com.draroza.zenfolio.moments.app.core.AuthProvider#isLoggedIn(String photographerLogin)
     */
    @Override
    public boolean isLoggedIn(String photographerLogin) {
        String zenfolioUsername = mConfig.getZenfolioUsername(photographerLogin);
        // The token and date are looked up under the username stored for this photographer, not
        // one the caller supplies; if no username is stored, the null check below makes the result
        // false.
        String zenfolioAuthToken = mConfig.getZenfolioAuthToken(photographerLogin, zenfolioUsername);
        Date zenfolioLoginDate = mConfig.getZenfolioLoginDate(photographerLogin, zenfolioUsername);

        // All three values must exist and the login must be less than a day old. For example, a
        // login stored 23 hours ago passes, while one stored 25 hours ago counts as logged out
        // even though its token is still stored.
        return zenfolioUsername != null && zenfolioAuthToken != null && zenfolioLoginDate != null
                && isLoginDateValid(zenfolioLoginDate);
    }

    /*
     * (non-Javadoc)
     * @see com.draroza.zenfolio.moments.app.core.AuthProvider#hasStoredCredentials(String photographerLogin)
     */
    @Override
    public boolean hasStoredCredentials(String photographerLogin) {
        // Only the username is checked, so this can be true while isLoggedIn is false, for example
        // once the login date is more than a day old.
        String zenfolioUsername = mConfig.getZenfolioUsername(photographerLogin);
        return zenfolioUsername != null;
    }

    /*
     * (non-Javadoc)
     * @see com.draroza.zenfolio.moments.app.core.AuthProvider#getRequestHeaders()
     */
    @Override
    public Map<String, String> getRequestHeaders() {
        Map<String, String> headers = new HashMap<>();

        String authToken = null;

        /*
         * Try to use auth token, which was used for user authentication.
         * If not available use visitor token
         */
        String photographerLogin = mConfig.getZenfolioAuthPhotographerLogin();
        // The photographer login saved by the last successful client login decides whose username
        // and token are used.
        if (!TextUtils.isEmpty(photographerLogin)) {
            String loginName = mConfig.getZenfolioUsername(photographerLogin);
            if (!TextUtils.isEmpty(loginName)) {
                authToken = mConfig.getZenfolioAuthToken(photographerLogin, loginName);
            }
        }

        /*
         * Fallback to visitor auth token
         */
        if (TextUtils.isEmpty(authToken)) {
            // Used when no client login was saved, when logout has cleared its username, or when
            // its token is empty.
            authToken = mConfig.getZenfolioVisitorAuthToken();
        }

        // With neither token stored no token header is sent, and with no keyring either the map
        // comes back empty.
        if (!TextUtils.isEmpty(authToken)) {
            headers.put("X-Zenfolio-Token", authToken);
        }

        // The keyring header does not depend on which token was chosen; it is added whenever a
        // keyring has been saved through saveZenfolioVisitorKeyring.
        String visitorKeyring = mConfig.getZenfolioVisitorKeyring();
        if (!TextUtils.isEmpty(visitorKeyring)) {
            headers.put("X-Zenfolio-Keyring", visitorKeyring);
        }

        return headers;
    }

    /*
     * (non-Javadoc)
     * @see com.draroza.zenfolio.moments.app.core.AuthProvider#getVisitorAuthToken()
     */
    @Override
    public String getVisitorAuthToken() {
        return mConfig.getZenfolioVisitorAuthToken();
    }

    /*
     * (non-Javadoc)
     * @see com.draroza.zenfolio.moments.app.core.AuthProvider#getVisitorKeyring()
     */
    @Override
    public String getVisitorKeyring() {
        return mConfig.getZenfolioVisitorKeyring();
    }

    /**
     *
     * @param date
     * @return true, if date is after current date - 24 hours
     */
    private boolean isLoginDateValid(Date date) {
        // Compares the elapsed milliseconds with one day, 86,400,000 ms. A login 90,000,000 ms old
        // fails and one 80,000,000 ms old passes; a date in the future gives a negative difference
        // and also passes.
        return new Date().getTime() - date.getTime() < Constants.DAY_IN_MILISECONDS;
    }

    /*
     * (non-Javadoc)
     * @see com.draroza.zenfolio.moments.app.core.AuthProvider#getUsername(String photographerLogin)
     */
    @Override
    public String getUsername(String photographerLogin) {
        return mConfig.getZenfolioUsername(photographerLogin);
    }

    /*
     * (non-Javadoc)
     * @see com.draroza.zenfolio.moments.app.core.AuthProvider#getRealName(String photographerLogin)
     */
    @Override
    public String getRealName(String photographerLogin) {
        return mConfig.getZenfolioUsername(photographerLogin);
    }

    @Override
    public String getPassword(String photographerLogin, String loginName) {
        return mConfig.getZenfolioPassword(photographerLogin, loginName);
    }

    /*
     * (non-Javadoc)
     * @see com.draroza.zenfolio.moments.app.core.AuthProvider#isRememberMe(String photographerLogin, String loginName)
     */
    @Override
    public boolean isRememberMe(String photographerLogin, String loginName) {
        return mConfig.getZenfolioPasswordRemember(photographerLogin, loginName);
    }

    /*
     * (non-Javadoc)
     * @see com.draroza.zenfolio.moments.app.core.AuthProvider#authenticateVisitor()
     */
    @Override
    public void authenticateVisitor() {
        // The success callback notifies listeners before saving, so a listener that reads
        // getVisitorAuthToken or getRequestHeaders inside onAuthenticateVisitorSuccess still sees
        // the previously stored visitor token. The new token arrives as a callback argument.
        AuthenticateVisitorTask task = new AuthenticateVisitorTask(mWebClient, "",
                new AuthenticateVisitorTask.OnAuthenticateVisitorListener() {
            @Override
            public void onAuthenticateVisitorStarted(String visitorKey) {
                notifyAuthenticateVisitorStarted();
            }

            @Override
            public void onAuthenticateVisitorSuccess(String visitorKey, String authToken) {
                notifyAuthenticateVisitorSuccess(visitorKey, authToken);

                saveVisitorAuthentication(visitorKey, authToken);

                finishAuthentication(authToken);
            }

            @Override
            public void onAuthenticateVisitorFail(ErrorCode errorCode, String errorMessage) {
                // A failure stores nothing, so any earlier visitor token is still used by
                // getRequestHeaders.
                notifyAuthenticateVisitorFailed(errorCode, errorMessage);
            }
        });

        mTaskExecutor.submit(task);
    }

    /*
     * (non-Javadoc)
     * @see com.draroza.zenfolio.moments.app.core.AuthProvider#authenticateClient(
     *      String photographerLogin, String loginName, String password, boolean rememberMe)
     */
    @Override
    public void authenticateClient(final String photographerLogin, final String loginName, final String password,
            final boolean rememberMe) {
        // The task receives one combined user string made of the photographer login, a colon and
        // the login name, for example studio:alice. The callbacks ignore the user string they get
        // back and report the captured photographerLogin and loginName instead.
        LoginTask task = new LoginTask(mWebClient, photographerLogin + ":" + loginName,
                password,
                new LoginTask.OnLoginListener() {
            @Override
            public void onLoginSuccess(String user, String authToken) {
                // Saving comes first and notifying last, so when listeners hear of success,
                // isLoggedIn, getUsername and getRequestHeaders already reflect the new login.
                saveClientAuthentication(photographerLogin, loginName, password, authToken, rememberMe);

                finishAuthentication(authToken);

                notifyAuthenticateClientSuccess(photographerLogin, loginName, authToken);
            }

            @Override
            public void onLoginStarted(String user) {
                notifyAuthenticateClientStarted(photographerLogin, loginName);
            }

            @Override
            public void onLoginFail(String user, ErrorCode errorCode, String errorMessage) {
                // A failed login leaves any earlier stored credentials untouched.
                notifyAuthenticateClientFailed(photographerLogin, loginName, errorCode, errorMessage);
            }
        });

        mTaskExecutor.submit(task);
    }

    /*
     * (non-Javadoc)
     * @see com.draroza.zenfolio.moments.app.core.AuthProvider#resetPassword(
     *      String photographerLogin, String loginName)
     */
    @Override
    public void resetPassword(final String photographerLogin, final String loginName) {
        // A password reset stores nothing; the task's outcome is only forwarded to listeners,
        // tagged with the captured photographer login.
        ResetClientPasswordTask resetClientPasswordTask = new ResetClientPasswordTask(mWebClient,
                        photographerLogin, loginName, new ResetClientPasswordTask.OnResetClientPasswordListener() {
            @Override
            public void onResetClientPasswordSuccess(String loginName) {
                notifyResetPasswordSuccess(photographerLogin, loginName);
            }

            @Override
            public void onResetClientPasswordStarted(String loginName) {
                notifyResetPasswordStarted(photographerLogin, loginName);
            }

            @Override
            public void onResetClientPasswordFail(String loginName, ErrorCode errorCode, String errorMessage) {
                notifyResetPasswordFailed(photographerLogin, loginName, errorCode, errorMessage);
            }
        });

        mTaskExecutor.submit(resetClientPasswordTask);
    }

    /*
     * (non-Javadoc)
     * @see com.draroza.zenfolio.moments.app.core.AuthProvider#createAccount(
     *      String photographerLogin, String fullName, String email, String password)
     */
    @Override
    public void createAccount(final String photographerLogin, String fullName, final String email,
            final String cleartextPassword) {
        // Account creation stores no credentials. On success, listeners receive the cleartext
        // password the caller supplied, not the account key the task returns.
        CreateClientAccountTask task = new CreateClientAccountTask(mWebClient, photographerLogin, fullName,
                email, cleartextPassword, new CreateClientAccountTask.OnCreateClientAccountListener() {

            @Override
            public void onCreateClientAccountStarted(String email) {
                notifyCreateAccountStarted(photographerLogin, email);
            }

            @Override
            public void onCreateClientAccountSuccess(String email, String accountKey) {
                notifyCreateAccountSuccess(photographerLogin, email, cleartextPassword);
            }

            @Override
            public void onCreateClientAccountFail(String email, ErrorCode errorCode, String errorMessage) {
                notifyCreateAccountFailed(photographerLogin, email, errorCode, errorMessage);
            }
        });

        mTaskExecutor.submit(task);
    }

    /*
     * (non-Javadoc)
     * @see com.draroza.zenfolio.moments.app.core.AuthProvider#registerOnUpdateListener(OnAuthProviderListener listener)
     */
    @Override
    public void registerOnUpdateListener(OnAuthProviderListener listener) {
        // Registering the same listener twice keeps one entry, so a single unregister call removes
        // it.
        mListeners.add(listener);
    }

    /*
     * (non-Javadoc)
     * @see com.draroza.zenfolio.moments.app.core.AuthProvider#unregisterOnUpdateListener(OnAuthProviderListener listener)
     */
    @Override
    public void unregisterOnUpdateListener(OnAuthProviderListener listener) {
        // Removing a listener that was never registered does nothing.
        mListeners.remove(listener);
    }

    private void saveVisitorAuthentication(String visitorKey, String authToken) {
        // These values are global, not keyed by photographer login, so each new visitor
        // authentication replaces the previous one.
        mConfig.setZenfolioVisitorAuthToken(authToken);
        mConfig.setZenfolioVisitorKey(visitorKey);
    }

    /*
     * Stores the client's credentials; the password is kept only if rememberMe is set
     */
    private void saveClientAuthentication(String photographerLogin, String loginName, String password,
            String authToken, boolean rememberMe) {
        // Recording the photographer login makes getRequestHeaders pick this client token over the
        // visitor token; a later login for another photographer replaces it.
        mConfig.setZenfolioAuthPhotographerLogin(photographerLogin);
        mConfig.setZenfolioAuthToken(photographerLogin, loginName, authToken);
        mConfig.setZenfolioUsername(photographerLogin, loginName);
        mConfig.setZenfolioPasswordRemember(photographerLogin, loginName, rememberMe);
        // The login date starts the one-day window checked by isLoginDateValid.
        mConfig.setZenfolioLoginDate(photographerLogin, loginName, new Date());

        // Without rememberMe, any password remembered earlier for this login is overwritten with
        // null, so getPassword returns null afterwards.
        if (rememberMe) {
            mConfig.setZenfolioPassword(photographerLogin, loginName, password);
        } else {
            mConfig.setZenfolioPassword(photographerLogin, loginName, null);
        }
    }

    /**
     * getRequestHeaders sends this keyring as X-Zenfolio-Keyring.
     */
    @Override
    public void saveZenfolioVisitorKeyring(String keyring) {
        mConfig.setZenfolioVisitorKeyring(keyring);
    }

    /**
     * A hook with an empty body, called with the new token after each successful visitor or client
     * authentication; because it is protected, a subclass can override it to act on a fresh token.
     * For client logins it runs after the credentials are saved and before listeners are notified.
     */
    protected void finishAuthentication(String authToken) {}
}
