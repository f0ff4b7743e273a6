/*
 * Serves user profiles from an in-memory map backed by the group model, and refreshes them from
 * the web service through the task executor. A lookup answers from the map, then reads the group
 * model in the background, then loads the public profile. The profile is written to both the group
 * model and the map before listeners hear of success.
 */
package com.draroza.zenfolio.moments.app.core;

import android.os.AsyncTask;

import com.draroza.zenfolio.model.dto.UserWithOptions;
import com.draroza.zenfolio.moments.app.task.LoadPublicProfileTask;
import com.draroza.zenfolio.web.ZenfolioClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UserInfoProviderImpl extends UserInfoProviderBase {
	private final TaskExecutor mTaskExecutor;
	private final GroupModel mGroupModel;
	private final ZenfolioClient mWebClient;
	/**
	 * Keyed by login name as passed in; only the profile-success path lowercases its key, so other
	 * keys keep the caller's case. Synchronized, as the profile-success path writes it from a pool
	 * thread.
	 */
	private final Map<String, UserWithOptions> mUserMap = Collections.synchronizedMap(new HashMap<String, UserWithOptions>());

	public UserInfoProviderImpl(ZenfolioClient webClient, GroupModel groupModel, TaskExecutor taskExecutor) {
		mGroupModel = groupModel;
		mTaskExecutor = taskExecutor;
		mWebClient = webClient;
	}

	@Override
	public void getUserInfo(final String loginName, boolean refreshBg) {
		// With a cached user and refreshBg false, listeners get success and no task runs; with
		// refreshBg true they get progress now and a refresh follows.
		UserWithOptions user = mUserMap.get(loginName);

		if (user != null) {
			if (refreshBg) {
				notifyUserRefreshProgress(user);
			} else {
				notifyUserRefreshSuccess(user);
			}
		}

		if (refreshBg || user == null) {
			mTaskExecutor.submit(new AsyncTask<Void, Void, UserWithOptions>() {
				@Override
				protected UserWithOptions doInBackground(Void... params) {
					return mGroupModel.getUser(loginName);
				}

				// Runs after the group-model read; the profile load is submitted even when that
				// read found nothing, so an uncached user is still fetched.
				@Override
				protected void onPostExecute(final UserWithOptions result) {
					if (result != null) {
						mUserMap.put(loginName, result);
						notifyUserRefreshProgress(result);
					}

					mTaskExecutor.submit(new LoadPublicProfileTask(mWebClient, loginName, new LoadPublicProfileTask.OnLoadPublicProfileTaskListener() {
						@Override
						public void onLoadPublicProfileStarted(String loginName) {
							notifyUserRefreshStarted(loginName);
						}

						@Override
						public void onLoadPublicProfileSuccess(final UserWithOptions user) {
							// The group-model write happens off the UI thread; success is reported
							// from onPostExecute only after both stores hold the user.
							mTaskExecutor.submit(new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... params) {
									mGroupModel.addUser(user.getLoginName().toLowerCase(), user);
									mUserMap.put(user.getLoginName().toLowerCase(), user);
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									notifyUserRefreshSuccess(user);
								}
							});
						}

						@Override
						public void onLoadPublicProfileFail() {
							// Reports the name the caller passed, not a lowercased one.
							notifyUserRefreshError(loginName);
						}
					}));
				}
			});
		}
	}

	/**
	 * Synchronous and never starts a web load; a group-model hit is cached under the name as
	 * given.
	 */
	@Override
	public UserWithOptions peekUserInfo(String loginName) {
		UserWithOptions userWithOptions = mUserMap.get(loginName);

		if (userWithOptions == null) {
			userWithOptions = mGroupModel.getUser(loginName);
			if (userWithOptions != null) {
				mUserMap.put(loginName, userWithOptions);
			}
		}

		return userWithOptions;
	}

	@Override
	public int getUsersCount() {
		// Counts users in the group model, which can differ from the number held in the map.
		return mGroupModel.getUsersCount();
	}
}
