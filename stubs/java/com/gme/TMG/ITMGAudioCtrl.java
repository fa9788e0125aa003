package com.gme.TMG;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the voice SDK's audio control (ITMGContext.GetAudioCtrl()): mic, speaker, mic
 * level and the audio blacklist of the room.
 */
public class ITMGAudioCtrl {
    private final ITMGContext context;
    private final Set<String> blackList = new HashSet<>();
    boolean micOn;

    ITMGAudioCtrl(ITMGContext context) {
        this.context = context;
    }

    public int EnableMic(boolean enable) {
        if (context.appId == null) {
            return ITMGContext.ERR_STATE;
        }
        micOn = enable;
        context.updateMic();
        return 0;
    }

    public int EnableSpeaker(boolean enable) {
        if (context.appId == null) {
            return ITMGContext.ERR_STATE;
        }
        return 0;
    }

    /** The level of the room's mic, 0 while it is off. */
    public int GetMicLevel() {
        return context.roomName != null && micOn ? context.micLevel : 0;
    }

    public int AddAudioBlackList(String openId) {
        if (context.roomName == null) {
            return ITMGContext.ERR_STATE;
        }
        if (openId == null || openId.isEmpty()) {
            return ITMGContext.ERR_PARAM;
        }
        blackList.add(openId);
        return 0;
    }

    public int RemoveAudioBlackList(String openId) {
        if (context.roomName == null) {
            return ITMGContext.ERR_STATE;
        }
        return blackList.remove(openId) ? 0 : ITMGContext.ERR_PARAM;
    }

    /** Leaving the room turns the mic off and clears the blacklist. */
    void reset() {
        micOn = false;
        blackList.clear();
    }
}
