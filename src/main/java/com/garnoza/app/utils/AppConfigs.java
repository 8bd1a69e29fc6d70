package com.garnoza.app.utils;

import org.json.JSONObject;

public class AppConfigs {
    /** The app's data, loaded by MainActivity from res/raw/app_data.json. */
    public static JSONObject APP_DATA;
}
