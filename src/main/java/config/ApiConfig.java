package config;

/**
 * The login session and the app's fixed names. The session fields are filled by the login and
 * restored from preferences when the app starts.
 */
public class ApiConfig {
    public static String accessToken = "";
    public static String refreshToken = "";
    public static String userId = "";
    public static String phone = "";
    public static String userHead = "";

    public static final String refreshHomeAction = "cn.obleno.android.REFRESH_HOME";
    public static final String followAction = "cn.obleno.android.REFRESH_ATTENTION";
    public static final String refreshMessageAction = "cn.obleno.android.REFRESH_MESSAGE";
    /** The push alias names the signed-in user: "user_" and the user id, set with the user id. */
    public static String pushAlias = "";
    public static final int aliasSequence = 1;
    public static final String DB_NAME = "obleno_chat.db";
    /** The chat id of a user is this prefix and the user id. */
    public static final String SPACE_ID = "APP";
}
