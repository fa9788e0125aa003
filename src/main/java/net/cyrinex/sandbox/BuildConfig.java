package net.cyrinex.sandbox;

/**
 * Build constants. Each public String appSettings_<key> becomes the config entry <key> that
 * GUCommon.getConfig reads; an empty value leaves the key absent.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "net.cyrinex.sandbox";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0";

    public static String appSettings_sdkUrl = "http://localhost:8080/";
    public static String appSettings_signHash = "";
    public static String appSettings_GameId = "1001";
    public static String appSettings_postFrameTime = "1";
    public static String appSettings_offerId = "1450000001";
    public static String appSettings_CentauriIDC = "";
    public static String appSettings_CentauriEnv = "test";
    public static String appSettings_CentauriDebug = "";
    public static String appSettings_sdkAppID = "1400000001";
    public static String appSettings_sdkAppKey = "sandbox-gme-key";
    public static String appSettings_CrashSightDebug = "false";
    public static String appSettings_CrashSightServerUrl = "";
    public static String appSettings_CrashSightCloseErrCB = "false";
    public static String appSettings_CrashSightAppId = "sandbox-crashsight";
}
