/*
 * Holds a voice message's id, remote url, local file name, audition data and duration, plus a
 * status tracking its download and playback. All fields are mutable and unchecked.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

/**
 * A voice message. localPath is the file name inside the voice directory; status is the download
 * and playback state shown by the voice item.
 */
public class ChatMsgVoice extends ChatMsgItemBase {

    /**
     * No transitions are enforced here; any constant may be set at any time.
     */
    public enum VoiceStatus {
        INIT, DOWNLOADING, EXIST, FAILED, PLAYING
    }

    private long duration;
    private String voiceId;
    private String voiceUrl;
    private String localPath;
    private VoiceAudition voiceAudition;
    /**
     * Starts as INIT for each new message, so the status reads null only after setStatus(null).
     */
    private VoiceStatus status = VoiceStatus.INIT;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public VoiceAudition getVoiceAudition() {
        return voiceAudition;
    }

    public void setVoiceAudition(VoiceAudition voiceAudition) {
        this.voiceAudition = voiceAudition;
    }

    public VoiceStatus getStatus() {
        return status;
    }

    public void setStatus(VoiceStatus status) {
        this.status = status;
    }
}
