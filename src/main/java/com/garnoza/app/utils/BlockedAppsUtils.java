package com.garnoza.app.utils;

import java.util.ArrayList;

public class BlockedAppsUtils {
    /** Package names from the data's "remote_blocked_apps", kept out of the tunnel. */
    public static ArrayList<String> REMOTE_BLOCKED_APPS = new ArrayList<>();
}
