/*
 * Keeps the listener set for moments providers and gives subclasses one notify method per listener
 * event, leaving loading and the list itself to them. Every access to the set, including each
 * notification loop, synchronizes on the set.
 */
package com.draroza.zenfolio.moments.app.core;

import java.util.HashSet;
import java.util.Set;

public abstract class MomentsProviderBase implements MomentsProvider {

    /**
     * A HashSet, so registering the same listener twice has no extra effect and notification order
     * is unspecified.
     */
    private final Set<OnMomentsProviderListener> mListeners = new HashSet<>();

    /**
     * Callbacks run while the lock is held, so a listener must not register or unregister from
     * inside a callback; the set would change while it is being iterated.
     */
    protected void notifyMomentsRefreshStarted() {
        synchronized (mListeners) {
            for (final OnMomentsProviderListener onMomentsProviderListener : mListeners) {
                onMomentsProviderListener.onMomentsProviderRefreshStarted();

            }
        }
    }

    protected void notifyMomentsRefreshSuccess() {
        synchronized (mListeners) {
            for (final OnMomentsProviderListener onMomentsProviderListener : mListeners) {
                onMomentsProviderListener.onMomentsProviderRefreshSuccess();
            }
        }
    }

    protected void notifyMomentsRefreshProgress(final long progress) {
        synchronized (mListeners) {
            for (final OnMomentsProviderListener onMomentsProviderListener : mListeners) {
                onMomentsProviderListener.onMomentsProviderRefreshProgress(progress);
            }
        }
    }

    protected void notifyMomentsRefreshError() {
        synchronized (mListeners) {
            for (final OnMomentsProviderListener onMomentsProviderListener : mListeners) {
                onMomentsProviderListener.onMomentsProviderRefreshError();
            }
        }
    }

    @Override
    public void unregisterOnUpdateListener(OnMomentsProviderListener onUpdateListener) {
        synchronized (mListeners) {
            mListeners.remove(onUpdateListener);
        }
    }

    @Override
    public void registerOnUpdateListener(OnMomentsProviderListener onUpdateListener) {
        synchronized (mListeners) {
            mListeners.add(onUpdateListener);
        }
    }
}
