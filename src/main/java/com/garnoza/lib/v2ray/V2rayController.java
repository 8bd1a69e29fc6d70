/*
 * Acts as the static front end to the VPN. StartV2ray hands the session name, config and apps to
 * leave out to V2rayVPNService, StopV2ray stops the running instance directly, and the delay check
 * measures through the core on a new thread. The service writes the state and the running instance
 * kept here.
 */
package com.garnoza.lib.v2ray;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;

import v2ray.core.V2rayCore;

public class V2rayController {
    public enum ConnectionStates {V2RAY_CONNECTED, V2RAY_CONNECTING, V2RAY_DISCONNECTED}

    public interface LatencyDelayListener {
        void OnResultDelay(String delay);
    }

    static final V2rayCore CORE = new V2rayCore();
    static ConnectionStates connectionState = ConnectionStates.V2RAY_DISCONNECTED;
    /**
     * Set when a start command begins and cleared by stopTunnel; while it is null, StopV2ray does
     * nothing.
     */
    static V2rayVPNService runningService;

    public static ConnectionStates getConnectionState() {
        return connectionState;
    }

    public static void StartV2ray(Context context, String remark, String config, ArrayList<String> blockedApps) {
        context.startService(new Intent(context, V2rayVPNService.class).putExtra("REMARK", remark)
                .putExtra("CONFIG", config).putStringArrayListExtra("BLOCKED_APPS", blockedApps));
    }

    public static void StopV2ray(Context context) {
        if (runningService != null) runningService.stopTunnel();
    }

    /** Delivers on the main thread the delay in ms as text, "-1" when the server did not answer. */
    public static void getConnectedV2rayServerDelay(Context context, LatencyDelayListener listener) {
        new Thread(() -> {
            String delay = String.valueOf(CORE.measureDelay());
            // Posted to the main looper so the listener may touch views.
            new Handler(context.getMainLooper()).post(() -> listener.OnResultDelay(delay));
        }).start();
    }
}
