/*
 * Drives the GME voice module through engine call lines and checks its callbacks, with Robolectric
 * shadows supplying the microphone, network and permission answers. The module keeps its state in
 * statics, so launchApp resets them by reflection before each launch. Most tests then call init,
 * and often joinRoom, before the call under test. record runs a full voice message through upload
 * and returns its file id for the playback and speech-to-text tests. Config changes are undone in
 * finally blocks by reloading the settings from BuildConfig.
 */
package net.cyrinex.gusdk;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.EngineCalls;

import net.cyrinex.sandbox.BuildConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;

import testing.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GMEWrapperTest extends AppTestCase {
    /**
     * Joins room r7 as user u1.
     */
    static final String JOIN = "GME joinRoom {\"name\":\"r7\",\"openID\":\"u1\"}";

    /** Each test starts the module as a new process would: its statics as loaded. */
    @Before
    @Override
    public void launchApp() throws Exception {
        // Pairs of a static field name and the value that field holds when the class is first
        // loaded.
        Object[] fresh = {"inited", false, "curVoiceMode", GMEWrapper.VoiceMode.kVoiceModeMessages, "isTestMode", false,
                "bLastSpeakingStatus", false, "isMyOwnSpeakingStatusSyncEnabled", true,
                "isOthersSpeakingStatusSyncEnabled", true, "curFileId", ""};
        // Steps by two over the pairs. The reset runs before super.launchApp, so the launch starts
        // from these values.
        for (int i = 0; i < fresh.length; i += 2) {
            Field field = GMEWrapper.class.getDeclaredField((String) fresh[i]);
            // The fields need not be public, so access checks are lifted first.
            field.setAccessible(true);
            field.set(null, fresh[i + 1]);
        }
        super.launchApp();
    }

    /** The mic hears a steady sound. */
    static void loudMic() {
        // Every read fills the requested range with 16000 and reports all of it as read, so any
        // level measured from it is above zero.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (short) 16000);
                return size;
            }
        });
    }

    /** Records a message and returns its file id. */
    static String record() throws Exception {
        call("GME init {\"openID\":\"u1\"}");
        call("GME newVoiceMsg {}");
        call("GME stopAndUploadVoiceMsg");
        // The upload callback carries the file id of the message just stopped.
        return last("onUploadDone").getString("fileId");
    }

    @Test
    public void initThenUninit() throws Exception {
        // After uninit, a join gets a nonzero call result.
        call("GME init {\"openID\":\"u1\"}");
        assertEquals(0, flag("onInit"));
        call("GME uninit");
        assertEquals(0, flag("onUninit"));
        call(JOIN);
        assertFalse(sent("onJoinRoomCallResult").isEmpty());
        assertTrue(flag("onJoinRoomCallResult") != 0);
    }

    @Test
    public void joinRoomReportsSpeakingAndMembersUntilQuitRoom() throws Exception {
        loudMic();
        call("GME init {\"openID\":\"u1\"}");
        call(JOIN);
        assertEquals(0, flag("onJoinRoomCallResult"));
        assertEquals(0, flag("onJoinRoomResult"));
        // Joining sends the member change with eventID 1, listing only u1.
        assertEquals(1, last("onRoomMemberStatusChanges").getInt("eventID"));
        assertEquals("[\"u1\"]", last("onRoomMemberStatusChanges").getJSONArray("memberList").toString());
        // the poll reports the own speaking status once, on its change
        call("GME getMicLevel");
        assertEquals(1, sent("onGetSpeakingStatus").size());
        assertTrue(last("onGetSpeakingStatus").getBoolean("isSpeaking"));
        assertTrue(last("onGetSpeakingStatus").getInt("level") > 0);

        // Quitting sends eventID 2, and later polls send no more speaking status.
        call("GME quitRoom {}");
        assertEquals(0, flag("onQuitRoomCallResult"));
        assertEquals(0, flag("onQuitRoomResult"));
        assertEquals(2, last("onRoomMemberStatusChanges").getInt("eventID"));
        call("GME getMicLevel");
        assertEquals(1, sent("onGetSpeakingStatus").size());
    }

    @Test
    public void roomDisconnectEndsRealTimeMode() throws Exception {
        loudMic();
        call("GME init {\"openID\":\"u1\"}");
        call(JOIN);
        // With a loud mic, joining already reports speaking once.
        assertEquals(1, sent("onGetSpeakingStatus").size());
        // Without an active network, the next poll reports a disconnect with flag 0 and sends no
        // further speaking status.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        call("GME getMicLevel");
        assertEquals(0, flag("onRoomDisconnected"));
        assertEquals(1, sent("onGetSpeakingStatus").size());
    }

    @Test
    public void onPauseStopsTheMicAndOnResumeRestartsIt() throws Exception {
        loudMic();
        call("GME init {\"openID\":\"u1\"}");
        call(JOIN);
        // While paused the mic is not heard, even though the source is loud.
        call("GME onPause");
        call("GME getSpeakingStatus");
        assertFalse(last("onGetSpeakingStatus").getBoolean("isSpeaking"));
        call("GME onResume");
        call("GME getSpeakingStatus");
        assertTrue(last("onGetSpeakingStatus").getBoolean("isSpeaking"));
    }

    @Test
    public void testMicAsksForTheMicPermission() throws Exception {
        String[] mic = {Manifest.permission.RECORD_AUDIO};
        // The permission is not held, so testMic asks for it. The answer, delivered with the
        // request code, gives 1 when granted and -1 when denied.
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            call("GME testMic {}");
            host.AppStart.answer(activity, shadowOf(activity).getLastRequestedPermission().requestCode, mic, new int[]{answer});
            EngineCalls.settle();
            assertEquals(answer == PackageManager.PERMISSION_GRANTED ? 1 : -1, flag("onTestMic"));
        }
        // Once the permission is held, testMic answers 0 without asking.
        shadowOf(activity.getApplication()).grantPermissions(mic);
        call("GME testMic {}");
        assertEquals(0, flag("onTestMic"));
    }

    @Test
    public void voiceMessageIsUploadedAndItsFileIdKept() throws Exception {
        String fileId = record();
        assertEquals(0, flag("onNewVoiceMsg"));
        assertEquals(0, flag("onFinishVoiceMsg"));
        // The file id is the configured sdkAppID followed by a slash and a name, and the local
        // recording is gme_recording.ptt.
        assertTrue(fileId.startsWith(BuildConfig.appSettings_sdkAppID + "/"));
        assertTrue(last("onUploadDone").getString("filePath").endsWith("/gme_recording.ptt"));
        // GetCurLocalFileId returns the kept id directly as the call's value.
        assertEquals(fileId, call("GME GetCurLocalFileId"));

        // Without params, uploadRecordingFile uploads the kept recording again under the same id.
        call("GME uploadRecordingFile {}");
        assertEquals(0, flag("onUploadRecordingFileCallResult"));
        assertEquals(fileId, last("onUploadRecordingFileCompleted").getString("fileId"));
    }

    @Test
    public void voiceMessageHoldsTheWholeTimeRecorded() throws Exception {
        call("GME init {\"openID\":\"u1\"}");
        // The recording is started through EngineCalls.call, and the main looper is advanced two
        // seconds before it stops, giving 2 × 16000 samples × 2 bytes = 64000.
        EngineCalls.call("GME newVoiceMsg {}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        call("GME stopAndUploadVoiceMsg");
        // 2 s of 16 kHz 16-bit samples
        assertEquals(64000, new File(last("onUploadDone").getString("filePath")).length());
    }

    @Test
    public void cancelVoiceMsgUploadsNothing() throws Exception {
        call("GME init {\"openID\":\"u1\"}");
        call("GME newVoiceMsg {}");
        // Cancelling before the stop discards the message, so no upload happens.
        call("GME cancelVoiceMsg");
        assertEquals(0, flag("onCancelVoiceMsg"));
        assertTrue(sent("onUploadDone").isEmpty());
    }

    @Test
    public void playVoiceMsgDownloadsOnceThenPlaysAndStops() throws Exception {
        String fileId = record();
        String play = "GME playVoiceMsg {\"fileId\":\"" + fileId + "\"}";
        // The first play downloads the file as gme_ plus the part of the id after the slash plus
        // .dat, then plays it to the end with the completed-play message.
        call(play);
        EngineCalls.settle();
        assertEquals(0, flag("onPlayVoiceMsg"));
        assertTrue(last("onDownloadDone").getString("filePath").endsWith("/gme_" + fileId.split("/")[1] + ".dat"));
        assertEquals(0, flag("onStartPlayVoiceMsg"));
        assertEquals("播放完成", last("onPlayVoiceMsgFinished").getString("msg"));
        // cached: played at once, without a download
        EngineCalls.call(play);
        // Stopping mid-play ends with the failed-play message. Only the first play needed a
        // download and sent onPlayVoiceMsg, while both plays started.
        call("GME stopPlayingVoiceMsg");
        assertEquals(1, sent("onPlayVoiceMsg").size());
        assertEquals(2, sent("onStartPlayVoiceMsg").size());
        assertEquals(0, flag("onStopPlaying"));
        assertEquals("播放失败", last("onPlayVoiceMsgFinished").getString("msg"));

        // An unknown id fails the download, and the finish message names that cause.
        call("GME playVoiceMsg {\"fileId\":\"x/unknown\"}");
        assertEquals("因为下载失败，所以播放失败", last("onPlayVoiceMsgFinished").getString("msg"));
    }

    @Test
    public void micAndSpeakerAndMemberVoiceInTheRoom() throws Exception {
        // Before init and join, setting the mic fails with a positive flag.
        call("GME setMicStatus {\"isEnable\":true}");
        assertTrue(flag("onSetMicStatusResult") > 0);
        call("GME init {\"openID\":\"u1\"}");
        call(JOIN);
        call("GME setMicStatus {\"isEnable\":false}");
        // In the room, each reply echoes the requested state with flag 0.
        assertEquals("{\"flag\":0,\"isEnable\":false}", last("onSetMicStatusResult").toString());
        call("GME setSpeakerStatus {\"isEnable\":true}");
        assertEquals("{\"flag\":0,\"isEnable\":true}", last("onSetSpeakerStatusResult").toString());
        for (boolean forbid : new boolean[]{true, false}) {
            call("GME forbidMemberVoice {\"memberID\":\"u2\",\"isEnabled\":" + forbid + "}");
            assertEquals("{\"flag\":0,\"isEnabled\":" + forbid + "}", last("onForbidMemberVoice").toString());
        }
    }

    @Test
    public void micLevelAndSpeakingStatusOnRequest() throws Exception {
        loudMic();
        call("GME init {\"openID\":\"u1\"}");
        // Before any recording, the loud source still gives level 0 and no speaking.
        call("GME getSpeakingStatus");
        assertEquals("{\"isSpeaking\":false,\"level\":0}", last("onGetSpeakingStatus").toString());
        call("GME getMicLevel");
        assertEquals(0, last("onGetMicLevel").getInt("level"));
        // Recording starts the mic, so its level rises above zero.
        call("GME newVoiceMsg {}");
        call("GME getMicLevel");
        assertTrue(last("onGetMicLevel").getInt("level") > 0);
    }

    @Test
    public void speechToTxtAndTranslateTextAnswerLater() throws Exception {
        String fileId = record();
        // Speech to text of the recorded file answers with flag 0 and an empty result, while an
        // unknown file fails.
        call("GME speechToTxt {\"fileId\":\"" + fileId + "\",\"speechLanguage\":\"en\"}");
        assertEquals(0, flag("onSpeachToTxtCallResult"));
        assertEquals("{\"flag\":0,\"result\":\"\"}", last("onSTTResult").toString());
        call("GME speechToTxt {\"fileId\":\"x/unknown\"}");
        assertTrue(flag("onSTTResult") != 0);

        // Translation echoes the text both in onTranslateText and in onTextTranslationCompleted.
        call("GME translateText {\"text\":\"hi\",\"translateLanguage\":\"fr\"}");
        assertEquals("{\"flag\":0,\"msg\":\"hi\"}", last("onTranslateText").toString());
        assertEquals("{\"flag\":0,\"result\":\"hi\"}", last("onTextTranslationCompleted").toString());
    }

    @Test
    public void setRegionEchoesTheName() throws Exception {
        call("GME init {\"openID\":\"u1\"}");
        call("GME setRegion {\"name\":\"eu\"}");
        assertEquals("{\"flag\":0,\"msg\":\"eu\"}", last("onSetRegion").toString());
    }

    @Test
    public void missingConfigSkipsInitAndRefusesRooms() throws Exception {
        // An empty config leaves init silent and refuses the join with -10001. The finally block
        // reloads the settings even if a call throws.
        GUCommon.setConfig(new HashMap<>());
        try {
            call("GME init {\"openID\":\"u1\"}");
            call(JOIN);
        } finally {
            GUCommon.getAppSettingsFromBuildConfig(BuildConfig.class);
        }
        assertTrue(sent("onInit").isEmpty());
        assertEquals(-10001, flag("onJoinRoomResult"));
    }

    @Test
    public void emptyNamesAreRefused() throws Exception {
        call("GME init {\"openID\":\"u1\"}");
        // An empty room name or openID is refused with -10001 before any join call result is sent.
        call("GME joinRoom {\"name\":\"\",\"openID\":\"u1\"}");
        call("GME joinRoom {\"name\":\"r7\",\"openID\":\"\"}");
        assertEquals(Arrays.asList(-10001, -10001), Arrays.asList(sent("onJoinRoomResult").stream()
                .map(p -> ((JSONObject) p).optInt("flag")).toArray()));
        assertTrue(sent("onJoinRoomCallResult").isEmpty());
        // An empty fileId or text gives -10001, and an empty translateLanguage gives -10002.
        call("GME playVoiceMsg {\"fileId\":\"\"}");
        assertEquals(-10001, flag("onStartPlayVoiceMsg"));
        call("GME translateText {\"text\":\"\",\"translateLanguage\":\"fr\"}");
        assertEquals(-10001, flag("onTranslateText"));
        call("GME translateText {\"text\":\"hi\",\"translateLanguage\":\"\"}");
        assertEquals(-10002, flag("onTranslateText"));
    }

    @Test
    public void languagesChooseTheOverload() throws Exception {
        call("GME init {\"openID\":\"u1\"}");
        // "xx" is no language: the flag tells whether it was passed on
        call("GME speechToTxt {\"fileId\":\"a\",\"speechLanguage\":\"xx\"}");
        call("GME speechToTxt {\"fileId\":\"a\",\"speechLanguage\":\"en\",\"translateLanguage\":\"xx\"}");
        call("GME speechToTxt {\"fileId\":\"a\",\"translateLanguage\":\"xx\"}");
        call("GME newVoiceMsg {\"speechLanguage\":\"xx\"}");
        call("GME newVoiceMsg {\"speechLanguage\":\"en\",\"translateLanguage\":\"xx\"}");
        call("GME newVoiceMsg {\"translateLanguage\":\"xx\"}");
        // For both calls, speechLanguage alone or with translateLanguage passes xx on and fails.
        // translateLanguage alone is not passed on, so that call succeeds.
        for (String func : new String[]{"onSpeachToTxtCallResult", "onNewVoiceMsg"}) {
            List<Object> found = sent(func);
            assertTrue(((JSONObject) found.get(0)).getInt("flag") != 0);
            assertTrue(((JSONObject) found.get(1)).getInt("flag") != 0);
            assertEquals(0, ((JSONObject) found.get(2)).getInt("flag"));
        }
    }

    @Test
    public void flagCodesForNoInstanceAndExceptions() throws Exception {
        // Copies the current settings and sets a non-numeric sdkAppID, so the join fails with the
        // exception code -11000.
        Map<String, String> config = new HashMap<>(GUCommon.configurations);
        config.put("sdkAppID", "not-a-number");
        GUCommon.setConfig(config);
        try {
            call("GME init {\"openID\":\"u1\"}");
            call(JOIN);
        } finally {
            GUCommon.getAppSettingsFromBuildConfig(BuildConfig.class);
        }
        assertEquals(-11000, flag("onJoinRoomResult"));

        // a module registered after init has no instance
        GUCommon.Module module = GUCommon.instance.allModule.get("GME");
        // regMod replaces the registered GME module with a new one, which answers both calls with
        // -10000. The finally block puts the original module back.
        GUCommon.regMod("GME");
        try {
            call(JOIN);
            call("GME stopAndUploadVoiceMsg");
        } finally {
            GUCommon.instance.allModule.put("GME", module);
        }
        assertEquals(-10000, flag("onJoinRoomResult"));
        assertEquals(-10000, flag("onFinishVoiceMsg"));
    }

    @Test
    public void testModeSendsRoomQuality() throws Exception {
        call("GME init {\"openID\":\"u1\"}");
        // In test mode, a join sends one room-quality report with zero loss. setTestMode with no
        // params turns test mode off, so the next join sends none.
        call("GME setTestMode {\"isTestMode\":true}");
        call(JOIN);
        assertEquals(1, sent("onRoomQualityChanged").size());
        assertEquals(0.0, last("onRoomQualityChanged").getDouble("loss"), 0);
        call("GME quitRoom {}");
        call("GME setTestMode {}");
        call(JOIN);
        assertEquals(1, sent("onRoomQualityChanged").size());
    }

    @Test
    public void speakingStatusSyncCanBeTurnedOff() throws Exception {
        loudMic();
        call("GME init {\"openID\":\"u1\"}");
        // With type 0 and type 1 both off, the join sends neither speaking status nor member
        // changes.
        call("GME enableSpeakingStatusSync {\"type\":0,\"isEnabled\":false}");
        call("GME enableSpeakingStatusSync {\"type\":1,\"isEnabled\":false}");
        call(JOIN);
        assertEquals(0, flag("onJoinRoomResult"));
        assertTrue(sent("onGetSpeakingStatus").isEmpty());
        assertTrue(sent("onRoomMemberStatusChanges").isEmpty());
        // Turning type 0 back on by itself restores the own speaking status on the next poll.
        call("GME enableSpeakingStatusSync {\"type\":0,\"isEnabled\":true}");
        call("GME getMicLevel");
        assertEquals(1, sent("onGetSpeakingStatus").size());
    }
}
