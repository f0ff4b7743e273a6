/*
 * Shows a connection-problem layout while the device has no connected active network, and hides it
 * otherwise. onResume registers a connectivity broadcast receiver and checks the state at once,
 * and onPause unregisters it, so updates only happen while the fragment is resumed. Each broadcast
 * queries ConnectivityManager again rather than reading the intent's extras.
 */
package com.draroza.zenfolio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draroza.zenfolio.core.R;

public class ConnectionStatusFragment extends Fragment {

    /**
     * A single receiver instance is kept so the object registered in onResume is the same one
     * unregistered in onPause.
     */
    private final ConnectivityStatusReceiver mConnectivityStatusReceiver = new ConnectivityStatusReceiver();

    private View mConnectionProblemLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_connection_status, container, false);

        mConnectionProblemLayout = view.findViewById(R.id.linerLayoutConnectionProblems);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(mConnectivityStatusReceiver, intentFilter);

        // Sets the layout right away, because no broadcast may arrive if connectivity does not
        // change while the fragment is resumed.
        updateStatus();
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(mConnectivityStatusReceiver);
    }

    private void updateStatus() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        updateStatus(info);
    }

    private void updateStatus(NetworkInfo info) {
        // A null NetworkInfo means there is no active network, so it counts as disconnected and
        // the problem layout is shown.
        boolean isConnected = info != null && info.isConnected();

        mConnectionProblemLayout.setVisibility(isConnected ? View.GONE : View.VISIBLE);
    }

    public final class ConnectivityStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

                updateStatus();
            }
        }
    }

    public static Fragment newInstance() {
        return new ConnectionStatusFragment();
    }
}
