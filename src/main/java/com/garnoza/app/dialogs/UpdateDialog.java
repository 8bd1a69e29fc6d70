package com.garnoza.app.dialogs;

public class UpdateDialog {
    /** Where the app is got; the drawer's share sends it. */
    public static final String UPDATE_LINK = "https://play.google.com/store/apps/details?id=com.garnoza.app";
}
