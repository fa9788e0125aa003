// Stand-in for the INTL SDK's config (com.fenvitix.api.config.INTLConfig): reads "KEY = VALUE"
// lines of the app's asset INTLConfig.ini once; a key it lacks gives the caller's default.
package com.fenvitix.api.config;

import android.app.Activity;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class INTLConfig {
    private static Map<String, String> values;

    private static synchronized String get(String key) {
        if (values == null) {
            Activity activity = INTLSDK.getActivity();
            if (activity == null) {
                return null;
            }
            values = new HashMap<>();
            try (InputStream in = activity.getAssets().open("INTLConfig.ini")) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                for (String line; (line = reader.readLine()) != null; ) {
                    line = line.trim();
                    int eq = line.indexOf('=');
                    if (eq > 0 && !line.startsWith("#") && !line.startsWith(";") && !line.startsWith("[")) {
                        values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                    }
                }
            } catch (Exception e) {
                INTLLog.i("no INTLConfig.ini: " + e.getMessage());
            }
        }
        return values.get(key);
    }

    public static String getString(String key, String defaultValue) {
        String value = get(key);
        return value != null ? value : defaultValue;
    }

    public static String getConfig(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public static boolean getConfig(String key, boolean defaultValue) {
        String value = get(key);
        if (value == null) {
            return defaultValue;
        }
        return value.equals("1") || value.equalsIgnoreCase("true");
    }

    public static String getTwitterUrl() {
        return getString("TWITTER_WEB_LOGIN_URL", "");
    }
}
