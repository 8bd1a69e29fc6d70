package com.garnoza.app.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServersUtils {
    public static JSONObject SELECTED_SERVER;
    public static boolean AUTO_SELECT_SERVER_ON_TIMEOUT;

    /** Selects the server after the selected one in the data's list, the first after the last. */
    public static void ChangeSelectedServer() throws JSONException {
        JSONArray servers = AppConfigs.APP_DATA.getJSONArray("servers");
        int index = 0;
        while (index < servers.length() && servers.getJSONObject(index) != SELECTED_SERVER) index++;
        SELECTED_SERVER = servers.getJSONObject((index + 1) % servers.length());
    }
}
