/*
 * Keeps the registered listeners and passes each provider event to all of them; subclasses call
 * the protected notify methods when a lookup starts, progresses, succeeds or fails. Every access
 * to the set holds the set's own lock, including iteration. A thread that registers or unregisters
 * therefore waits until any notification pass in progress has finished.
 */
package com.draroza.zenfolio.moments.app.core;

import com.draroza.zenfolio.model.dto.UserWithOptions;

import java.util.HashSet;
import java.util.Set;

public abstract class UserInfoProviderBase implements UserInfoProvider {
	/**
	 * A set, so registering the same listener twice still yields one callback per event; the order
	 * in which listeners are called is unspecified.
	 */
	private final Set<OnUserInfoProviderListener> mListeners = new HashSet<OnUserInfoProviderListener>();

	protected void notifyUserRefreshStarted(String loginName) {
		synchronized (mListeners) {
			for (OnUserInfoProviderListener listener : mListeners) {
				listener.onUserInfoProviderStarted(loginName);
			}
		}
	}

	protected void notifyUserRefreshSuccess(UserWithOptions user) {
		synchronized (mListeners) {
			for (OnUserInfoProviderListener listener : mListeners) {
				listener.onUserInfoProviderSuccess(user);
			}
		}
	}

	protected void notifyUserRefreshProgress(UserWithOptions user) {
		synchronized (mListeners) {
			for (OnUserInfoProviderListener listener : mListeners) {
				listener.onUserInfoProviderProgress(user);
			}
		}
	}

	protected void notifyUserRefreshError(String loginName) {
		synchronized (mListeners) {
			for (OnUserInfoProviderListener listener : mListeners) {
				listener.onUserInfoProviderError(loginName);
			}
		}
	}

	@Override
	public void unregisterOnUpdateListener(OnUserInfoProviderListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	@Override
	public void registerOnUpdateListener(OnUserInfoProviderListener listener) {
		synchronized (mListeners) {
			mListeners.add(listener);
		}
	}
}
