/*
 * Keeps an append-only text log in a single preference under "LOGS" and shows it in an editable
 * box with copy and clear buttons. setLog appends one "key => value" line to the stored text, and
 * getLogs returns the whole text or "" when nothing is stored.
 */
package com.garnoza.app.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garnoza.app.R;
import com.garnoza.app.utils.PreferencesUtils;

public class LogFragment extends Fragment {
    public static final String FRAGMENT_NAME = "LogFragment";
    private View LogFragmentView;
    private EditText logEditText;
    private Button btnCopyLogs, btnClearLogs;

    public static String getLogs() {
        return PreferencesUtils.getStringSinglePrefs("LOGS", "");
    }

    /**
     * Reads, appends and writes back the whole text, so the log grows until cleared; for example
     * setLog("a", "b") on an empty log stores "a => b" followed by a newline.
     */
    public static void setLog(String key, String value) {
        String lastLog = PreferencesUtils.getStringSinglePrefs("LOGS", "");
        String newLog = lastLog + key + " => " + value + "\n";
        PreferencesUtils.setStringSinglePref("LOGS", newLog);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogFragmentView = inflater.inflate(R.layout.fragment_log, container, false);
        initVariables();
        return LogFragmentView;
    }

    private void initVariables() {
        logEditText = LogFragmentView.findViewById(R.id.et_logs_data);
        btnCopyLogs = LogFragmentView.findViewById(R.id.btn_copy);
        btnClearLogs = LogFragmentView.findViewById(R.id.btn_clear);

        // Loaded once when the view is built; entries added later appear only after reopening the
        // screen.
        logEditText.setText(getLogs());

        btnClearLogs.setOnClickListener(view -> {
            // Removing the preference makes getLogs return "" afterwards.
            PreferencesUtils.removeSinglePref("LOGS");
            logEditText.setText("");
        });
        btnCopyLogs.setOnClickListener(view -> {
            ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the stored log rather than the box contents, so edits typed into the box are
            // not copied.
            ClipData clip = ClipData.newPlainText("label", getLogs());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(requireContext(), "Copied to clipboard!", Toast.LENGTH_SHORT).show();
        });
    }
}
