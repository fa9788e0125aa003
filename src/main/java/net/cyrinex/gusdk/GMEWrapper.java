/*
 * Connects a host app's JSON-driven calls to the voice SDK context (ITMGContext) for room voice
 * chat and recorded voice messages, and reports outcomes back through GUCommon.cmnCallback as
 * named events with JSON payloads. initSDK must run first. It creates the context on the UI thread
 * and starts a repeating timer that polls the context and watches the local mic level. init then
 * registers the delegate whose events HandleCallback turns into callbacks. Most public methods hop
 * onto the UI thread, make one SDK call and report its immediate return code; the final result of
 * rooms, uploads, downloads, playback and recognition arrives later as a delegate event. Static
 * fields hold the voice mode, sync switches, speaking state, cache paths and last file id shared
 * by these paths.
 */
package net.cyrinex.gusdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gme.TMG.ITMGContext;
import com.gme.av.sig.AuthBuffer;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Error flags used below: -10000 when the context is null, -10001 or -10002 for rejected
 * parameters, and -11000 with the exception text when a call throws. Any other flag is an SDK
 * return code passed through unchanged.
 */
public class GMEWrapper implements ApiModuleInterface {

    private static final String TAG = "GMEWrapper";
    private static final String EXTRA_LOG_TAG = "[Voice] |";

    /**
     * Assigned inside the UI-thread runnable posted by initSDK, so it is still null until that
     * runnable has run. The methods below check it before each use.
     */
    private ITMGContext instance;
    /**
     * Holds the delegate built by init; each init call builds a new one and registers it with the
     * context.
     */
    private ITMGContext.ITMGDelegate itmgDelegate = null;
    /**
     * Static guard: once initSDK has run, later calls only log and return. Nothing in this class
     * clears it, so uninit does not let initSDK run again.
     */
    private static boolean inited = false;
    /**
     * Read by the poll timer. Speaking-status changes are reported only while this is
     * kVoiceModeRealTime, which HandleCallback sets after a successful room entry and resets on a
     * successful exit or a disconnect.
     */
    private static VoiceMode curVoiceMode = VoiceMode.kVoiceModeMessages;
    /**
     * Set by setTestMode. It gates the room-quality callback and the verbose per-event log line in
     * the delegate.
     */
    private static boolean isTestMode = false;

    /**
     * Returns the file id from the latest streaming-recognition, upload or download completion
     * event, or the initial empty string if none has arrived.
     */
    public static String GetCurLocalFileId() {
        return curFileId;
    }

    /**
     * Last speaking state the poll timer reported. A new callback fires only when the measured
     * state differs from it.
     */
    private static boolean bLastSpeakingStatus = false;
    /**
     * A mic level at or above this value counts as speaking, so only level 0 counts as silent.
     */
    private static final int MIN_MIC_LEVEL_WHEN_SPEAKING = 1;
    private static boolean isMyOwnSpeakingStatusSyncEnabled = true; // 是否启用麦克风状态同步（抛出给客户端）
    /**
     * Checked at the top of the member-update branch in HandleCallback; when false, those events
     * are dropped before their extras are read.
     */
    private static boolean isOthersSpeakingStatusSyncEnabled = true; // 是否启用他人说话状态情况（抛出给客户端）

    /**
     * Set by initSDK to the activity's external cache directory plus a trailing slash. The
     * recording file and downloaded messages are both placed here.
     */
    private static String cacheDirPath = null;
    /**
     * Fixed path used by newVoiceMsg and uploadRecordingFile, so every recording and upload in
     * this class targets the same file.
     */
    private static String curRecordingFilePath = null;

    private static String curFileId = "";

    /**
     * Routes one delegate event to host callbacks. Room events are handled on the calling thread
     * and update curVoiceMode. Push-to-talk results read their code from the "result" extra,
     * defaulting to -2 when it is absent, and most are posted to the main looper. Events that
     * match no branch fall through and are ignored, including room-quality events outside test
     * mode.
     */
    private void HandleCallback(ITMGContext.ITMG_MAIN_EVENT_TYPE eventType, Intent data) {

        // Missing extras show up as -1 for weight and delay and as -1.0 for loss.
        if (isTestMode && ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_CHANGE_ROOM_QUALITY == eventType) {
            int weight = data.getIntExtra("weight", -1);
            double loss = data.getDoubleExtra("loss", -1.0000);
            int delay = data.getIntExtra("delay", -1);
            try {
                JSONObject info = new JSONObject();
                info.put("weight", weight);
                info.put("loss", loss);
                info.put("delay", delay);
                GUCommon.cmnCallback("onRoomQualityChanged", info);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        } else if (ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM == eventType) {
            int nErrCode = TMGCallbackHelper.ParseIntentParams2(data).nErrCode;
            String strErrMsg = TMGCallbackHelper.ParseIntentParams2(data).strErrMsg;
            // Mic and speaker are switched on before the host hears the join result. Failures here
            // are only logged and do not change the reported error code.
            if (instance != null) {
                int res = instance.GetAudioCtrl().EnableMic(true);
                if (res != 0) {
                    Log.e(TAG, String.format("%s onJoinRoomResult: EnableMic failed(%d)", EXTRA_LOG_TAG, res));
                }
                res = instance.GetAudioCtrl().EnableSpeaker(true);
                if (res != 0) {
                Log.e(TAG, String.format("%s onJoinRoomResult: EnableSpeaker failed(%d)", EXTRA_LOG_TAG, res));
                }
            } else {
            Log.e(TAG, String.format("%s instance == null", EXTRA_LOG_TAG));
            }
            // Final join outcome, which follows the onJoinRoomCallResult that joinRoom sent
            // earlier. Entering realtime mode enables the poll timer's speaking checks.
            cmnCallback("onJoinRoomResult", nErrCode, strErrMsg);
            if (nErrCode == 0) {
                setVoiceMode(VoiceMode.kVoiceModeRealTime);
            }
        } else if (ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_EXIT_ROOM == eventType) {
            int nErrCode = TMGCallbackHelper.ParseIntentParams2(data).nErrCode;
            String strErrMsg = TMGCallbackHelper.ParseIntentParams2(data).strErrMsg;
            cmnCallback("onQuitRoomResult", nErrCode, strErrMsg);
            // Only a successful exit returns to message mode; after a failed exit the timer keeps
            // checking speaking status.
            if (nErrCode == 0) {
                setVoiceMode(VoiceMode.kVoiceModeMessages);
            }
        } else if (ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ROOM_DISCONNECT == eventType) {
            // A disconnect is always reported with flag 0 and always drops back to message mode.
            cmnCallback("onRoomDisconnected", 0, "" );
            setVoiceMode(VoiceMode.kVoiceModeMessages);
        } else if (ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_USER_UPDATE == eventType) {
            if (!isOthersSpeakingStatusSyncEnabled) {
                return;
            }
            // event_id defaults to 0 when absent. The user list is forwarded as is.
            int eventID = data.getIntExtra("event_id", 0);
            String[] user_list = data.getStringArrayExtra("user_list");
            onRoomMemberStatusChanges(eventID, user_list);
        } else {
            // Final so the anonymous runnables below can capture it.
            final int nErrCode = data.getIntExtra("result", -2);
            if (ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_COMPLETE == eventType) {
                // Completion of a recording started by newVoiceMsg. On success it sends the text,
                // file id and path as onUploadDone and records the file id. On failure,
                // onUploadDone carries only the code.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (nErrCode == 0) {
                            String strText = data.getStringExtra("text");
                            String strFileID = data.getStringExtra("file_id");
                            curFileId = strFileID;
                            String strFilePath = data.getStringExtra("file_path");
                            onUploadFile(nErrCode, strText, strFileID, strFilePath);
                        } else {
                            cmnCallback("onUploadDone", nErrCode, "");
                        }
                    }
                });
            } else if (ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_UPLOAD_COMPLETE == eventType) {
                // Completion of uploadRecordingFile. It uses the same flag/fileId/filePath payload
                // under onUploadRecordingFileCompleted.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (nErrCode == 0) {
                            String strFileID = data.getStringExtra("file_id");
                            curFileId = strFileID;
                            String strFilePath = data.getStringExtra("file_path");
                            try {
                                JSONObject info = new JSONObject();
                                info.put("flag", nErrCode);
                                info.put("fileId", strFileID);
                                info.put("filePath", strFilePath);
                                GUCommon.cmnCallback("onUploadRecordingFileCompleted", info);
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                        } else {
                            cmnCallback("onUploadRecordingFileCompleted", nErrCode, "");
                        }
                    }
                });
            } else if (ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_DOWNLOAD_COMPLETE == eventType) {
                // Continues the download branch of playVoiceMsg. It reports onDownloadDone and
                // then starts playback of the downloaded file. A failed download is reported as a
                // failed playback under onPlayVoiceMsgFinished.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (nErrCode == 0) {
                            String strFileID = data.getStringExtra("file_id");
                            curFileId = strFileID;
                            String strFilePath = data.getStringExtra("file_path");
                            onDownloadDone(0, strFileID, strFilePath);
                            playVoiceMsg(strFilePath);
                        } else {
                            cmnCallback("onPlayVoiceMsgFinished", nErrCode, "因为下载失败，所以播放失败");
                        }
                    }
                });
            } else if (ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE == eventType) {
                // End of playback: flag 0 on success, otherwise the SDK code.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (nErrCode == 0) {
                            cmnCallback("onPlayVoiceMsgFinished", 0, "播放完成");
                        } else {
                            cmnCallback("onPlayVoiceMsgFinished", nErrCode, "播放失败");
                        }
                    }
                });
            } else if (ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_SPEECH2TEXT_COMPLETE == eventType) {
                // Result of speechToTxt. On failure the message passed here is replaced inside
                // onSTTResult by its own fixed text.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (nErrCode == 0) {
                            String strText = data.getStringExtra("text");
                            onSTTResult(0, strText);
                        } else {
                            onSTTResult(nErrCode, "语音转文本失败");
                        }
                    }
                });
            } else if (ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_TRANSLATE_TEXT_COMPLETE == eventType) { // 文本翻译回调
                // Unlike the other push-to-talk results, this one is not posted to the main
                // looper; it is reported on the thread that delivered the event.
                String strTranslateResult = data.getStringExtra("translatedText");
                onTextTranslationCompleted(nErrCode, strTranslateResult);
            }
        }
    }

    /**
     * Gets the SDK context and starts the poll loop inside a posted UI runnable, then sets the
     * cache paths and the guard right away. It returns before the context exists.
     */
    @Override
    public void initSDK() {

        if (inited) {
            Log.e(TAG, String.format("%s GMEWrapper already inited", EXTRA_LOG_TAG));
            return;
        }
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = GUCommon.getMainActivity();
                instance = ITMGContext.GetInstance(activity);
                // The timer runnable reschedules itself at the end of every run, so once started
                // it keeps polling. Nothing in this class cancels it.
                GUCommon.callDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (instance != null) {
                            instance.Poll();
                            // Example with own-status sync on in realtime mode: levels 0, 0, 4, 5,
                            // 0 on successive ticks report true on the third tick and false on the
                            // fifth, and nothing on the other ticks.
                            if (isMyOwnSpeakingStatusSyncEnabled && curVoiceMode == VoiceMode.kVoiceModeRealTime) {
                                boolean bSpeaking = isSpeaking();
                                if (bSpeaking != bLastSpeakingStatus) {
                                    // Flipping is the same as assigning bSpeaking, because this
                                    // branch runs only when the two differ.
                                    bLastSpeakingStatus = !bLastSpeakingStatus;
                                    onGetSpeakingStatus(bLastSpeakingStatus);
                                }
                            }
                        } else {
                            Log.e(TAG, String.format("%s instance == null", EXTRA_LOG_TAG));
                        }
                        // Rescheduled even when instance is null, so polling begins once the
                        // context appears.
                        GUCommon.callDelayed(this, 200);
                    }
                }, 200);
            }
        });

        // Runs on the caller's thread right after posting, so the paths are set even if the posted
        // runnable has not run yet.
        cacheDirPath = GUCommon.getMainActivity().getExternalCacheDir().getAbsolutePath() + "/";
        curRecordingFilePath = cacheDirPath + "gme_recording.ptt";

        inited = true;
    }

    /**
     * Starts the context with the configured app id and the host's openID, and registers the event
     * delegate. It also applies a push-to-talk auth buffer signed from the app id, room "0",
     * openID and app key. Without the context from initSDK it only logs.
     */
    public void init(final JSONObject info) {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String openID = info.optString("openID", "");
                    if (instance != null) {
                        String sdkAppID = GUCommon.getConfig("sdkAppID");
                        String sdkAppKey = GUCommon.getConfig("sdkAppKey");
                        // Init and onInit happen only when both config values are present, but the
                        // delegate below is registered either way.
                        if (sdkAppID != null && !sdkAppID.isEmpty() && sdkAppKey != null && !sdkAppKey.isEmpty()) {
                            cmnCallback("onInit", instance.Init(sdkAppID, openID), "");
                        } else {
                            Log.e(TAG, String.format("%s sdkAppID or sdkAppKey is null or empty", EXTRA_LOG_TAG));
                        }
                        // 设置SDK回调
                        itmgDelegate = new ITMGContext.ITMGDelegate() {
                            @Override
                            public void OnEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE eventType, Intent data) {
                                // The result and error_info extras are read only for the test-mode
                                // log line. Exceptions from HandleCallback are caught and printed
                                // here instead of being thrown back to the SDK.
                                try {
                                    int result = data.getIntExtra("result", -1);
                                    String error_info = data.getStringExtra("error_info");
                                    HandleCallback(eventType, data);
                                    if (isTestMode) {
                                        Log.v(TAG, String.format("%s OnEvent: %s, %d, %s", EXTRA_LOG_TAG, eventType, result, error_info));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        instance.SetTMGDelegate(itmgDelegate);
                        if (!openID.isEmpty()) {
                            //生成AuthBuffer
                            byte[] buffer = AuthBuffer.getInstance().genAuthBuffer(Integer.parseInt(sdkAppID), "0", openID, sdkAppKey);
                            //传入AuthBuffer进行PTT鉴权
                            instance.GetPTT().ApplyPTTAuthbuffer(buffer);
                        } else {
                            Log.e(TAG, String.format("%s openID is empty", EXTRA_LOG_TAG));
                        }
                    } else {
                        Log.e(TAG, String.format("%s instance == null", EXTRA_LOG_TAG));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Runs on the caller's thread, unlike most methods here, and ignores any exception without
     * logging it.
     */
    public void onResume() {
        try {
            Log.d(TAG, String.format("%s onResume", EXTRA_LOG_TAG));
            if (instance != null) {
                instance.Resume();
            } else {
                Log.e(TAG, String.format("%s instance == null", EXTRA_LOG_TAG));
            }
        } catch (Exception ignored) {}
    }

    /**
     * Mirror of onResume: pauses the context on the caller's thread and ignores any exception.
     */
    public void onPause() {
        try {
            Log.d(TAG, String.format("%s onPause", EXTRA_LOG_TAG));
            if (instance != null) {
                instance.Pause();
            } else {
                Log.e(TAG, String.format("%s instance == null", EXTRA_LOG_TAG));
            }
        } catch (Exception ignored) {}
    }

    /**
     * Reports the return code of Uninit as onUninit. It leaves instance, the inited guard and the
     * poll timer as they are.
     */
    public void uninit() {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (instance != null) {
                        cmnCallback("onUninit", instance.Uninit(), "");
                    } else {
                        Log.e(TAG, String.format("%s instance == null", EXTRA_LOG_TAG));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reports flag 1 when the permission was granted during this call, 0 when it was already held
     * and -1 when it was denied. "msg" is the text passed to the permission check.
     */
    public void testMic(JSONObject param) {
        Log.d(TAG, String.format("%s testMic", EXTRA_LOG_TAG));
        String msg = param.optString("msg", "Current features require a microphone permissions");
        GUCommon.checkPermission(msg, new String[]{ "android.permission.RECORD_AUDIO" }, (allGranted, didRequest) -> {
            if (allGranted) {
                if (didRequest) {
                    cmnCallback("onTestMic", 1, "有开麦权限，且本次有授权语音权限的操作");
                } else {
                    cmnCallback("onTestMic", 0, "有开麦权限");
                }
            } else {
                cmnCallback("onTestMic", -1, "无开麦权限");
            }
            Log.d(TAG, String.format("%s testMic | allGranted: %b, didRequest: %b", EXTRA_LOG_TAG, allGranted, didRequest));
        });
    }

    /**
     * Signs a room signature from the app id, room name, openID and app key, then enters the room.
     * The immediate EnterRoom code goes out as onJoinRoomCallResult, and the real outcome arrives
     * later through the ENTER_ROOM event. Parameter and setup failures use that later event name
     * onJoinRoomResult, so the host sees them in the same place as the final result. The room type
     * defaults to 0.
     */
    public void joinRoom(final JSONObject info) {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String roomName = info.optString("name", "");
                    String openID = info.optString("openID", "");
                    int roomType = info.optInt("type", 0);
                    if (instance != null) {
                        String sdkAppID = GUCommon.getConfig("sdkAppID");
                        String sdkAppKey = GUCommon.getConfig("sdkAppKey");
                        if (sdkAppID != null && !sdkAppID.isEmpty() && sdkAppKey != null && !sdkAppKey.isEmpty()) {
                            if (!roomName.isEmpty() && !openID.isEmpty()) {
                                byte[] voiceRoomSignature = AuthBuffer.getInstance().genAuthBuffer(Integer.parseInt(sdkAppID), roomName, openID, sdkAppKey);

                                int recvStreamCount = 20;
                                // Applied before EnterRoom. Its result is only logged.
                                int resultOfSetMix = instance.SetRecvMixStreamCount(recvStreamCount);
                                int result = instance.EnterRoom(roomName, roomType, voiceRoomSignature);
                                Log.d(TAG, String.format("%s joinRoom | roomID: %s, roomType: %d, resultOfSetMix: %d", EXTRA_LOG_TAG, roomName, roomType, resultOfSetMix));
                                cmnCallback("onJoinRoomCallResult", result, "");
                            } else {
                                cmnCallback("onJoinRoomResult", -10001, "参数错误");
                            }
                        } else {
                            cmnCallback("onJoinRoomResult", -10001, "参数错误");
                        }
                    } else {
                        cmnCallback("onJoinRoomResult", -10000, "GME未初始化");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cmnCallback("onJoinRoomResult", -11000, e.toString());
                }
            }
        });
    }

    /**
     * The immediate ExitRoom code goes out as onQuitRoomCallResult; the outcome follows through
     * the EXIT_ROOM event. Failures here use onQuitRoomResult.
     */
    public void quitRoom(final JSONObject info) {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (instance != null) {
                        int result = instance.ExitRoom();
                        Log.d(TAG, String.format("%s quitRoom", EXTRA_LOG_TAG));
                        cmnCallback("onQuitRoomCallResult", result, "");
                    } else {
                        cmnCallback("onQuitRoomResult", -10000, "GME未初始化");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cmnCallback("onQuitRoomResult", -11000, e.toString());
                }
            }
        });
    }

    /**
     * Chooses the overload by which languages are given. With no speechLanguage, the one-argument
     * form runs even if translateLanguage is set. With speechLanguage only, the two-argument form
     * runs. With both, the three-argument form runs. The recording always goes to
     * curRecordingFilePath.
     */
    public void newVoiceMsg(final JSONObject info) {
        Log.d(TAG, String.format("%s newVoiceMsg", EXTRA_LOG_TAG));
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String strSpeechLanguage = info.optString("speechLanguage", "");
                    String strTranslateLanguage = info.optString("translateLanguage", "");
                    if (instance != null) {
                        int result = 0;
                        if (strSpeechLanguage.isEmpty()) {
                            result = instance.GetPTT().StartRecordingWithStreamingRecognition(curRecordingFilePath);
                            Log.d(TAG, String.format("%s newVoiceMsg | method: 0, result: %d", EXTRA_LOG_TAG, result));
                        } else if (strTranslateLanguage.isEmpty()) {
                            result = instance.GetPTT().StartRecordingWithStreamingRecognition(curRecordingFilePath, strSpeechLanguage);
                            Log.d(TAG, String.format("%s newVoiceMsg | method: 1, result: %d", EXTRA_LOG_TAG, result));
                        } else {
                            result = instance.GetPTT().StartRecordingWithStreamingRecognition(curRecordingFilePath, strSpeechLanguage, strTranslateLanguage);
                            Log.d(TAG, String.format("%s newVoiceMsg | method: 2, result: %d", EXTRA_LOG_TAG, result));
                        }
                        cmnCallback("onNewVoiceMsg", result, "");
                    } else {
                        cmnCallback("onNewVoiceMsg", -10000, "GME未初始化");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cmnCallback("onNewVoiceMsg", -11000, e.toString());
                }
            }
        });
    }

    /**
     * Reports the StopRecording code as onFinishVoiceMsg. Text and file id arrive afterwards
     * through the streaming-recognition event as onUploadDone.
     */
    public void stopAndUploadVoiceMsg() {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (instance != null) {
                        cmnCallback("onFinishVoiceMsg", instance.GetPTT().StopRecording(), "停止录音");
                    } else {
                        cmnCallback("onFinishVoiceMsg", -10000, "GME未初始化");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cmnCallback("onFinishVoiceMsg", -11000, e.toString());
                }
            }
        });
    }

    /**
     * Reports the CancelRecording code as onCancelVoiceMsg.
     */
    public void cancelVoiceMsg() {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (instance != null) {
                        cmnCallback("onCancelVoiceMsg",instance.GetPTT().CancelRecording(),"");
                    } else {
                        cmnCallback("onCancelVoiceMsg", -10000, "GME未初始化");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cmnCallback("onCancelVoiceMsg", -11000, e.toString());
                }
            }
        });
    }

    /**
     * Uses the downloaded copy in the cache when it exists. For a fileId "a/b/c", the path is
     * cacheDirPath + "gme_c.dat". If that file exists, onDownloadDone is sent at once and playback
     * starts. Otherwise the file is downloaded, and the download-complete event starts playback.
     */
    public void playVoiceMsg(final JSONObject info) {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String strFileID = info.optString("fileId", "");
                    if (instance != null) {
                        if (!strFileID.isEmpty()) {
                            String strLocalFileID = getLocalFileIdFromFileId(strFileID);
                            String strDownloadPath = cacheDirPath + "gme_" + strLocalFileID + ".dat";
                            File downloadPathFile = new File(strDownloadPath);
                            if (!downloadPathFile.exists()) {
                                downloadAndPlayVoiceMsg(strFileID, strDownloadPath);
                            } else {
                                onDownloadDone(0, strFileID, strDownloadPath);
                                playVoiceMsg(strDownloadPath);
                            }
                        } else {
                            cmnCallback("onStartPlayVoiceMsg", -10001, "参数错误");
                        }
                    } else {
                        cmnCallback("onStartPlayVoiceMsg", -10000, "GME未初始化");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cmnCallback("onStartPlayVoiceMsg", -11000, e.toString());
                }
            }
        });
    }

    /**
     * Reports the StopPlayFile code as onStopPlaying.
     */
    public void stopPlayingVoiceMsg() {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (instance != null) {
                        cmnCallback("onStopPlaying", instance.GetPTT().StopPlayFile(), "");
                    } else {
                        cmnCallback("onStopPlaying", -10000, "GME未初始化");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cmnCallback("onStopPlaying", -11000, e.toString());
                }
            }
        });
    }

    /**
     * "isEnabled" true adds memberID to the audio blacklist and false removes it. The reply echoes
     * that flag, and a missing memberID is passed on as the empty default.
     */
    public void forbidMemberVoice(final JSONObject info) {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String memberID = info.optString("memberID", "");
                    boolean isForbidden = info.optBoolean("isEnabled", false);
                    int result = 0;
                    if (instance != null) {
                        if (isForbidden) {
                            result = instance.GetAudioCtrl().AddAudioBlackList(memberID);
                        } else {
                            result = instance.GetAudioCtrl().RemoveAudioBlackList(memberID);
                        }
                        onForbidMemberVoice(result, isForbidden);
                    } else {
                        cmnCallback("onForbidMemberVoice", -10000, "GME未初始化");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cmnCallback("onForbidMemberVoice", -11000, e.toString());
                }
            }
        });
    }

    /**
     * A missing "isTestMode" key turns test mode off. Nothing is reported on success.
     */
    public void setTestMode(final JSONObject info) {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    isTestMode = info.optBoolean("isTestMode", false);
                } catch (Exception e) {
                    e.printStackTrace();
                    cmnCallback("onSetTestMode", -11000, e.toString());
                }
            }
        });
    }

    /**
     * Reads the level from the push-to-talk module. The success payload carries only "level", with
     * no flag.
     */
    public void getMicLevel() {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (instance != null) {
                        int level = instance.GetPTT().GetMicLevel();
                        JSONObject param = new JSONObject();
                        param.put("level", level);
                        GUCommon.cmnCallback("onGetMicLevel", param);
                    } else {
                        cmnCallback("onGetMicLevel", -10000, "GME未初始化");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cmnCallback("onGetMicLevel", -11000, e.toString());
                }
            }
        });
    }

    /**
     * "isEnable" defaults to true. Success goes through onDeviceStatusChanges with flag 0; a
     * non-zero SDK code is reported without the isEnable field.
     */
    public void setMicStatus(final JSONObject info) {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean bEnable = info.optBoolean("isEnable", true);
                    if (instance != null) {
                        int result = instance.GetAudioCtrl().EnableMic(bEnable);
                        if (result == 0) {
                            onDeviceStatusChanges("onSetMicStatusResult", bEnable);
                        } else {
                            cmnCallback("onSetMicStatusResult", result, "");
                        }
                    } else {
                        cmnCallback("onSetMicStatusResult", -10000, "GME未初始化");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cmnCallback("onSetMicStatusResult", -11000, e.toString());
                }
            }
        });
    }

    /**
     * Same pattern as setMicStatus, applied to the speaker.
     */
    public void setSpeakerStatus(final JSONObject info) {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean bEnable = info.optBoolean("isEnable", true);
                    if (instance != null) {
                        int result = instance.GetAudioCtrl().EnableSpeaker(bEnable);
                        if (result == 0) {
                            onDeviceStatusChanges("onSetSpeakerStatusResult", bEnable);
                        } else {
                            cmnCallback("onSetSpeakerStatusResult", result, "");
                        }
                    } else {
                        cmnCallback("onSetSpeakerStatusResult", -10000, "GME未初始化");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cmnCallback("onSetSpeakerStatusResult", -11000, e.toString());
                }
            }
        });
    }

    /**
     * Chooses the SpeechToText overload the same way newVoiceMsg does. The immediate code goes out
     * as onSpeachToTxtCallResult, while failures before the call use onSpeachToTxt. The text
     * itself arrives through the speech-to-text event as onSTTResult.
     */
    public void speechToTxt(final JSONObject info) {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String strFileID = info.optString("fileId", "");
                    String strSpeechLanguage = info.optString("speechLanguage", "");
                    String strTranslateLanguage = info.optString("translateLanguage", "");
                    int result = 0;
                    if (instance != null) {
                        if (strSpeechLanguage.isEmpty()) {
                            result = instance.GetPTT().SpeechToText(strFileID);
                        } else if (strTranslateLanguage.isEmpty()) {
                            result = instance.GetPTT().SpeechToText(strFileID, strSpeechLanguage);
                        } else {
                            result = instance.GetPTT().SpeechToText(strFileID, strSpeechLanguage, strTranslateLanguage);
                        }
                        cmnCallback("onSpeachToTxtCallResult", result, "");
                    } else {
                        cmnCallback("onSpeachToTxt", -10000, "GME未初始化");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cmnCallback("onSpeachToTxt", -11000, e.toString());
                }
            }
        });
    }

    /**
     * type 0 controls the timer's own-status reports, type 1 controls member-update events, and
     * any other type is ignored. A missing "isEnabled" disables the chosen switch.
     */
    public void enableSpeakingStatusSync(final JSONObject info) {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int type = info.optInt("type", 0);
                    boolean bEnable = info.optBoolean("isEnabled", false);
                    if (type == 0) {
                        isMyOwnSpeakingStatusSyncEnabled = bEnable;
                    } else if (type == 1) {
                        isOthersSpeakingStatusSyncEnabled = bEnable;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reports the current state on demand, whatever the mode or sync switch. It leaves
     * bLastSpeakingStatus alone, so the timer's change detection is unaffected.
     */
    public void getSpeakingStatus() {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onGetSpeakingStatus(isSpeaking());
            }
        });
    }

    /**
     * Uploads the fixed recording file. The immediate code goes out as
     * onUploadRecordingFileCallResult, and the completion event follows as
     * onUploadRecordingFileCompleted.
     */
    public void uploadRecordingFile(final JSONObject info) {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (instance != null) {
                        int result = instance.GetPTT().UploadRecordedFile(curRecordingFilePath);
                        cmnCallback("onUploadRecordingFileCallResult", result, "");
                    } else {
                        cmnCallback("onUploadRecordingFileCompleted", -10000, "GME未初始化");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cmnCallback("onUploadRecordingFileCompleted", -11000, e.toString());
                }
            }
        });
    }

    /**
     * Reports flag 0 with the region name as msg without checking SetRegion's outcome. Nothing is
     * reported when the context is null.
     */
    public void setRegion(final JSONObject info) {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String region = info.optString("name", "");
                    if (instance != null) {
                        instance.SetRegion(region);
                        cmnCallback("onSetRegion", 0, region);
                    } else {
                        Log.e(TAG, String.format("%s instance == null", EXTRA_LOG_TAG));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Rejects an empty text with -10001 and an empty target language with -10002; an empty source
     * language is passed through. The immediate code is sent with the original text as msg. The
     * translation arrives through the translate event as onTextTranslationCompleted.
     */
    public void translateText(final JSONObject info) {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String strText = info.optString("text", "");
                    String strSourceLanguage = info.optString("sourceLanguage", "");
                    String strTranslateLanguage = info.optString("translateLanguage", "");
                    if (strText.isEmpty()) {
                        cmnCallback("onTranslateText", -10001, "Param error: text is empty");
                        return;
                    }
                    if (strTranslateLanguage.isEmpty()) {
                        cmnCallback("onTranslateText", -10002, "Param error: translateLanguage is empty");
                        return;
                    }
                    if (instance != null) {
                        int result = instance.GetPTT().TranslateText(strText, strSourceLanguage, strTranslateLanguage);
                        Log.d(TAG, String.format("%s translateText | text: %s | sourceLanguage: %s | translateLanguage: %s | result: %d", EXTRA_LOG_TAG, strText, strSourceLanguage, strTranslateLanguage, result));
                        cmnCallback("onTranslateText", result, strText);
                    } else {
                        cmnCallback("onTranslateText", -10000, "GME未初始化");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cmnCallback("onTranslateText", -11000, e.toString());
                }
            }
        });
    }

    /**
     * Keeps the part after the last slash: "a/b/c.ptt" gives "c.ptt". An id with no slash is
     * returned whole, and one ending in a slash gives an empty string.
     */
    private static String getLocalFileIdFromFileId(String fileId) {
        try {
            int idx = fileId.lastIndexOf("/");
            if (idx >= 0) {
                return fileId.substring(idx + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileId;
    }

    /**
     * Reports only the DownloadRecordedFile start code as onPlayVoiceMsg. Playback starts in
     * HandleCallback when the download-complete event arrives.
     */
    private void downloadAndPlayVoiceMsg(String fileId, String downloadPath) {
        try {
            if (instance != null) {
                int result = instance.GetPTT().DownloadRecordedFile(fileId, downloadPath);
                cmnCallback("onPlayVoiceMsg", result, "");
            } else {
                cmnCallback("onPlayVoiceMsg", -10000, "GME未初始化");
            }
        } catch (Exception e) {
            e.printStackTrace();
            cmnCallback("onPlayVoiceMsg", -11000, e.toString());
        }
    }

    /**
     * Shared by the cache-hit path in playVoiceMsg and by the download-complete event. It reports
     * the PlayRecordedFile start code as onStartPlayVoiceMsg.
     */
    private void playVoiceMsg(String filePath) {
        try {
            if (instance != null) {
                int result = instance.GetPTT().PlayRecordedFile(filePath);
                cmnCallback("onStartPlayVoiceMsg", result, "");
            } else {
                cmnCallback("onStartPlayVoiceMsg", -10000, "GME未初始化");
            }
        } catch (Exception e) {
            e.printStackTrace();
            cmnCallback("onStartPlayVoiceMsg", -11000, e.toString());
        }
    }

    private static Activity getActivity() {
        return GUCommon.getMainActivity();
    }

    /**
     * On success the payload carries the text as "result". On failure it carries a fixed "msg" and
     * ignores the text argument.
     */
    public static void onSTTResult(int flag, String text) {
        try {
            JSONObject info = new JSONObject();
            info.put("flag", flag);
            if (flag == 0) {
                info.put("result", text);
            } else {
                info.put("msg", "语音转文字错误");
            }
            GUCommon.cmnCallback("onSTTResult", info);
        } catch (JSONException exception) {
            exception.printStackTrace();
            cmnCallback("onSTTResult", -11000, exception.toString());
        }
    }

    /**
     * "result" is set whatever the flag, so a failed translation still carries whatever text the
     * event held.
     */
    public static void onTextTranslationCompleted(int flag, String text) {
        try {
            JSONObject info = new JSONObject();
            info.put("flag", flag);
            info.put("result", text);
            GUCommon.cmnCallback("onTextTranslationCompleted", info);
        } catch (JSONException exception) {
            exception.printStackTrace();
            cmnCallback("onTextTranslationCompleted", -11000, exception.toString());
        }
    }

    /**
     * Failure adds a fixed "msg" in place of the id and path. Both call sites in this class pass
     * flag 0.
     */
    public static void onDownloadDone(int flag, String fileId, String filePath) {
        try {
            JSONObject info = new JSONObject();
            info.put("flag", flag);
            if (flag == 0) {
                info.put("fileId", fileId);
                info.put("filePath", filePath);
            } else {
                info.put("msg", "录音下载错误");
            }
            GUCommon.cmnCallback("onDownloadDone", info);
        } catch (JSONException exception) {
            exception.printStackTrace();
            cmnCallback("onDownloadDone", -11000, exception.toString());
        }
    }

    /**
     * Sent as onUploadDone. The only call here comes from the success branch of the
     * streaming-recognition event.
     */
    public static void onUploadFile(int flag, String text, String fileId, String filePath) {
        try {
            JSONObject info = new JSONObject();
            info.put("flag", flag);
            info.put("text", text);
            info.put("fileId", fileId);
            info.put("filePath", filePath);
            GUCommon.cmnCallback("onUploadDone", info);
        } catch (JSONException exception) {
            exception.printStackTrace();
            cmnCallback("onUploadDone", -11000, exception.toString());
        }
    }

    /**
     * Basic flag/msg payload. A JSONException is only printed, so the host receives nothing in
     * that case.
     */
    public static void cmnCallback(String func, int flag, String msg) {
        try {
            JSONObject info = new JSONObject();
            info.put("flag", flag);
            info.put("msg", msg);
            GUCommon.cmnCallback(func, info);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Same shape as the three-argument form, with an added roomName field.
     */
    public static void cmnCallback(String func, int flag, String roomName, String msg) {
        try {
            JSONObject info = new JSONObject();
            info.put("flag", flag);
            info.put("roomName", roomName);
            info.put("msg", msg);
            GUCommon.cmnCallback(func, info);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Takes the level from the audio control, not from push-to-talk as getMicLevel does, and uses
     * 0 when there is no context.
     */
    public void onGetSpeakingStatus(boolean isSpeaking) {
        try {
            JSONObject info = new JSONObject();
            info.put("isSpeaking", isSpeaking);
            info.put("level", instance != null ? instance.GetAudioCtrl().GetMicLevel() : 0);
            GUCommon.cmnCallback("onGetSpeakingStatus", info);
        } catch (JSONException exception) {
            exception.printStackTrace();
            cmnCallback("onGetSpeakingStatus", -11000, exception.toString());
        }
    }

    /**
     * Keeps the SDK's order of member ids. A null list throws inside the loop and is reported as
     * -11000.
     */
    private void onRoomMemberStatusChanges(int eventID, String[] membersList) {
        try {
            JSONObject info = new JSONObject();
            JSONArray arrayMemberList = new JSONArray();
            for (String memberID : membersList) {
                arrayMemberList.put(memberID);
            }
            info.put("eventID", eventID);
            info.put("memberList", arrayMemberList);
            GUCommon.cmnCallback("onRoomMemberStatusChanges", info);
        } catch (Exception e) {
            e.printStackTrace();
            cmnCallback("onRoomMemberStatusChanges", -11000, e.toString());
        }
    }

    /**
     * Called only after a successful enable call, so the flag is fixed at 0.
     */
    public static void onDeviceStatusChanges(String callbackName, boolean bEnable) {
        try {
            JSONObject info = new JSONObject();
            info.put("flag", 0);
            info.put("isEnable", bEnable);
            GUCommon.cmnCallback(callbackName, info);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * "isEnabled" carries the blacklist flag back, true meaning the member was added.
     */
    public void onForbidMemberVoice(int flag, boolean bForbidden) {
        try {
            JSONObject info = new JSONObject();
            info.put("flag", flag);
            info.put("isEnabled", bForbidden);
            GUCommon.cmnCallback("onForbidMemberVoice", info);
        } catch (JSONException exception) {
            exception.printStackTrace();
            cmnCallback("onForbidMemberVoice", -11000, exception.toString());
        }
    }

    /**
     * False whenever there is no context; otherwise the audio-control mic level is compared
     * against MIN_MIC_LEVEL_WHEN_SPEAKING.
     */
    private boolean isSpeaking() {
        return instance != null && instance.GetAudioCtrl().GetMicLevel() >= MIN_MIC_LEVEL_WHEN_SPEAKING;
    }

    /**
     * Only writer of curVoiceMode in this class, called from the room branches of HandleCallback.
     */
    private void setVoiceMode(VoiceMode newMode) {
        if (newMode == curVoiceMode) {
            return;
        }
        curVoiceMode = newMode;
    }

    /**
     * The poll timer only compares against kVoiceModeRealTime; the class starts in
     * kVoiceModeMessages.
     */
    enum VoiceMode {
        kVoiceModeNone,
        kVoiceModeMessages,
        kVoiceModeRealTime,
    }
}
