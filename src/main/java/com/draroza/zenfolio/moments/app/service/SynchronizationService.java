/*
 * An IntentService subclass whose worker-thread name defaults to "SynchronizationService". Its
 * onStartCommand returns START_NOT_STICKY, and onHandleIntent does nothing.
 */
package com.draroza.zenfolio.moments.app.service;

import android.app.IntentService;
import android.content.Intent;

import java.util.ArrayList;

public class SynchronizationService extends IntentService {
    private final ArrayList<Long> mSyncQueue = new ArrayList<Long>();

    /**
     * The system creates services through their no-argument constructor.
     */
    public SynchronizationService() {
        // IntentService uses this name for its worker thread.
        super("SynchronizationService");
    }

    public SynchronizationService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed unless a new start request arrives.
        return START_NOT_STICKY;
    }
}
