/*
 * Contract for looking up user profiles by login name. getUserInfo delivers its results to
 * registered listeners as started, progress, success or error events rather than returning them,
 * while peekUserInfo returns whatever is available at once.
 */
package com.draroza.zenfolio.moments.app.core;

import com.draroza.zenfolio.model.dto.UserWithOptions;

public interface UserInfoProvider {
	public interface OnUserInfoProviderListener {
		void onUserInfoProviderStarted(String loginName);

		void onUserInfoProviderProgress(UserWithOptions user);

		void onUserInfoProviderSuccess(UserWithOptions user);

		void onUserInfoProviderError(String loginName);
	}

	void getUserInfo(String loginName, boolean refreshBg);

	void registerOnUpdateListener(OnUserInfoProviderListener listener);

	void unregisterOnUpdateListener(OnUserInfoProviderListener listener);

	UserWithOptions peekUserInfo(String loginName);

	int getUsersCount();
}
