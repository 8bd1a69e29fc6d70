/*
 * Builds its rows in code from the servers array in AppConfigs.APP_DATA. Each row shows the logo
 * until a background load replaces it with the server's flag. A tap stores that server as
 * ServersUtils.SELECTED_SERVER, tells the static listener and pops the back stack to return to the
 * previous screen.
 */
package com.garnoza.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garnoza.app.R;
import com.garnoza.app.network.HttpRequestWrapper;
import com.garnoza.app.utils.AppConfigs;
import com.garnoza.app.utils.ServersUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/** Lists every server of the data; choosing one selects it and returns to the home screen. */
public class ServersFragment extends Fragment {
    public interface ChangeServerListener {
        void onServerChanged();
    }

    /**
     * Static, so it outlives any one fragment; a tap with no listener set throws
     * NullPointerException.
     */
    private static ChangeServerListener changeServerListener;

    public static void setChangeServerListener(ChangeServerListener listener) {
        changeServerListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout serversList = new LinearLayout(requireContext());
        serversList.setOrientation(LinearLayout.VERTICAL);
        // A missing servers key gives null, which makes the loop throw.
        JSONArray servers = AppConfigs.APP_DATA.optJSONArray("servers");
        for (int i = 0; i < servers.length(); i++) {
            JSONObject server = servers.optJSONObject(i);
            LinearLayout item = new LinearLayout(requireContext());
            item.setPadding(32, 32, 32, 32);
            ImageView flag = new ImageView(requireContext());
            flag.setImageResource(R.drawable.ic_logo_effected);
            item.addView(flag, 64, 64);
            TextView title = new TextView(requireContext());
            title.setText(server.optString("vpn_server_en_title"));
            title.setPadding(32, 0, 0, 0);
            item.addView(title);
            // A missing flag key gives an empty URL; that load fails silently and the logo stays.
            HttpRequestWrapper.LoadImageFromURL(requireActivity(), server.optString("vpn_server_flag"), flag);
            item.setOnClickListener(view -> {
                // The data array's own object is stored, not a copy, because
                // ServersUtils.ChangeSelectedServer finds the current server by identity.
                ServersUtils.SELECTED_SERVER = server;
                changeServerListener.onServerChanged();
                getParentFragmentManager().popBackStack();
            });
            serversList.addView(item);
        }
        ScrollView scrollView = new ScrollView(requireContext());
        scrollView.addView(serversList);
        return scrollView;
    }
}
