/*
 * Checks the CrashSight module through the log lines its report writes under the CrashReport tag.
 * reports gathers those lines, and lastReport narrows them to the latest exception or crash line.
 * Setup happens when the app is created, so tests change config with relaunchWith and set the
 * static crash delegate before relaunching. The After method clears the delegate and reloads the
 * settings. Engine calls then set user data, id and scene tag, post exceptions or log game text,
 * and each test reads back the resulting report line or log entries.
 */
package net.cyrinex.gusdk;

import android.util.Log;

import java.util.Map;

import host.EngineCalls;

import net.cyrinex.sandbox.BuildConfig;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import testing.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CrashSightTest extends AppTestCase {
    /** The report's log lines since the launch, one a line. */
    private static String reports() {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrashReport")) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /**
     * Walks the lines from the end and returns the first one that starts with exception or crash,
     * or an empty string when none does.
     */
    private static String lastReport() {
        String[] lines = reports().split("\n");
        for (int i = lines.length - 1; i >= 0; i--) {
            if (lines[i].startsWith("exception") || lines[i].startsWith("crash")) return lines[i];
        }
        return "";
    }

    @After
    public void restore() {
        GUCommon.crashDelegate = null;
        GUCommon.getAppSettingsFromBuildConfig(BuildConfig.class);
    }

    @Test
    public void setupAtCreateTakesConfigWithoutCrashCallback() throws Exception {
        // At launch the BuildConfig settings give the app id, debug off and no crash callback.
        assertTrue(reports(), reports().contains("init app id sandbox-crashsight debug false"));
        assertFalse(reports().contains("with crash callback"));

        // CrashSightDebug TRUE turns debug on. The server url is logged on its own line, just
        // before the init line that repeats it.
        relaunchWith("CrashSightDebug", "TRUE", "CrashSightServerUrl", "http://localhost:1/");
        assertTrue(reports(), reports().contains("server url: http://localhost:1/\ninit app id sandbox-crashsight debug true server http://localhost:1/\n"));

        // With no crash delegate, the posted report carries no callback data.
        EngineCalls.call("CrashSight postException {\"errorType\":\"E\"}");
        assertFalse(lastReport().contains("callback"));
    }

    @Test
    public void setupAtCreateWithCrashDelegateAddsItsDataToReports() throws Exception {
        GUCommon.crashDelegate = new GUCommon.CrashDelegate() {
            public Map<String, String> getExtraMassege() {
                return Map.of("room", "7");
            }

            public byte[] getExtraData() {
                return new byte[3];
            }
        };
        // The delegate is read during setup, so it has to be set before this relaunch.
        relaunchWith();
        assertTrue(reports(), reports().contains("with crash callback"));
        EngineCalls.call("CrashSight postException {\"errorType\":\"E\"}");
        // The report ends with the delegate's map and the length of its byte array, which is 3.
        assertTrue(lastReport(), lastReport().endsWith("callback {room=7} extra data 3 bytes"));

        // CrashSightCloseErrCB keeps the callback out of posted errors, not out of crashes
        relaunchWith("CrashSightCloseErrCB", "true");
        EngineCalls.call("CrashSight postException {\"errorType\":\"E\"}");
        assertFalse(lastReport(), lastReport().contains("callback"));
        // Calling the default uncaught exception handler directly produces a crash line, and that
        // line still carries the callback data.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread(), new IllegalStateException("boom"));
        assertTrue(lastReport(), lastReport().startsWith("crash"));
        assertTrue(lastReport(), lastReport().endsWith("boom callback {room=7} extra data 3 bytes"));

        // a failing delegate gives no data and does not break the report
        GUCommon.crashDelegate = new GUCommon.CrashDelegate() {
            public Map<String, String> getExtraMassege() {
                throw new IllegalStateException();
            }

            public byte[] getExtraData() {
                throw new IllegalStateException();
            }
        };
        relaunchWith();
        EngineCalls.call("CrashSight postException {\"errorType\":\"E\"}");
        // Both failing calls show up as null data and no extra bytes.
        assertTrue(lastReport(), lastReport().endsWith("callback null extra data none"));
    }

    @Test
    public void postExceptionReportsWithDefaults() throws Exception {
        // extraInfo is an object that the report prints as a map, after errorType and then
        // errorMsg.
        EngineCalls.call("CrashSight postException {\"errorType\":\"LuaError\",\"errorMsg\":\"nil\",\"stack\":\"a.lua:3\",\"extraInfo\":{\"n\":1}}");
        String report = lastReport();
        // Without a category the report uses 6.
        assertTrue(report, report.startsWith("exception category 6 app sandbox-crashsight"));
        assertTrue(report, report.endsWith(": LuaError: nil extra {n=1}"));

        // A given category is used. A missing type and message print as null, and the extra map is
        // empty.
        EngineCalls.call("CrashSight postException {\"category\":3}");
        assertTrue(lastReport(), lastReport().startsWith("exception category 3 "));
        assertTrue(lastReport(), lastReport().endsWith(": null: null extra {}"));
    }

    @Test
    public void putUserDataNeedsKeyAndValue() throws Exception {
        // A numeric value is accepted, while a key without a value is dropped.
        EngineCalls.call("CrashSight putUserData {\"key\":\"stage\",\"value\":3}");
        EngineCalls.call("CrashSight putUserData {\"key\":\"lost\"}");
        EngineCalls.call("CrashSight postException {}");
        assertTrue(lastReport(), lastReport().contains("stage=3"));
        assertFalse(lastReport(), lastReport().contains("lost"));
    }

    @Test
    public void setUserIdNeedsUserId() throws Exception {
        EngineCalls.call("CrashSight setUserId {\"userId\":\"u42\"}");
        // A request without userId leaves u42 in place.
        EngineCalls.call("CrashSight setUserId {}");
        EngineCalls.call("CrashSight postException {}");
        assertTrue(lastReport(), lastReport().contains(" user u42 "));
    }

    @Test
    public void setUserSceneTagSkipsMinusOneAndText() throws Exception {
        EngineCalls.call("CrashSight setUserSceneTag {\"tagId\":7}");
        // Both -1 and a non-numeric tag are ignored, which leaves tag 7.
        EngineCalls.call("CrashSight setUserSceneTag {\"tagId\":-1}");
        EngineCalls.call("CrashSight setUserSceneTag {\"tagId\":\"x\"}");
        EngineCalls.call("CrashSight postException {}");
        assertTrue(lastReport(), lastReport().contains(" scene 7 "));
    }

    @Test
    public void setLogLevelLogsAtTheLevelOfItsLetter() throws Exception {
        // Lowercase e, w, i, d and v map to their own levels, while uppercase E and the question
        // mark log as verbose.
        String[] letters = {"e", "w", "i", "d", "v", "E", "?"};
        int[] levels = {Log.ERROR, Log.WARN, Log.INFO, Log.DEBUG, Log.VERBOSE, Log.VERBOSE, Log.VERBOSE};
        for (String letter : letters) {
            EngineCalls.call("CrashSight setLogLevel {\"level\":\"" + letter + "\",\"tag\":\"Game\",\"content\":\"m" + letter + "\"}");
        }
        // Each of these lacks content, tag or level and logs nothing, so exactly one entry per
        // letter remains.
        EngineCalls.call("CrashSight setLogLevel {\"level\":\"e\",\"tag\":\"Game\"}");
        EngineCalls.call("CrashSight setLogLevel {\"level\":\"e\",\"content\":\"no tag\"}");
        EngineCalls.call("CrashSight setLogLevel {\"tag\":\"Game\",\"content\":\"no level\"}");
        assertEquals(letters.length, ShadowLog.getLogsForTag("Game").size());
        for (int i = 0; i < letters.length; i++) {
            ShadowLog.LogItem item = ShadowLog.getLogsForTag("Game").get(i);
            assertEquals("m" + letters[i], item.msg);
            assertEquals(letters[i], levels[i], item.type);
        }
    }
}
