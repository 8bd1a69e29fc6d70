/*
 * Each start command registers this instance with V2rayController, reports connecting, establishes
 * the tunnel and starts the core. It reports connected only if all of that succeeds. Any exception
 * ends in stopTunnel, the same path StopV2ray takes, which releases the core and the tunnel, stops
 * the service and reports disconnected last.
 */
package com.garnoza.lib.v2ray;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * Builds the tunnel without the blocked apps, runs the core with the config and sends each state
 * as the "CONNECTION_INFO" broadcast with the "STATE" extra.
 */
public class V2rayVPNService extends VpnService {
    private ParcelFileDescriptor tunnel;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        V2rayController.runningService = this;
        setState(V2rayController.ConnectionStates.V2RAY_CONNECTING);
        try {
            Builder builder = new Builder().setSession(intent.getStringExtra("REMARK"))
                    .addAddress("10.10.14.1", 24).addRoute("0.0.0.0", 0);
            // A missing BLOCKED_APPS extra is null here, so the loop throws and the attempt ends
            // disconnected.
            for (String packageName : intent.getStringArrayListExtra("BLOCKED_APPS")) {
                try {
                    // Packages that are not installed are skipped rather than failing the connect.
                    builder.addDisallowedApplication(packageName);
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
            tunnel = builder.establish();
            // establish gives null while VPN consent has not been granted.
            if (tunnel == null) throw new IllegalStateException("VPN not prepared");
            V2rayController.CORE.start(intent.getStringExtra("CONFIG"));
            setState(V2rayController.ConnectionStates.V2RAY_CONNECTED);
        } catch (Exception e) {
            stopTunnel();
        }
        return START_NOT_STICKY;
    }

    void stopTunnel() {
        V2rayController.runningService = null;
        V2rayController.CORE.stop();
        try {
            if (tunnel != null) tunnel.close();
        } catch (IOException e) {
        }
        tunnel = null;
        stopSelf();
        setState(V2rayController.ConnectionStates.V2RAY_DISCONNECTED);
    }

    private void setState(V2rayController.ConnectionStates state) {
        V2rayController.connectionState = state;
        sendBroadcast(new Intent("CONNECTION_INFO").putExtra("STATE", state));
    }
}
