/*
 * Shared constants: notification ID, temp file name, server status codes, endpoint and image URL
 * prefixes, activity request codes, and image and storage limits.
 */
package com.melmevia.utils;

public class Constants {

    // Notification ID for simple notification.
    public static final int SIMPLE_NOTIFICATION_ID = 21213;
    public static final String TEMPORARY_IMAGE_FILE = "temporary_image.png";
    /**
     * These codes are strings, so compare them with equals.
     */
    public static final String STATUS_CODE_ACCOUNT_DEACTIVATED = "2";
    public static final String STATUS_CODE_FAILURE = "0";
    public static final String STATUS_CODE_SUCCESS = "1";
    public static final String STATUS_CODE_APP_UPDATE = "5";

    private static final String PREFIX_URL = "https://api.retail-app.example";
    /**
     * Every URL is built from the prefix when the class loads; the non-final fields can still be
     * reassigned at runtime.
     */
    public static String URL_BASE = PREFIX_URL + "/webservice_store_new_2.2.2/store.php";

    public static String URL_USERVALUE_COMMENTS_IMAGE_BASE = PREFIX_URL + "/images/comments/thumbnails/";
    public static String URL_USERVALUE_COMMENTS_FULLIMAGE_BASE = PREFIX_URL;
    public static String URL_TEAM_AVATAR_BASE_IMAGE = PREFIX_URL + "/dashboard/show_user_avatar/";
    public static String URL_KPI_ORIGINAL_COMMENT_THUMBNAIL = PREFIX_URL + "/images/notes/thumbnails/";
    public static String URL_KPI_ORIGINAL_COMMENT_FULL_IMAGE = PREFIX_URL;
    public static String URL_COMPANY_LOGO_BASE = PREFIX_URL;
    public static String GOOGLE_DOCS_PREFIX_URL = "http://docs.google.com/gview?embedded=true&url=";
    public static String HELP_URL = PREFIX_URL + "/App-User-Guide-Client-User.pdf";

    /**
     * Request and result codes must differ from one another so results can be told apart.
     */
    public static final int REQUEST_CODE_LIBRARY = 1111;
    public static final int REQUEST_CODE_CAMERA = 1234;
    public static final int REQUEST_CODE_STORE_PROFILE = 3333;
    public static final int RESULT_CODE_SETTINGS = 2222;
    public static final int PULL_TO_REFRESH_TIME_DELAY = 1500;

    /**
     * These two are mutable, so a value assigned anywhere is seen by all code.
     */
    public static int MAX_KPI_IMAGES = 10;
    public static int SELECTED_IMAGES_COUNT = 0;
    public static final double MINIMUM_REQUIRED_MEMORY = 20;
}
