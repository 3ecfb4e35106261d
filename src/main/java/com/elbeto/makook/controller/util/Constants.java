package com.elbeto.makook.controller.util;

/**
 * App-wide keys, actions, request codes and addresses.
 */
public class Constants {

    // ---------------------------- Broadcast actions ----------------------------

    /**
     * Sent when the app held in LauncherSharedData is to become a home shortcut.
     */
    public static final String ADD_SHORTCUT = "com.elbeto.makook.action.ADD_SHORTCUT";

    /**
     * Sent by FolderActivity when the folder held in LauncherSharedData is to be saved back into
     * its drawer page.
     */
    public static final String SAVE_APP_FILTER = "com.elbeto.makook.action.SAVE_APP";

    // ---------------------------- Stored data keys ----------------------------

    /**
     * Prefix of the key of one drawer page; the page number follows, e.g. APPS_DATA + 2.
     */
    public static final String APPS_DATA = "APPS_DATA_";

    /**
     * Key of the JSON list of every installed launchable app.
     */
    public static final String SAVE_ALL_APPS = "SAVE_ALL_APPS";

    /**
     * Key of the theme.xml theme in use; "0" or empty means the default theme.
     */
    public static final String CURRENT_THEME = "CURRENT_THEME";

    /**
     * Key of the id of the applied store theme.
     */
    public static final String SELECTED_THEME_ID = "SELECTED_THEME_ID";

    /**
     * Key of the JSON text of the downloaded themes.
     */
    public static final String FULL_DOWNLOADED_ARRAY = "FULL_DOWNLOADED_ARRAY";

    /**
     * The app's shared preferences file.
     */
    public static final String SHARED_PREFS_FILE = "makook_prefs";

    // ---------------------------- Themes ----------------------------

    /**
     * The private directory holding the theme zips and their extracted folders.
     */
    public static final String THEMES_DIR = "themes";

    /**
     * Folder inside an extracted theme that holds its files when the zip has no top folder: none,
     * they sit in the theme's own folder.
     */
    public static final String THEME_FOLDER_NAME = "";

    /**
     * Id of the default theme.
     */
    public static final String DEFAULT_THEME_ID = "0";

    // ---------------------------- Widgets and home views ----------------------------

    public static final int APPWIDGET_HOST_ID = 1024;

    /**
     * Request codes; 888 is taken by the Launcher for folders.
     */
    public static final int REQUEST_PICK_APPWIDGET = 901;
    public static final int REQUEST_CREATE_APPWIDGET = 902;

    /**
     * Types of the views kept on the home pages.
     */
    public static final int TYPE_SHORTCUT = 1;
    public static final int TYPE_WIDGET = 2;

    // ---------------------------- Servers ----------------------------

    /**
     * The web store's address.
     */
    public static final String DOMAIN = "http://api.example/";

    public static final String BEE_PAY_APP_ID = "12";
    public static final String BEE_PAY_FEATURE_ID = "3";
}
