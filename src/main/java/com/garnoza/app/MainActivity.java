/*
 * Hosts every screen in the window's content view and fills the shared static configuration before
 * any fragment reads it. The bundled JSON is parsed only while AppConfigs.APP_DATA is null, and
 * the home fragment is added only on a fresh start. Fragments switch screens through
 * changeFragment, and the back stack entry it adds lets back undo each switch.
 */
package com.garnoza.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.garnoza.app.fragments.HomeFragment;
import com.garnoza.app.interfaces.ChangeFragmentListener;
import com.garnoza.app.utils.AppConfigs;
import com.garnoza.app.utils.BlockedAppsUtils;
import com.garnoza.app.utils.PreferencesUtils;
import com.garnoza.app.utils.ServersUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Scanner;

public class MainActivity extends AppCompatActivity implements ChangeFragmentListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferencesUtils.init(this);
        // The data outlives the activity, so a recreate keeps it along with a server picked by
        // hand; reloading would reset the selection to the first server.
        if (AppConfigs.APP_DATA == null) loadAppData();
        // A restored activity gets its fragments back, so adding here would stack a second home
        // screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new HomeFragment(), HomeFragment.FRAGMENT_NAME).commit();
        }
    }

    private void loadAppData() {
        try {
            // The \\A delimiter matches only the start of input, so next() returns the whole file
            // as one token.
            AppConfigs.APP_DATA = new JSONObject(new Scanner(getResources().openRawResource(R.raw.app_data)).useDelimiter("\\A").next());
            ServersUtils.SELECTED_SERVER = AppConfigs.APP_DATA.getJSONArray("servers").getJSONObject(0);
            ServersUtils.AUTO_SELECT_SERVER_ON_TIMEOUT = AppConfigs.APP_DATA.getBoolean("auto_select_server_on_timeout");
            JSONArray blockedApps = AppConfigs.APP_DATA.getJSONArray("remote_blocked_apps");
            BlockedAppsUtils.REMOTE_BLOCKED_APPS = new ArrayList<>();
            for (int i = 0; i < blockedApps.length(); i++) BlockedAppsUtils.REMOTE_BLOCKED_APPS.add(blockedApps.getString(i));
        } catch (Exception e) {
            // Malformed JSON, a missing key or an empty servers array all end here and stop the
            // launch.
            throw new RuntimeException("app_data.json can't be read", e);
        }
    }

    /** Hides (or removes) the current screen and shows the next; back returns to the current. */
    @Override
    public void changeFragment(Fragment current, Fragment next, String tag, boolean removeCurrent) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (removeCurrent) transaction.remove(current);
        else transaction.hide(current);
        transaction.add(android.R.id.content, next, tag).addToBackStack(tag).commit();
    }
}
