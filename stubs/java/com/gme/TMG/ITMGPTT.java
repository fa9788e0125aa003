/*
 * Records, stores and replays voice messages for the context that owns it, and reports their
 * outcomes as events queued on that context for its next Poll. Recording calls first check Init
 * and the applied auth buffer, then ask the context to start its shared mic through updateMic.
 * Each Poll feeds in the samples read since the last one, low byte first. StopRecording reads what
 * is left before it writes the file and uploads it. Download and speech-to-text look up the copy
 * that upload wrote under the app cache by its file id.
 */
package com.gme.TMG;

import android.content.Intent;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the voice SDK's voice messages (ITMGContext.GetPTT()). A recording is the mic's
 * 16 kHz 16-bit PCM written to the given path. The service's file store is a folder of the app's
 * cache; a file id is the app id and the SHA-1 of the file. Nothing recognises or translates
 * speech: recognised text is empty and a translation is the request's text.
 */
public class ITMGPTT {
    private final ITMGContext context;
    private byte[] authBuffer;
    private String recordingPath;
    private ByteArrayOutputStream recorded;
    private ITMGContext.Event playing;

    ITMGPTT(ITMGContext context) {
        this.context = context;
    }

    public int ApplyPTTAuthbuffer(byte[] buffer) {
        if (buffer == null || buffer.length == 0) {
            return ITMGContext.ERR_PARAM;
        }
        authBuffer = buffer;
        return 0;
    }

    public int StartRecordingWithStreamingRecognition(String filePath) {
        return startRecording(filePath, "", "");
    }

    public int StartRecordingWithStreamingRecognition(String filePath, String speechLanguage) {
        return startRecording(filePath, speechLanguage, "");
    }

    public int StartRecordingWithStreamingRecognition(String filePath, String speechLanguage, String translateLanguage) {
        return startRecording(filePath, speechLanguage, translateLanguage);
    }

    public int StopRecording() {
        if (recordingPath == null) {
            return ITMGContext.ERR_STATE;
        }
        context.listen();
        String path = recordingPath;
        recordingPath = null;
        context.updateMic();
        Intent data;
        try {
            Files.write(new File(path).toPath(), recorded.toByteArray());
            data = upload(path).putExtra("text", "");
        } catch (IOException e) {
            data = ITMGContext.result(ITMGContext.ERR_PARAM, e.toString());
        }
        context.queue(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_COMPLETE, data.putExtra("file_path", path));
        return 0;
    }

    public int CancelRecording() {
        if (recordingPath == null) {
            return ITMGContext.ERR_STATE;
        }
        recordingPath = null;
        context.updateMic();
        return 0;
    }

    public int UploadRecordedFile(String filePath) {
        int check = ready();
        if (check != 0) {
            return check;
        }
        if (filePath == null || filePath.isEmpty()) {
            return ITMGContext.ERR_PARAM;
        }
        Intent data;
        try {
            data = upload(filePath);
        } catch (IOException e) {
            data = ITMGContext.result(ITMGContext.ERR_NOT_FOUND, e.toString());
        }
        context.queue(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_UPLOAD_COMPLETE, data.putExtra("file_path", filePath));
        return 0;
    }

    public int DownloadRecordedFile(String fileId, String filePath) {
        int check = ready();
        if (check != 0) {
            return check;
        }
        if (fileId == null || fileId.isEmpty() || filePath == null || filePath.isEmpty()) {
            return ITMGContext.ERR_PARAM;
        }
        Intent data;
        try {
            Files.copy(stored(fileId).toPath(), new File(filePath).toPath(), StandardCopyOption.REPLACE_EXISTING);
            data = ITMGContext.result(0, "");
        } catch (IOException e) {
            data = ITMGContext.result(ITMGContext.ERR_NOT_FOUND, e.toString());
        }
        data.putExtra("file_id", fileId).putExtra("file_path", filePath);
        context.queue(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_DOWNLOAD_COMPLETE, data);
        return 0;
    }

    /** Playback ends when the file's length of audio has passed (16 kHz 16-bit: 32 bytes a ms). */
    public int PlayRecordedFile(String filePath) {
        if (context.appId == null) {
            return ITMGContext.ERR_STATE;
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            return ITMGContext.ERR_PARAM;
        }
        StopPlayFile();
        Intent data = ITMGContext.result(0, "").putExtra("file_path", filePath);
        // The SDK plays the file's audio; this stub plays no sound and only queues the completion
        // event to fall due after the file's length, for example 10000 ms for 320000 bytes.
        playing = new ITMGContext.Event(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE, data,
                SystemClock.uptimeMillis() + file.length() / 32);
        context.events.add(playing);
        return 0;
    }

    /** A playback that is stopped completes at once with ERR_STOPPED. */
    public int StopPlayFile() {
        if (playing == null || !context.events.remove(playing)) {
            return ITMGContext.ERR_STATE;
        }
        playing.data.putExtra("result", ITMGContext.ERR_STOPPED);
        context.queue(playing.type, playing.data);
        playing = null;
        return 0;
    }

    /** The level of the recording's mic, 0 when not recording. */
    public int GetMicLevel() {
        return recording() ? context.micLevel : 0;
    }

    public int SpeechToText(String fileId) {
        return speechToText(fileId, "", "");
    }

    public int SpeechToText(String fileId, String speechLanguage) {
        return speechToText(fileId, speechLanguage, "");
    }

    public int SpeechToText(String fileId, String speechLanguage, String translateLanguage) {
        return speechToText(fileId, speechLanguage, translateLanguage);
    }

    public int TranslateText(String text, String sourceLanguage, String translateLanguage) {
        int check = ready();
        if (check != 0) {
            return check;
        }
        if (text == null || text.isEmpty() || !languages(sourceLanguage, translateLanguage)
                || translateLanguage.isEmpty()) {
            return ITMGContext.ERR_PARAM;
        }
        context.queue(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_TRANSLATE_TEXT_COMPLETE,
                ITMGContext.result(0, "").putExtra("translatedText", text));
        return 0;
    }

    boolean recording() {
        return recordingPath != null;
    }

    void onSamples(short[] samples) {
        if (recording()) {
            for (short sample : samples) {
                recorded.write(sample & 0xff);
                recorded.write((sample >> 8) & 0xff);
            }
        }
    }

    void reset() {
        authBuffer = null;
        recordingPath = null;
        playing = null;
    }

    private int startRecording(String filePath, String speechLanguage, String translateLanguage) {
        int check = ready();
        if (check != 0) {
            return check;
        }
        if (recording()) {
            return ITMGContext.ERR_STATE;
        }
        if (filePath == null || filePath.isEmpty() || !languages(speechLanguage, translateLanguage)) {
            return ITMGContext.ERR_PARAM;
        }
        recordingPath = filePath;
        recorded = new ByteArrayOutputStream();
        context.updateMic();
        return 0;
    }

    private int speechToText(String fileId, String speechLanguage, String translateLanguage) {
        int check = ready();
        if (check != 0) {
            return check;
        }
        if (fileId == null || fileId.isEmpty() || !languages(speechLanguage, translateLanguage)) {
            return ITMGContext.ERR_PARAM;
        }
        int result = stored(fileId).isFile() ? 0 : ITMGContext.ERR_NOT_FOUND;
        context.queue(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_SPEECH2TEXT_COMPLETE,
                ITMGContext.result(result, "").putExtra("file_id", fileId).putExtra("text", ""));
        return 0;
    }

    /** Voice-message calls of the service need Init and an applied auth buffer. */
    private int ready() {
        if (context.appId == null) {
            return ITMGContext.ERR_STATE;
        }
        return authBuffer == null ? ITMGContext.ERR_AUTH : 0;
    }

    /** Empty languages are left out; any other must be a known language tag. */
    private static boolean languages(String... tags) {
        for (String tag : tags) {
            if (tag == null || (!tag.isEmpty() && !ITMGContext.knownLanguage(tag))) {
                return false;
            }
        }
        return true;
    }

    /** Copies the file to the store; the event data carries its file id. */
    private Intent upload(String filePath) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(filePath).toPath());
        String fileId = context.appId + "/" + sha1(bytes);
        File stored = stored(fileId);
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), bytes);
        return ITMGContext.result(0, "").putExtra("file_id", fileId);
    }

    private File stored(String fileId) {
        return new File(context.context.getCacheDir(), "ptt_store/" + fileId);
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
