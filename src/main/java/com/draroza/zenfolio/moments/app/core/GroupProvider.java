/*
 * Exposes one group's elements as a positioned list with title, caption and owner, reloads from
 * local data, refreshes from the remote side, and reports update progress to registered listeners.
 */
package com.draroza.zenfolio.moments.app.core;

import com.draroza.zenfolio.model.dto.GroupElement;

public interface GroupProvider {

	interface OnGroupProviderListener {
		void onGroupUpdateSuccess(long groupId);

		void onGroupUpdateStarted(long groupId);

		void onGroupUpdateProgress(long groupId);

		void onGroupUpdateError(long groupId);
	}

	int getCount();

	Object getItem(int position);

	String getTitle();

	String getCaption();

	void refresh();

	void registerOnUpdateListener(OnGroupProviderListener listener);

	void unregisterOnUpdateListener(OnGroupProviderListener listener);

	String getUsername();

	Long getId();

	GroupElement getGroupElement();

	void reload();
}
