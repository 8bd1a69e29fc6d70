/*
 * Drives the main VPN screen: a connect button whose Lottie animation and the drawer background
 * show one of three states, a server picker, a left navigation drawer, and ad placements around
 * connecting and disconnecting. A tap runs prepareConnection, which asks for VPN permission
 * through VpnService.prepare; startConnection then hands the decoded server config and a blocked
 * app list to V2rayController. Progress comes back as "CONNECTION_INFO" broadcasts. On connected,
 * testConnection may measure server delay and switch servers on "-1", and loadAfterConnectAds
 * holds back the connected state until an interstitial is shown or fails to load. State lives in
 * the static VPN_CONNECTION_STATE and LAST_VPN_CONNECTION_STATE plus instance flags, which
 * setFragmentState clears whenever the state moves to disconnected.
 */
package com.garnoza.app.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.garnoza.app.R;
import com.garnoza.app.ads.admob.AdmobInterstitialAds;
import com.garnoza.app.ads.admob.AdmobNativeAds;
import com.garnoza.app.ads.custom.CustomBanner;
import com.garnoza.app.dialogs.DisconnectDialog;
import com.garnoza.app.dialogs.GoogleReviewDialog;
import com.garnoza.app.dialogs.ProcessDialog;
import com.garnoza.app.dialogs.UpdateDialog;
import com.garnoza.app.interfaces.ChangeFragmentListener;
import com.garnoza.app.network.HttpRequestWrapper;
import com.garnoza.app.network.NetworkUtils;
import com.garnoza.app.utils.AppConfigs;
import com.garnoza.app.utils.BlockedAppsUtils;
import com.garnoza.app.utils.CryptoUtils;
import com.garnoza.app.utils.ServersUtils;
import com.garnoza.lib.v2ray.V2rayController;

import java.util.ArrayList;
import java.util.Map;

public class HomeFragment extends Fragment {
    public static final String FRAGMENT_NAME = "HomeFragment";
    /**
     * State codes shared by the button handler, the broadcast receiver and setFragmentState; only
     * these three values are ever assigned.
     */
    public static final int VPN_DISCONNECTED = 100, VPN_CONNECTED = 101, VPN_CONNECTING = 102;
    private View HomeFragmentView;
    /**
     * Static so setFragmentState can change its background; it is reassigned each time the view is
     * built.
     */
    public static DrawerLayout drawer;
    /**
     * VPN_CONNECTION_STATE is written at once by setFragmentState on the calling thread, while
     * LAST_VPN_CONNECTION_STATE is written inside its UI-thread runnable and decides whether
     * one-time transition effects run. Being static, both keep their values across fragment
     * instances.
     */
    public static int LAST_VPN_CONNECTION_STATE = VPN_DISCONNECTED, VPN_CONNECTION_STATE = VPN_DISCONNECTED;
    private LottieAnimationView btnConnecting;
    private TextView tvServerName;
    private ImageView ivServerFlag;
    private BroadcastReceiver mainBroadcastReceiver;
    private AdmobNativeAds disconnectNativeAd, homeNativeAd;
    private ChangeFragmentListener changeFragmentListener;
    private ProcessDialog processDialog;
    /**
     * Set when the user cancels from the disconnect dialog during connecting; the receiver then
     * stops a session that reports connected and ignores further connecting broadcasts. A fresh
     * tap on the button clears it.
     */
    private boolean isStopConnectionRequested = false;
    /**
     * Registered as a field initializer so registration happens during construction, before the
     * fragment starts, as the result API requires. Both outcomes only reset the UI to
     * disconnected, so after granting permission the user must tap again to actually connect.
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Toast.makeText(requireContext(), "Permission granted please click again on connection button", Toast.LENGTH_SHORT).show();
                    setFragmentState(VPN_DISCONNECTED);
                } else {
                    Toast.makeText(requireContext(), "Permission not granted.", Toast.LENGTH_LONG).show();
                    setFragmentState(VPN_DISCONNECTED);
                }
            });
    /**
     * isConnectionUnderTest stops a second delay test from starting while one is pending;
     * isConnectionTestFinished makes later connected broadcasts skip the test and go straight to
     * the after-connect ads.
     */
    private boolean isConnectionUnderTest = false, isConnectionTestFinished = false;
    /**
     * isAfterConnectAdsOnRun blocks duplicate ad loads while one is in progress;
     * isAfterConnectAdsLoaded lets loadAfterConnectAds switch to connected without showing ads
     * again.
     */
    private boolean isAfterConnectAdsOnRun = false, isAfterConnectAdsLoaded = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        HomeFragmentView = inflater.inflate(R.layout.fragment_home, container, false);
        // Must run after inflation because every lookup goes through HomeFragmentView.
        initVariables();
        return HomeFragmentView;
    }

    private void initVariables() {
        // Throws ClassCastException if the host activity does not implement
        // ChangeFragmentListener.
        changeFragmentListener = (ChangeFragmentListener) requireActivity();
        drawer = HomeFragmentView.findViewById(R.id.drawer_layout);
        // No toolbar is passed, so the toggle only serves as a drawer listener; opening and
        // closing are done by the buttons in initLeftNavigationMenuViews.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                requireActivity(), drawer, null, R.string.left_navigation_drawer_open,
                R.string.left_navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        initLeftNavigationMenuViews();
        btnConnecting = HomeFragmentView.findViewById(R.id.fh_la_connecting);
        tvServerName = HomeFragmentView.findViewById(R.id.fh_tv_server_name);
        ivServerFlag = HomeFragmentView.findViewById(R.id.fh_iv_server_flag);
        // Syncs the UI with the controller's state when the view is built. For an already
        // connected session the ad and test flags are set, so the next connected broadcast goes
        // straight to connected with no new test or interstitial, and LAST_VPN_CONNECTION_STATE is
        // set first so the transition block in setFragmentState does not run. Any other state name
        // leaves the UI untouched.
        switch (V2rayController.getConnectionState().toString()) {
            case "V2RAY_DISCONNECTED":
                setFragmentState(VPN_DISCONNECTED);
                break;
            case "V2RAY_CONNECTED":
                isAfterConnectAdsLoaded = true;
                isConnectionTestFinished = true;
                LAST_VPN_CONNECTION_STATE = VPN_CONNECTED;
                setFragmentState(VPN_CONNECTED);
                break;
            case "V2RAY_CONNECTING":
                setFragmentState(VPN_CONNECTING);
                break;
        }
        // Connected leads to an ad and then a disconnect confirmation; connecting asks to cancel
        // and marks the stop request; otherwise the stop flag is cleared and a new connection
        // begins.
        btnConnecting.setOnClickListener(view -> {
            if (VPN_CONNECTION_STATE == VPN_CONNECTED) {
                loadBeforeDisconnectAds();
            } else if (VPN_CONNECTION_STATE == VPN_CONNECTING) {
                new DisconnectDialog(requireActivity(), () -> {
                    isStopConnectionRequested = true;
                    stopConnection();
                });
            } else {
                isStopConnectionRequested = false;
                prepareConnection();
            }
        });
        // While connected, opening the server list is preceded by an interstitial; navigation
        // happens after the ad is shown, or at once if none loaded. processDialog is assigned
        // further down, but clicks only arrive after initVariables returns.
        HomeFragmentView.findViewById(R.id.fh_ll_servers_list).setOnClickListener(view -> {
            if (VPN_CONNECTION_STATE == VPN_CONNECTED) {
                processDialog.show();
                new AdmobInterstitialAds(requireContext(), requireActivity(),
                        "main_open_servers_list", false, new AdmobInterstitialAds.InterstitialAdListener() {
                    @Override
                    public void onInterstitialAdLoaded(boolean isLoaded, InterstitialAd interstitialAd) {
                        processDialog.dismiss();
                        if (isLoaded) {
                            interstitialAd.show(requireActivity());
                        } else {
                            changeFragmentListener.changeFragment(HomeFragment.this,
                                    new ServersFragment(), "ServersFragment", false);
                        }
                    }

                    @Override
                    public void onInterstitialAdShowDone() {
                        processDialog.dismiss();
                        changeFragmentListener.changeFragment(HomeFragment.this,
                                new ServersFragment(), "ServersFragment", false);
                    }
                });
            } else {
                changeFragmentListener.changeFragment(HomeFragment.this, new ServersFragment(), "ServersFragment", false);
            }
        });
        updateServerInfo();
        // When a server is chosen in the list, the header is refreshed and any active or pending
        // session is stopped, with the UI forced to disconnected 200 ms later. The no-argument
        // Handler needs a Looper on the current thread and throws otherwise, which the catch
        // absorbs.
        ServersFragment.setChangeServerListener(() -> {
            updateServerInfo();
            if (VPN_CONNECTION_STATE != VPN_DISCONNECTED) {
                stopConnection();
                try {
                    new Handler().postDelayed(() -> setFragmentState(VPN_DISCONNECTED), 200);
                } catch (Exception e) {
                }
            }
        });
        processDialog = new ProcessDialog(requireContext());
        // stopConnection destroys this ad; loadAfterConnectAds and loadBeforeDisconnectAds create
        // a replacement in the same holder.
        homeNativeAd = new AdmobNativeAds(requireActivity(), requireContext(),
                "home_native_ads", true, (isLoaded, unifiedNativeAd) -> {
            if (isLoaded) {
                homeNativeAd.populateUnifiedNativeAdView(
                        unifiedNativeAd, HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
            }
        });
        new CustomBanner(requireActivity(), HomeFragmentView.findViewById(R.id.fh_custom_banner_ads));
        new GoogleReviewDialog(requireContext(), requireActivity());
        // A rebuilt view replaces the receiver, so the old one is unregistered first.
        if (mainBroadcastReceiver != null) requireActivity().unregisterReceiver(mainBroadcastReceiver);
        // Reads the Serializable "STATE" extra; a broadcast without extras throws and the catch
        // drops it. The delay test is started on a new thread, and every UI change it causes goes
        // through runOnUiThread.
        mainBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    switch (intent.getExtras().getSerializable("STATE").toString()) {
                        case "V2RAY_CONNECTED":
                            // After a cancel request a session that still reaches connected is
                            // torn down rather than tested; the later disconnected broadcast
                            // resets the UI.
                            if (isStopConnectionRequested) stopConnection();
                            else new Thread(() -> testConnection()).start();

                            break;
                        case "V2RAY_DISCONNECTED":
                            setFragmentState(VPN_DISCONNECTED);
                            break;
                        case "V2RAY_CONNECTING":
                            // Returning here keeps the button from going back to connecting after
                            // the user has cancelled.
                            if (isStopConnectionRequested) return;
                            setFragmentState(VPN_CONNECTING);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        };
        requireActivity().registerReceiver(mainBroadcastReceiver, new IntentFilter("CONNECTION_INFO"));
    }

    private void initLeftNavigationMenuViews() {
        HomeFragmentView.findViewById(R.id.fh_ib_drawer).setOnClickListener(v -> {
            // Toggles the drawer anchored to the left edge; the close icon below only closes it.
            if (drawer.isDrawerOpen(Gravity.LEFT)) {
                drawer.closeDrawer(Gravity.LEFT);
            } else {
                drawer.openDrawer(Gravity.LEFT);
            }
        });
        HomeFragmentView.findViewById(R.id.cnl_iv_close).setOnClickListener(view -> {
            if (drawer.isDrawerOpen(Gravity.LEFT)) drawer.closeDrawer(Gravity.LEFT);
        });
        HomeFragmentView.findViewById(R.id.cnl_ll_share).setOnClickListener(view -> {
            drawer.closeDrawer(Gravity.LEFT);
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "Download " + getResources().getString(R.string.app_name) + " : " + UpdateDialog.UPDATE_LINK);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            } catch (Exception e) {
                NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
            }
        });
        HomeFragmentView.findViewById(R.id.cnl_ll_rate_us).setOnClickListener(view -> {
            try {
                // Opens the store page through a market URI; if no app can handle it,
                // startActivity throws and the toast is shown.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.garnoza.app")));
            } catch (Exception e) {
                NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
            }
        });
        HomeFragmentView.findViewById(R.id.cnl_ll_privacy_policies).setOnClickListener(view -> {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                // Any exception while reading the URL or starting the browser ends in the same
                // error toast.
                browserIntent.setData(Uri.parse(AppConfigs.APP_DATA.getString("privacy_policies_url")));
                startActivity(browserIntent);
            } catch (Exception e) {
                NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
            }
        });
        HomeFragmentView.findViewById(R.id.cnl_ll_logs).setOnClickListener(view -> {
            drawer.closeDrawer(Gravity.LEFT);
            changeFragmentListener.changeFragment(HomeFragment.this, new LogFragment(), LogFragment.FRAGMENT_NAME, false);
        });
    }

    /**
     * The UI shows connecting first, and any running session is stopped before a new one starts,
     * which also destroys the loaded native ads. Without network the UI returns to disconnected.
     */
    private void prepareConnection() {
        setFragmentState(VPN_CONNECTING);
        stopConnection();
        if (NetworkUtils.isNetworkConnected(requireContext())) {
            // prepare returns null when VPN permission is already held, so the connection starts
            // at once; otherwise the system consent screen is launched and its result only resets
            // the UI.
            Intent intent = VpnService.prepare(requireContext());
            if (intent != null) {
                activityResultLauncher.launch(intent);
            } else {
                startConnection();
            }
        } else {
            Toast.makeText(requireContext(), "no internet access", Toast.LENGTH_SHORT).show();
            setFragmentState(VPN_DISCONNECTED);
        }
    }

    private void startConnection() {
        try {
            SharedPreferences sp = requireContext().getSharedPreferences("blockedAppList", Context.MODE_PRIVATE);
            ArrayList<String> blockedAppList = new ArrayList<>();
            try {
                // App entries are expected under keys "0" up to size minus one; each value is
                // added as its string form.
                Map<String, ?> spMap = sp.getAll();
                for (int i = 0; i < spMap.size(); i++) {
                    blockedAppList.add(String.valueOf(spMap.get(String.valueOf(i))));
                }
                // The remote list is appended after the local one; if gathering fails, the error
                // is logged and the connection continues with whatever was collected.
                blockedAppList.addAll(BlockedAppsUtils.REMOTE_BLOCKED_APPS);
            } catch (Exception e) {
                Log.e("Blocked_Apps_Exception", e.toString());
            }
            // The selected server keeps its config Base64-encoded; any failure here, such as no
            // selected server or a missing key, resets the UI to disconnected with a toast.
            String config = CryptoUtils.Base64Decode(ServersUtils.SELECTED_SERVER.getString("vpn_server_config"));
            V2rayController.StartV2ray(requireContext().getApplicationContext(),
                    ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"),
                    config, blockedAppList);
        } catch (Exception e) {
            setFragmentState(VPN_DISCONNECTED);
            Toast.makeText(requireContext(), "Internet or server error.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does not change the UI state itself; the disconnected broadcast that follows does. The
     * disconnect-dialog ad is only destroyed when this fragment created one.
     */
    private void stopConnection() {
        V2rayController.StopV2ray(requireContext().getApplicationContext());
        if (homeNativeAd != null) homeNativeAd.destroy(HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
        if (disconnectNativeAd != null) {
            disconnectNativeAd.destroy();
            if (DisconnectDialog.disconnectNativeAds != null)
                DisconnectDialog.disconnectNativeAds.destroy();
        }
    }

    @Override
    public void onResume() {
        // Refreshes the header when returning from the server list, where the selected server may
        // have changed.
        updateServerInfo();
        super.onResume();
    }

    /**
     * Runs on the receiver's worker thread. With auto-select on, the delay is measured only once
     * per connection; later calls, or calls with auto-select off, go straight to the after-connect
     * ads on the UI thread.
     */
    private void testConnection() {
        try {
            if (ServersUtils.AUTO_SELECT_SERVER_ON_TIMEOUT) {
                if (isConnectionUnderTest) {
                    return;
                } else if (!isConnectionTestFinished) {
                    isConnectionUnderTest = true;
                    setFragmentState(VPN_CONNECTING);
                    // If the user cancelled while the test ran, the test is marked finished and
                    // the result is ignored.
                    V2rayController.getConnectedV2rayServerDelay(requireContext(), s -> {
                        if (isStopConnectionRequested) {
                            isConnectionUnderTest = false;
                            isConnectionTestFinished = true;
                            return;
                        }
                        productionServerTestCallback(s);
                        isConnectionUnderTest = false;
                        isConnectionTestFinished = true;
                    });
                } else {
                    requireActivity().runOnUiThread(() -> loadAfterConnectAds());
                }
            } else {
                requireActivity().runOnUiThread(() -> loadAfterConnectAds());
            }
        } catch (Exception e) {
            // Any failure while starting the test shows a toast and stops the session, which in
            // turn drives the UI to disconnected.
            requireActivity().runOnUiThread(() -> {
                Toast.makeText(requireContext(), "Could`nt check connection!", Toast.LENGTH_SHORT).show();
                stopConnection();
            });
        }
    }

    // A delay result containing "-1" means the server did not respond
    private void productionServerTestCallback(String responseString) {
        // A null response is treated as success and leads to the after-connect ads.
        if (responseString != null && responseString.contains("-1")) {
            stopConnection();
            changeServerAndReconnect();
        } else loadAfterConnectAds();
    }

    /**
     * Switches ServersUtils to another server, refreshes the header now and again after 200 ms,
     * and restarts the whole permission and connect sequence after 1200 ms; on failure the session
     * is stopped with a toast.
     */
    private void changeServerAndReconnect() {
        try {
            Toast.makeText(requireContext(), "Optimizing Server Selection Please Wait...", Toast.LENGTH_SHORT).show();
            setFragmentState(VPN_CONNECTING);
            ServersUtils.ChangeSelectedServer();

            updateServerInfo();
            new Handler().postDelayed(this::updateServerInfo, 200);
            new Handler().postDelayed(this::prepareConnection, 1200);
        } catch (Exception e) {
            stopConnection();
            Toast.makeText(requireContext(), "Internet or server error.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A placeholder logo is set before the flag loads from its URL, so a failed load shows the
     * logo rather than the previous server's flag. Exceptions, such as no selected server, are
     * swallowed.
     */
    private void updateServerInfo() {
        try {
            tvServerName.setText(ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"));
            ivServerFlag.setImageResource(R.drawable.ic_logo_effected);
            HttpRequestWrapper.LoadImageFromURL(requireActivity(), ServersUtils.SELECTED_SERVER.getString("vpn_server_flag"), ivServerFlag);
        } catch (Exception e) {
        }
    }

    /**
     * The state is stored before the UI work so click handlers see it immediately, even when
     * called from a worker thread. If the fragment is detached, requireActivity throws and only
     * the stored state changes.
     */
    private void setFragmentState(int mode) {
        VPN_CONNECTION_STATE = mode;
        try {
            requireActivity().runOnUiThread(() -> {
                switch (mode) {
                    case VPN_DISCONNECTED:
                        // Moving into disconnected clears the ad and test flags, so the next
                        // connection runs the delay test and after-connect ads again.
                        if (LAST_VPN_CONNECTION_STATE != VPN_DISCONNECTED) {
                            LAST_VPN_CONNECTION_STATE = VPN_DISCONNECTED;
                            isAfterConnectAdsLoaded = false;
                            isConnectionTestFinished = false;
                        }
                        btnConnecting.cancelAnimation();
                        btnConnecting.setAnimation(R.raw.btn_disconnected);
                        // The disconnected and connecting animations loop up to 100 repeats; the
                        // connected animation plays once.
                        btnConnecting.setRepeatCount(100);
                        btnConnecting.playAnimation();
                        drawer.setBackground(getResources().getDrawable(R.drawable.bg_disconnected));
                        break;
                    case VPN_CONNECTED:
                        // The toast and connected animation fire only on the transition; repeated
                        // connected calls, such as when returning through loadAfterConnectAds,
                        // just reset the background.
                        if (LAST_VPN_CONNECTION_STATE != VPN_CONNECTED) {
                            LAST_VPN_CONNECTION_STATE = VPN_CONNECTED;
                            Toast.makeText(requireContext(), "Your Connection charge for 45 minute.", Toast.LENGTH_SHORT).show();
                            btnConnecting.cancelAnimation();
                            btnConnecting.setAnimation(R.raw.btn_connected);
                            btnConnecting.setRepeatCount(0);
                            btnConnecting.playAnimation();
                        }
                        drawer.setBackground(getResources().getDrawable(R.drawable.bg_connected));
                        break;
                    case VPN_CONNECTING:
                        if (LAST_VPN_CONNECTION_STATE != VPN_CONNECTING) LAST_VPN_CONNECTION_STATE = VPN_CONNECTING;
                        btnConnecting.cancelAnimation();
                        btnConnecting.setAnimation(R.raw.btn_connecting);
                        btnConnecting.setRepeatCount(100);
                        btnConnecting.playAnimation();
                        drawer.setBackground(getResources().getDrawable(R.drawable.bg_connecting));
                        break;
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Connected is reached here in one of two ways: at once if ads already finished for this
     * connection, or after the interstitial is shown or fails to load. The native ads for the home
     * screen and the disconnect dialog are loaded alongside and do not delay the state change.
     */
    private void loadAfterConnectAds() {
        if (isAfterConnectAdsLoaded) {
            setFragmentState(VPN_CONNECTED);
        } else if (!isAfterConnectAdsOnRun) {
            Log.e("loadAfterConnectAds", "step 1");
            isAfterConnectAdsOnRun = true;

            processDialog.show();
            homeNativeAd = new AdmobNativeAds(requireActivity(), requireContext(),
                    "home_native_ads", true, (isLoaded, unifiedNativeAd) -> {
                if (isLoaded) {
                    homeNativeAd.populateUnifiedNativeAdView(
                            unifiedNativeAd, HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
                }
            });
            disconnectNativeAd = new AdmobNativeAds(requireActivity(), requireContext(),
                    "disconnect_dialog_native_ads", false, (isLoaded, disconnectNativeAds) -> {
                if (isLoaded) {
                    // Stored in the dialog's static field so the next DisconnectDialog can show
                    // it; stopConnection and onDestroy destroy it.
                    DisconnectDialog.disconnectNativeAds = disconnectNativeAds;
                }
            });
            new AdmobInterstitialAds(requireContext(), requireActivity(),
                    "main_after_connect", false, new AdmobInterstitialAds.InterstitialAdListener() {
                @Override
                public void onInterstitialAdLoaded(boolean isLoaded, InterstitialAd interstitialAd) {
                    processDialog.dismiss();
                    if (isLoaded) {
                        interstitialAd.show(requireActivity());
                    } else {
                        isAfterConnectAdsOnRun = false;
                        isAfterConnectAdsLoaded = true;
                        setFragmentState(VPN_CONNECTED);
                    }
                }

                @Override
                public void onInterstitialAdShowDone() {
                    processDialog.dismiss();
                    isAfterConnectAdsOnRun = false;
                    isAfterConnectAdsLoaded = true;
                    setFragmentState(VPN_CONNECTED);
                }
            });
        }
    }

    /**
     * The disconnect confirmation follows the interstitial, or appears at once when none loads;
     * the session stops only if the user confirms.
     */
    private void loadBeforeDisconnectAds() {
        processDialog.show();
        homeNativeAd = new AdmobNativeAds(requireActivity(), requireContext(),
                "home_native_ads", true, (isLoaded, unifiedNativeAd) -> {
            if (isLoaded) {
                homeNativeAd.populateUnifiedNativeAdView(
                        unifiedNativeAd, HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
            }
        });
        new AdmobInterstitialAds(requireContext(), requireActivity(),
                "main_before_disconnect", false, new AdmobInterstitialAds.InterstitialAdListener() {
            @Override
            public void onInterstitialAdLoaded(boolean isLoaded, InterstitialAd interstitialAd) {
                processDialog.dismiss();
                if (isLoaded) {
                    interstitialAd.show(requireActivity());
                } else {
                    new DisconnectDialog(requireActivity(), () -> stopConnection());
                }
            }

            @Override
            public void onInterstitialAdShowDone() {
                processDialog.dismiss();
                new DisconnectDialog(requireActivity(), () -> stopConnection());
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in initVariables and releases all native ads held by
        // this fragment.
        requireActivity().unregisterReceiver(mainBroadcastReceiver);
        if (homeNativeAd != null) homeNativeAd.destroy(HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
        if (disconnectNativeAd != null) {
            disconnectNativeAd.destroy();
            if (DisconnectDialog.disconnectNativeAds != null)
                DisconnectDialog.disconnectNativeAds.destroy();
        }
        super.onDestroy();
    }
}
