/*
 * Contract for a source of saved moments shown as a flat, position-indexed list, with refresh and
 * reload to rebuild it, add and remove operations, and listeners told when a refresh starts,
 * progresses, succeeds or fails.
 */
package com.draroza.zenfolio.moments.app.core;

import com.draroza.zenfolio.core.Moment;
import com.draroza.zenfolio.model.dto.GroupElement;

public interface MomentsProvider {

    interface OnMomentsProviderListener {
        void onMomentsProviderRefreshStarted();

        void onMomentsProviderRefreshSuccess();

        void onMomentsProviderRefreshProgress(long progress);

        void onMomentsProviderRefreshError();
    }


    /**
     * Pairs a moment with the group element it refers to; being nested in an interface, it is
     * implicitly public and static.
     */
    public class MomentObject {
        private Moment mMoment;
        private GroupElement mGroup;

        public Moment getMoment() {
            return mMoment;
        }

        public void setMoment(Moment moment) {
            mMoment = moment;
        }

        public GroupElement getGroup() {
            return mGroup;
        }

        public void setGroup(GroupElement group) {
            mGroup = group;
        }


    }


    void refresh();

    int getCount();

    int getMomentsCount();

    /**
     * Returns Object because entries need not share a type; callers must check each entry's type.
     */
    Object getItem(int position);

    void registerOnUpdateListener(OnMomentsProviderListener onUpdateListener);

    void unregisterOnUpdateListener(OnMomentsProviderListener onUpdateListener);

    void reload();

    long addMoment(String username, Long groupId);

    boolean removeMoment(long id);
}
