package com.gme.TMG;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the voice SDK's context (com.gme.TMG.ITMGContext), its delegate and event types.
 * The voice service is not rebuilt: calls answer with a code (0 accepted) and each event the
 * service would raise is queued with the request's values and handed to the delegate by Poll().
 * The microphone is Android's AudioRecord, read on each Poll (and when a recording stops) while the
 * room's mic or a recording uses it; a lost network drops the room.
 */
public class ITMGContext {
    static final int ERR_STATE = 1001;
    static final int ERR_PARAM = 1002;
    static final int ERR_AUTH = 1003;
    static final int ERR_NETWORK = 1004;
    static final int ERR_NOT_FOUND = 1005;
    static final int ERR_STOPPED = 1006;
    // event_id of a member update
    static final int MEMBER_ENTERED = 1;
    static final int MEMBER_EXITED = 2;

    public enum ITMG_MAIN_EVENT_TYPE {
        ITMG_MAIN_EVENT_TYPE_ENTER_ROOM,
        ITMG_MAIN_EVENT_TYPE_EXIT_ROOM,
        ITMG_MAIN_EVENT_TYPE_ROOM_DISCONNECT,
        ITMG_MAIN_EVENT_TYPE_CHANGE_ROOM_QUALITY,
        ITMG_MAIN_EVNET_TYPE_USER_UPDATE,
        ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_COMPLETE,
        ITMG_MAIN_EVNET_TYPE_PTT_UPLOAD_COMPLETE,
        ITMG_MAIN_EVNET_TYPE_PTT_DOWNLOAD_COMPLETE,
        ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE,
        ITMG_MAIN_EVNET_TYPE_PTT_SPEECH2TEXT_COMPLETE,
        ITMG_MAIN_EVNET_TYPE_PTT_TRANSLATE_TEXT_COMPLETE,
    }

    public abstract static class ITMGDelegate {
        public abstract void OnEvent(ITMG_MAIN_EVENT_TYPE type, Intent data);
    }

    /** A queued event, delivered by the first Poll at or after due. */
    static class Event {
        final ITMG_MAIN_EVENT_TYPE type;
        final Intent data;
        final long due;

        Event(ITMG_MAIN_EVENT_TYPE type, Intent data, long due) {
            this.type = type;
            this.data = data;
            this.due = due;
        }
    }

    private static ITMGContext current;

    final Context context;
    final List<Event> events = new ArrayList<>();
    private ITMGDelegate delegate;
    private final ITMGAudioCtrl audioCtrl = new ITMGAudioCtrl(this);
    private final ITMGPTT ptt = new ITMGPTT(this);
    String appId;
    String openId;
    String roomName;
    private long enterTime;
    private boolean paused;
    private AudioRecord mic;
    private long micRead;
    int micLevel;

    private ITMGContext(Context context) {
        this.context = context;
    }

    /** One context per activity: a new activity gets a fresh one. */
    public static ITMGContext GetInstance(Context context) {
        if (current == null || current.context != context) {
            current = new ITMGContext(context);
        }
        return current;
    }

    public int Init(String sdkAppId, String openId) {
        if (sdkAppId == null || sdkAppId.isEmpty() || openId == null || openId.isEmpty()) {
            return ERR_PARAM;
        }
        this.appId = sdkAppId;
        this.openId = openId;
        return 0;
    }

    public int Uninit() {
        if (appId == null) {
            return ERR_STATE;
        }
        roomName = null;
        appId = null;
        events.clear();
        audioCtrl.reset();
        ptt.reset();
        updateMic();
        return 0;
    }

    public void SetTMGDelegate(ITMGDelegate delegate) {
        this.delegate = delegate;
    }

    public void Poll() {
        listen();
        if (roomName != null && !networkUp()) {
            leaveRoom();
            queue(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ROOM_DISCONNECT, result(ERR_NETWORK, "network lost"));
        }
        long now = SystemClock.uptimeMillis();
        List<Event> due = new ArrayList<>();
        for (Event event : new ArrayList<>(events)) {
            if (event.due <= now) {
                due.add(event);
                events.remove(event);
            }
        }
        for (Event event : due) {
            if (event.type == ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_CHANGE_ROOM_QUALITY) {
                event.data.putExtra("delay", (int) (now - enterTime));
            }
            if (delegate != null) {
                delegate.OnEvent(event.type, event.data);
            }
        }
    }

    public int Pause() {
        paused = true;
        updateMic();
        return 0;
    }

    public int Resume() {
        paused = false;
        updateMic();
        return 0;
    }

    public int SetRecvMixStreamCount(int count) {
        return count > 0 ? 0 : ERR_PARAM;
    }

    public int EnterRoom(String roomName, int roomType, byte[] authBuffer) {
        if (appId == null || this.roomName != null) {
            return ERR_STATE;
        }
        if (roomName == null || roomName.isEmpty() || authBuffer == null || authBuffer.length == 0) {
            return ERR_PARAM;
        }
        if (!networkUp()) {
            queue(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM, result(ERR_NETWORK, "no network"));
            return 0;
        }
        this.roomName = roomName;
        enterTime = SystemClock.uptimeMillis();
        queue(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM, result(0, ""));
        queue(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_USER_UPDATE, memberUpdate(MEMBER_ENTERED));
        // No link to rate: nothing is lost, and the delay is the time from EnterRoom to Poll.
        queue(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_CHANGE_ROOM_QUALITY, new Intent().putExtra("loss", 0.0));
        return 0;
    }

    public int ExitRoom() {
        if (roomName == null) {
            return ERR_STATE;
        }
        queue(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_USER_UPDATE, memberUpdate(MEMBER_EXITED));
        leaveRoom();
        queue(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_EXIT_ROOM, result(0, ""));
        return 0;
    }

    public int SetRegion(String region) {
        return region != null && !region.isEmpty() ? 0 : ERR_PARAM;
    }

    public ITMGAudioCtrl GetAudioCtrl() {
        return audioCtrl;
    }

    public ITMGPTT GetPTT() {
        return ptt;
    }

    private void leaveRoom() {
        roomName = null;
        audioCtrl.reset();
        updateMic();
    }

    private Intent memberUpdate(int eventId) {
        return new Intent().putExtra("event_id", eventId).putExtra("user_list", new String[]{openId});
    }

    void queue(ITMG_MAIN_EVENT_TYPE type, Intent data) {
        queueAt(type, data, 0);
    }

    void queueAt(ITMG_MAIN_EVENT_TYPE type, Intent data, long due) {
        events.add(new Event(type, data, due));
    }

    static Intent result(int result, String errorInfo) {
        return new Intent().putExtra("result", result).putExtra("error_info", errorInfo);
    }

    static boolean knownLanguage(String tag) {
        String language = Locale.forLanguageTag(tag).getLanguage();
        return !language.isEmpty() && Arrays.asList(Locale.getISOLanguages()).contains(language);
    }

    private boolean networkUp() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The mic records while the room's mic is on or a recording runs, and not while paused. */
    void updateMic() {
        boolean wanted = !paused && ((roomName != null && audioCtrl.micOn) || ptt.recording());
        if (wanted && mic == null) {
            mic = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, 6400);
            mic.startRecording();
            micRead = SystemClock.uptimeMillis();
        } else if (!wanted && mic != null) {
            mic.stop();
            mic.release();
            mic = null;
            micLevel = 0;
        }
    }

    /** Hands the recording what the mic heard since the last read. */
    void listen() {
        if (mic != null) {
            ptt.onSamples(readMic());
        }
    }

    /**
     * Reads the mic's samples for the time since the last read (16 a ms, at most its 6400-byte
     * buffer); micLevel becomes their peak, 0 to 100.
     */
    private short[] readMic() {
        long now = SystemClock.uptimeMillis();
        short[] samples = new short[(int) Math.min((now - micRead) * 16, 3200)];
        micRead = now;
        int read = Math.max(0, mic.read(samples, 0, samples.length, AudioRecord.READ_NON_BLOCKING));
        int peak = 0;
        for (int i = 0; i < read; i++) {
            peak = Math.max(peak, Math.abs(samples[i]));
        }
        micLevel = peak * 100 / 32768;
        return Arrays.copyOf(samples, read);
    }
}
